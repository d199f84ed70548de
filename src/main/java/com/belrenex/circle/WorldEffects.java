package com.belrenex.circle;

import com.mojang.authlib.GameProfile;
import com.belrenex.core.Vector3;
import com.belrenex.core.circle.Fuel;
import com.belrenex.core.spell.Effect;
import com.belrenex.core.spell.EntityRef;
import com.belrenex.core.spell.MaterialSource;
import com.belrenex.data.SentinelData;
import com.belrenex.entity.Sentinel;
import com.belrenex.item.DiamondGunpowderItem;
import com.belrenex.registry.ModBlocks;
import com.belrenex.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.EventHooks;

/** Applies the spell {@link Effect}s that change the world. */
final class WorldEffects {

    private static final int DRAIN_RADIUS = 5;
    private static final int DRAIN_MAX_BLOCKS = 256;

    private WorldEffects() {}

    static BlockPos block(Vector3 v) {
        // Each coordinate is floored: (-0.5, 64.9, 2.0) becomes (-1, 64, 2).
        return BlockPos.containing(v.x(), v.y(), v.z());
    }

    private static Item item(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        // An id that does not parse gives air, so callers test for air rather than null.
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /** Air, a replaceable block, or a liquid block. */
    private static boolean canReplace(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // The LiquidBlock test keeps out blocks that merely hold fluid, such as waterlogged ones.
        return s.isAir() || s.canBeReplaced()
                || !s.getFluidState().isEmpty() && s.getBlock() instanceof LiquidBlock;
    }

    static void breakBlock(CastApplication app, Effect.BreakBlock e) {
        ServerLevel level = app.level();
        BlockPos pos = block(e.position());
        BlockState s = level.getBlockState(pos);
        // A negative destroy speed marks an unbreakable block. Other blocks break with drops,
        // credited to the caster.
        if (s.isAir() || s.getDestroySpeed(level, pos) < 0) return;
        level.destroyBlock(pos, true, app.caster());
    }

    static void placeBlock(CastApplication app, Effect.PlaceBlock e) {
        ServerLevel level = app.level();
        BlockPos pos = block(e.position());
        // Both checks come before the material is taken, so a failed placement consumes nothing.
        if (!(item(e.itemId()) instanceof BlockItem blockItem) || !canReplace(level, pos)) return;
        ItemStack taken = app.world().take(e.itemId(), MaterialSource.PLACE_BLOCK);
        if (taken.isEmpty()) return;
        // The default state is placed, with no facing or other properties from a placement
        // context.
        BlockState state = blockItem.getBlock().defaultBlockState();
        level.setBlockAndUpdate(pos, state);
        level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
    }

    static void spawnLight(CastApplication app, Effect.SpawnLight e) {
        BlockPos pos = block(e.position());
        // Only plain air is filled. Unlike placeBlock, replaceable blocks and liquids are left
        // alone.
        if (!app.level().getBlockState(pos).isAir()) return;
        app.level().setBlockAndUpdate(pos, ModBlocks.WITCH_LIGHT.get().defaultBlockState());
    }

    static void explode(CastApplication app, Effect.Explosion e) {
        Vector3 p = e.position();
        // TNT interaction: the explosion breaks blocks as well as damaging entities.
        app.level().explode(app.caster(), p.x(), p.y(), p.z(), (float) e.power(),
                Level.ExplosionInteraction.TNT);
    }

    static void blink(CastApplication app, Effect.Blink e) {
        teleport(app, e.target(), e.destination());
    }

    /** Moves the target entity to a fixed point, with portal particles at both ends. */
    static void teleport(CastApplication app, EntityRef target, Vector3 d) {
        Entity entity = app.entity(target);
        // Entities in another dimension are left alone, since teleportTo moves within the entity's
        // own level.
        if (entity == null || !entity.isAlive() || entity.level() != app.level()) return;
        app.level().sendParticles(ParticleTypes.REVERSE_PORTAL, entity.getX(), entity.getY() + 0.5,
                entity.getZ(), 20, 0.3, 0.5, 0.3, 0.05);
        entity.teleportTo(d.x(), d.y(), d.z());
        // Fall distance built up before the jump would otherwise count on landing.
        entity.resetFallDistance();
        app.level().sendParticles(ParticleTypes.REVERSE_PORTAL, d.x(), d.y() + 0.5, d.z(),
                20, 0.3, 0.5, 0.3, 0.05);
    }

    static void createLiquid(CastApplication app, Effect.CreateLiquid e) {
        ServerLevel level = app.level();
        BlockPos pos = block(e.position());
        // An empty bucket carries no fluid and is rejected.
        if (!(item(e.bucketItemId()) instanceof BucketItem bucket) || bucket.content == Fluids.EMPTY) return;
        Fluid fluid = bucket.content;

        // Water can waterlog a dry waterloggable block in place; anything else must be replaceable.
        BlockState here = level.getBlockState(pos);
        boolean waterlog = fluid == Fluids.WATER
                && here.hasProperty(BlockStateProperties.WATERLOGGED)
                && !here.getValue(BlockStateProperties.WATERLOGGED);
        // This is checked before any bucket is touched, so a blocked position costs nothing.
        if (!waterlog && !canReplace(level, pos)) return;

        // Pour from a matching filled bucket lying inside the circle.
        ItemEntity source = app.world().itemsInCircle().stream()
                .filter(i -> i.getItem().is(bucket)).findFirst().orElse(null);
        // Only an item entity of exactly this bucket type among the circle's items is used.
        if (source == null) return;

        // One unit is poured in; the emptied bucket always returns, even when stacked.
        if (source.getItem().getCount() == 1) {
            source.setItem(new ItemStack(Items.BUCKET));
        } else {
            source.getItem().shrink(1);
            level.addFreshEntity(new ItemEntity(level, source.getX(), source.getY(), source.getZ(),
                    new ItemStack(Items.BUCKET)));
        }

        if (waterlog) {
            level.setBlockAndUpdate(pos, here.setValue(BlockStateProperties.WATERLOGGED, true));
        } else {
            level.setBlockAndUpdate(pos, fluid.defaultFluidState().createLegacyBlock());
        }
    }

    /** Drains connected fluid within {@link #DRAIN_RADIUS} of the position, up to {@link #DRAIN_MAX_BLOCKS} blocks. */
    static void destroyLiquid(CastApplication app, Effect.DestroyLiquid e) {
        ServerLevel level = app.level();
        BlockPos start = block(e.position());

        // Breadth-first walk through the fluid around the start, flowing blocks included.
        Deque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(start);
        seen.add(start);
        int drained = 0;
        // The cap counts drained blocks, not visited ones. At 256 the walk stops with positions
        // still queued.
        while (!queue.isEmpty() && drained < DRAIN_MAX_BLOCKS) {
            BlockPos p = queue.poll();
            BlockState s = level.getBlockState(p);
            // A dry position is visited, but its neighbours are not queued, so a dry start drains
            // nothing.
            if (s.getFluidState().isEmpty()) continue;    // No spread past a dry block.
            // pickupBlock is called without a player, and a non-empty result means fluid was
            // removed. Flowing liquid gives nothing back and falls through to the next branch.
            if (s.getBlock() instanceof BucketPickup pickup
                    && !pickup.pickupBlock(null, level, p, s).isEmpty()) {
                // Sources and waterlogged blocks give up their fluid through the pickup.
                drained++;
            } else if (s.getFluidState().isSource() || s.getBlock() instanceof LiquidBlock) {
                // Otherwise the fluid block is removed outright.
                level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                drained++;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // distSqr is measured between block coordinates. With radius 5, an offset of (3,
                // 4, 0) gives 25 and is kept, while (4, 4, 0) gives 32 and is not.
                if (n.distSqr(start) <= (double) DRAIN_RADIUS * DRAIN_RADIUS && seen.add(n)) {
                    queue.add(n);
                }
            }
        }
        // Clear any liquid left in the visited positions, so nothing starts to re-flow.
        for (BlockPos p : seen) {
            // This sweep also covers positions that were queued but never processed when the cap
            // was hit, so more than 256 liquid blocks can disappear.
            BlockState s = level.getBlockState(p);
            if (!s.getFluidState().isEmpty() && s.getBlock() instanceof LiquidBlock) {
                level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
            }
        }
    }

    static void grow(CastApplication app, Effect.Grow e) {
        ServerLevel level = app.level();
        BlockPos pos = block(e.position());
        // One virtual bone meal through the vanilla helpers: crops first, then water plants.
        ItemStack meal = new ItemStack(Items.BONE_MEAL);
        // The water-plant helper runs only when crop growth did nothing. The meal stack is thrown
        // away either way.
        if (BoneMealItem.growCrop(meal, level, pos) || BoneMealItem.growWaterPlant(meal, level, pos, null)) {
            level.levelEvent(1505, pos, 15);   // Bone meal particles.
        }
    }

    static void lightning(CastApplication app, Effect.Lightning e) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(app.level());
        if (bolt == null) return;
        bolt.moveTo(Vec3.atBottomCenterOf(block(e.position())));
        // A player caster is recorded as the bolt's cause. Other casters leave it unset.
        if (app.caster() instanceof ServerPlayer player) bolt.setCause(player);
        app.level().addFreshEntity(bolt);
    }

    static void weather(CastApplication app, Effect.Weather e) {
        // Times are in ticks: 6000 ticks at 20 per second is five minutes of rain, or of clear
        // sky. Thunder is always off.
        if (e.rain()) app.level().setWeatherParameters(0, 6000, true, false);
        else app.level().setWeatherParameters(6000, 0, false, false);
    }

    /**
     * Takes the item from the circle's materials and spawns it at the position: arrows as real
     * {@link Arrow} entities that may be picked up, anything else as a motionless item entity.
     * The spawned entity is recorded as summoned.
     */
    static void summonItem(CastApplication app, Effect.SummonItem e) {
        ServerLevel level = app.level();
        ItemStack stack = app.world().take(e.itemId(), MaterialSource.SUMMON_ITEM);
        if (stack.isEmpty()) return;
        Vector3 p = e.position();

        Entity entity;
        if (stack.getItem() instanceof ArrowItem arrowItem) {
            // Shot by the caster when there is a living one, ownerless otherwise.
            AbstractArrow arrow;
            if (app.caster() instanceof LivingEntity shooter) {
                arrow = arrowItem.createArrow(level, stack, shooter, null);
            } else {
                arrow = new Arrow(level, p.x(), p.y(), p.z(), stack, null);
            }
            // createArrow places the arrow at the shooter, so it is moved to the target point
            // afterwards.
            arrow.setPos(p.x(), p.y(), p.z());
            // Arrows from either branch can be picked up.
            arrow.pickup = AbstractArrow.Pickup.ALLOWED;
            entity = arrow;
        } else {
            ItemEntity item = new ItemEntity(level, p.x(), p.y(), p.z(), stack);
            item.setDeltaMovement(Vec3.ZERO);
            item.setDefaultPickUpDelay();
            entity = item;
        }
        level.addFreshEntity(entity);
        level.sendParticles(ParticleTypes.END_ROD, p.x(), p.y() + 0.2, p.z(), 6, 0.1, 0.1, 0.1, 0.02);
        // The entity is recorded under the id the effect names, whichever branch made it.
        app.summoned().put(e.entity().id(), entity);
    }

    /**
     * Takes up to {@code count} of the item from the circle's materials and hands each to the
     * player caster: into the inventory if it fits, dropped at their feet otherwise.
     */
    static void fetchItem(CastApplication app, Effect.FetchItem e) {
        if (!(app.caster() instanceof Player player)) return;
        // Items are taken one at a time, and the loop ends at the first empty take. Asking for
        // more than there is hands over what exists, and a count of zero or less does nothing.
        for (int i = 0; i < e.count(); i++) {
            ItemStack one = app.world().take(e.itemId(), MaterialSource.FETCH_ITEM);
            if (one.isEmpty()) return;
            if (!player.getInventory().add(one)) {
                player.drop(one, false);
            }
        }
    }

    /** Profile of the fake player that performs item uses. */
    private static final GameProfile STAND_IN =
            new GameProfile(UUID.nameUUIDFromBytes("belrenex:use_item".getBytes()), "[Witch Cast]");

    /**
     * Uses one of the item on the block at the position. The item is taken from the caster's
     * inventory or, failing that, from a chest in the circle, and a fake player right-clicks with
     * it. The holder's (and the caster's) other items are lent to the fake player for the click
     * and put back afterwards; anything left over is returned to the holder.
     */
    static void useItem(CastApplication app, Effect.UseItem e) {
        ServerLevel level = app.level();
        Item item = item(e.itemId());
        if (item == Items.AIR) return;

        // The holder: the caster's own inventory first, then the chests in the circle.
        Container holder = null;
        int slot = -1;
        Inventory caster = app.caster() instanceof ServerPlayer p && p.isAlive() ? p.getInventory() : null;
        // slot stays -1 unless a holder is found. It then holds the first matching slot in that
        // holder.
        if (caster != null && (slot = slotOf(caster.items, item)) >= 0) {
            holder = caster;
        } else {
            for (Container chest : app.world().chestsInCircle()) {
                if ((slot = slotOf(chest, item)) >= 0) { holder = chest; break; }
            }
        }
        if (holder == null) return;
        ItemStack one = holder.removeItem(slot, 1);
        if (one.isEmpty()) return;

        BlockPos pos = block(e.position());
        // A fake player standing on the target block performs the click.
        FakePlayer standIn = FakePlayerFactory.get(level, STAND_IN);
        Inventory inv = standIn.getInventory();
        // FakePlayerFactory hands back the same cached player for this profile, so anything left
        // from an earlier use is cleared first.
        inv.clearContent();
        standIn.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0, 90);   // Looking down.

        // Lend every stack of the holder (and the caster's inventory) to the stand-in: main slots
        // from 1 on, then the offhand. Each ride records {container, source slot, stand-in slot},
        // with -1 meaning the offhand.
        List<Container> carried = caster != null && caster != holder ? List.of(holder, caster) : List.of(holder);
        // When the item came from the caster, the caster is the holder, so its inventory is lent
        // only once.
        List<int[]> rides = new ArrayList<>();
        int next = 1;
        for (int c = 0; c < carried.size(); c++) {
            Container from = carried.get(c);
            for (int i = 0; i < sourceSize(from); i++) {
                ItemStack stack = from.getItem(i);
                if (stack.isEmpty()) continue;
                int to;
                // Slot 0 stays free for the used item. Once the main slots are full, the offhand
                // takes one stack, and any stack after that is not lent and stays in its source.
                if (next < inv.items.size()) { to = next++; inv.setItem(to, stack); }
                else if (inv.offhand.get(0).isEmpty()) { to = -1; inv.offhand.set(0, stack); }
                else continue;
                rides.add(new int[] { c, i, to });
                // The stack is moved, not copied, so its source slot stays empty until the
                // put-back loop below restores it.
                from.setItem(i, ItemStack.EMPTY);
            }
        }
        inv.selected = 0;
        inv.setItem(0, one);                // The used item goes into the selected slot.

        rightClick(standIn, level, pos);

        level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                12, 0.3, 0.3, 0.3, 0.3);

        // Put every lent stack back into the slot it came from.
        for (int[] ride : rides) {
            ItemStack back = ride[2] == -1 ? inv.offhand.set(0, ItemStack.EMPTY)
                                           : inv.removeItemNoUpdate(ride[2]);
            carried.get(ride[0]).setItem(ride[1], back);
        }
        // Whatever the stand-in still holds goes back to the holder.
        List<ItemStack> rest = new ArrayList<>();
        // The Inventory's container size also covers armor and offhand, so anything the click left
        // there is collected too. Lent stacks have already been taken out above.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack left = inv.removeItemNoUpdate(i);
            if (!left.isEmpty()) rest.add(left);
        }
        carried.forEach(Container::setChanged);
        // For a caster holder, slot indexes caster.items, which are the first slots of the
        // Inventory, so giveBack aims at the slot the used item came from.
        for (ItemStack left : rest) giveBack(app, holder, slot, left);
    }

    /** Player inventories count only their main storage; other containers all their slots. */
    private static int sourceSize(Container source) {
        return source instanceof Inventory inv ? inv.items.size() : source.getContainerSize();
    }

    /** Clicks the top face of the block; if that does nothing, uses the held item on its own. */
    private static void rightClick(ServerPlayer standIn, ServerLevel level, BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        // The hit point is the centre of the block's top face.
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        InteractionResult result = standIn.gameMode.useItemOn(standIn, level, standIn.getMainHandItem(), hand, hit);
        // The fallback runs only if the block click did not consume the action and something is
        // still held.
        if (!result.consumesAction() && !standIn.getMainHandItem().isEmpty()) {
            standIn.gameMode.useItem(standIn, level, standIn.getMainHandItem(), hand);
        }
        // Release any item still in use, such as a drawn bow.
        standIn.stopUsingItem();
    }

    /** The first slot holding the item, or -1. */
    private static int slotOf(List<ItemStack> items, Item item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).is(item)) return i;
        }
        return -1;
    }

    /** The first slot of the container holding the item, or -1. */
    private static int slotOf(Container container, Item item) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item)) return i;
        }
        return -1;
    }

    /**
     * Returns a leftover stack to its holder: into the slot the used item came from if it is
     * empty, otherwise wherever it fits; what does not fit is dropped at the circle's center.
     */
    private static void giveBack(CastApplication app, Container source, int slot, ItemStack stack) {
        ItemStack rest = stack;
        // The used item's slot is tried first, so a result such as an empty bucket lands where the
        // item was.
        if (source.getItem(slot).isEmpty()) {
            source.setItem(slot, rest);
            rest = ItemStack.EMPTY;
        } else if (source instanceof Inventory inventory) {
            if (inventory.add(rest)) rest = ItemStack.EMPTY;
        } else {
            // With no source container, addItem fills free or matching slots and returns what did
            // not fit.
            rest = HopperBlockEntity.addItem(null, source, rest, null);
        }
        source.setChanged();
        if (!rest.isEmpty()) {
            Vector3 c = app.world().center();
            ItemEntity drop = new ItemEntity(app.level(), c.x(), c.y() + 0.2, c.z(), rest);
            drop.setDeltaMovement(Vec3.ZERO);
            app.level().addFreshEntity(drop);
        }
    }

    /** Pulls matching items from the area into the chests; what does not fit stays where it was. */
    static void gatherItems(CastApplication app, Effect.GatherItems e) {
        ServerLevel level = app.level();
        List<Container> chests = app.world().chestsInCircle();
        if (chests.isEmpty()) return;
        Vector3 c = e.center();
        double r = e.radius();
        Predicate<ItemStack> wanted = switch (e.filter()) {
            // This compares against the full registry key, so the id must include the namespace:
            // "minecraft:stone" matches, "stone" never does.
            case KIND -> s -> e.itemId().equals(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
            // Chest contents are read while the entity list is built, before any item is moved.
            case MATCH_CHEST -> s -> chests.stream().anyMatch(chest -> chest.hasAnyMatching(held -> held.is(s.getItem())));
            case ALL -> s -> true;
        };
        AABB box = new AABB(c.x() - r, c.y() - r, c.z() - r, c.x() + r, c.y() + r, c.z() + r);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box,
                i -> i.isAlive() && i.distanceToSqr(c.x(), c.y(), c.z()) <= r * r
                        && !app.world().isInside(i) && wanted.test(i.getItem()))) {
            // This works on a copy, so the entity keeps its stack until it is known how much
            // moved.
            ItemStack rest = item.getItem().copy();
            for (Container chest : chests) {
                if (rest.isEmpty()) break;
                // addItem returns the part that did not fit. Chests are filled in list order.
                rest = HopperBlockEntity.addItem(null, chest, rest, null);
            }
            if (rest.getCount() != item.getItem().getCount()) {       // Something moved.
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, item.getX(), item.getY() + 0.2, item.getZ(),
                        6, 0.1, 0.1, 0.1, 0.02);
                if (rest.isEmpty()) item.discard();
                else item.setItem(rest);
            }
        }
    }

    /**
     * Binds gunpowder and diamonds lying in the circle, pair by pair, into diamond gunpowder
     * charges. The charges are added to the least charged diamond gunpowder already in the
     * circle, or to a new stack at the circle's center if there is none.
     */
    static void infuse(CastApplication app) {
        ServerLevel level = app.level();
        List<ItemEntity> items = app.world().itemsInCircle();
        int gunpowder = count(items, Items.GUNPOWDER);
        int diamonds = count(items, Items.DIAMOND);
        int pairs = Math.min(gunpowder, diamonds);
        if (pairs <= 0) return;
        // count and take both skip dead entities, so exactly pairs of each item are removed.
        take(items, Items.GUNPOWDER, pairs);
        take(items, Items.DIAMOND, pairs);
        // Each pair gives 25 charges. For example, 3 gunpowder and 2 diamonds give 2 pairs and 50
        // charges, and one gunpowder is left lying.
        int added = pairs * Fuel.DIAMOND_CHARGES;

        Vector3 c = app.world().center();
        // Prefer feeding an existing stack, the one with the fewest charges.
        ItemEntity vessel = items.stream()
                .filter(i -> i.isAlive() && CircleFuel.isDiamondGunpowder(i.getItem()))
                .min(Comparator.comparingInt(i -> DiamondGunpowderItem.charges(i.getItem())))
                .orElse(null);
        // The vessel is chosen after the takes, and entities discarded there fail its isAlive
        // filter.
        if (vessel != null) {
            ItemStack filled = vessel.getItem().copy();
            DiamondGunpowderItem.setCharges(filled, DiamondGunpowderItem.charges(filled) + added);
            vessel.setItem(filled);
        } else {
            ItemStack made = new ItemStack(ModItems.DIAMOND_GUNPOWDER.get());
            DiamondGunpowderItem.setCharges(made, added);
            ItemEntity result = new ItemEntity(level, c.x(), c.y() + 0.2, c.z(), made);
            result.setDeltaMovement(Vec3.ZERO);
            result.addTag(CircleFuel.SPENT);
            level.addFreshEntity(result);
        }

        level.sendParticles(ParticleTypes.END_ROD, c.x(), c.y() + 0.4, c.z(),
                20, 0.4, 0.3, 0.4, 0.03);
        level.playSound(null, c.x(), c.y(), c.z(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.BLOCKS, 1f, 1f);
    }

    private static int count(List<ItemEntity> items, Item item) {
        return items.stream().filter(i -> i.isAlive() && i.getItem().is(item))
                .mapToInt(i -> i.getItem().getCount()).sum();
    }

    private static void take(List<ItemEntity> items, Item item, int amount) {
        for (ItemEntity e : items) {
            if (amount <= 0) return;
            if (!e.isAlive() || !e.getItem().is(item)) continue;
            int n = Math.min(amount, e.getItem().getCount());
            e.getItem().shrink(n);
            amount -= n;
            // An entity shrunk to nothing is discarded, so later isAlive checks skip it.
            if (e.getItem().isEmpty()) e.discard();
        }
    }

    /** Converts each living target mob into the named mob type. */
    static void transmute(CastApplication app, Effect.Transmute e) {
        ServerLevel level = app.level();
        ResourceLocation id = ResourceLocation.tryParse(e.entityTypeId());
        @SuppressWarnings("unchecked") // Checked below: the type must create a Mob.
        EntityType<Mob> type = id == null ? null
                : (EntityType<Mob>) BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        // Only mob types can be transmuted into.
        if (type == null || !(type.create(level) instanceof Mob)) return;

        for (EntityRef ref : e.targets()) {
            if (!(app.entity(ref) instanceof Mob mob) || !mob.isAlive() || mob.getType() == type) continue;

            // This is read before the conversion, because convertTo replaces the old mob.
            boolean baby = mob.isBaby();
            Mob changed = mob.convertTo(type, false);
            // A null result means no conversion took place, and the target is left as it was.
            if (changed == null) continue;

            // Finish the new mob as a conversion spawn.
            EventHooks.finalizeMobSpawn(changed, level, level.getCurrentDifficultyAt(changed.blockPosition()),
                    MobSpawnType.CONVERSION, new AgeableMob.AgeableMobGroupData(false));
            // Reapplied after finalizeMobSpawn, whose group data asks for an adult, so a baby
            // stays a baby.
            changed.setBaby(baby);
            EventHooks.onLivingConvert(mob, changed);

            level.sendParticles(ParticleTypes.WITCH, changed.getX(), changed.getY() + changed.getBbHeight() / 2, changed.getZ(),
                    20, 0.3, 0.5, 0.3, 0.05);
            level.playSound(null, changed.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.NEUTRAL, 1, 1);
        }
    }

    /** Replaces the caster's sentinel with a new one at the given position. */
    static void summonSentinel(CastApplication app, Effect.SummonSentinel e) {
        if (app.caster() == null) return;               // A sentinel needs a caster to belong to.
        // Banishing first removes both the old entity and its record before the new record is
        // written.
        banishSentinel(app);                            // Each caster has at most one sentinel.
        Vector3 p = e.position();
        Vec3 pos = new Vec3(p.x(), p.y(), p.z());
        SentinelData.get(app.level()).set(app.caster().getUUID(),
                new SentinelData.Entry(app.level().dimension(), pos));
        app.level().addFreshEntity(
                Sentinel.create(app.level(), pos.add(0, 0.5, 0), app.caster().getUUID()));
    }

    static void banishSentinel(CastApplication app) {
        if (app.caster() == null) return;
        SentinelData data = SentinelData.get(app.level());
        SentinelData.Entry old = data.get(app.caster().getUUID());
        if (old == null) return;
        // If that dimension's level is not available, no entity is removed, but the record is
        // still cleared.
        ServerLevel there = app.level().getServer().getLevel(old.dimension());
        if (there != null) {
            // Only this caster's sentinels within two blocks of the recorded spot are discarded.
            there.getEntitiesOfClass(Sentinel.class, new AABB(old.pos()).inflate(2),
                    s -> app.caster().getUUID().equals(s.owner())).forEach(Sentinel::discard);
        }
        data.set(app.caster().getUUID(), null);
    }
}
