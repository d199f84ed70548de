package com.belrenex.circle;

import com.belrenex.block.GlyphBlockEntity;
import com.belrenex.core.Binding;
import com.belrenex.core.circle.ResolvedGlyph;
import com.belrenex.core.spell.BoundPosition;
import com.belrenex.data.GlyphData;
import com.belrenex.registry.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;

import org.jetbrains.annotations.Nullable;

/**
 * Binds a glyph tile when lapis lazuli is dropped into a circle: the nearest
 * fitting entity inside the circle becomes the binding of the first unbound
 * glyph, and the lapis is spent.
 */
public final class LapisBinder {

    private LapisBinder() {}

    private record Candidate(net.minecraft.world.entity.Entity source, Binding binding) {}

    /** Called when a lapis lazuli item entity appears over the circle plane. */
    public static void tryBind(ServerLevel level, ItemEntity lapis) {
        // The circle is searched at the lapis's block height, so lapis resting on the circle plane
        // is what binds.
        FoundCircle circle = FoundCircle.find(level, lapis.blockPosition());
        // A circle whose read fizzles never takes a binding.
        if (circle == null || circle.read().fizzle() != null) return;

        ResolvedGlyph target = com.belrenex.core.BindingRules.firstUnbound(circle.read().glyphs());
        if (target == null) return; // every glyph already bound
        GlyphBlockEntity be = circle.tileEntity(level, target.tile());
        if (be == null) return;

        // Only the interior box and inside test are used here. The remaining arguments are left
        // null or 0.
        var world = new McCastWorld(level, circle.scan().interior(), circle.y(), circle.center(), null, null, 0);
        // The lapis itself and dead entities are excluded from the candidates.
        List<net.minecraft.world.entity.Entity> inside = level.getEntities(
                (net.minecraft.world.entity.Entity) null, world.interiorBox(),
                e -> e.isAlive() && e != lapis && world.isInside(e));

        Binding.Kind kind = com.belrenex.core.BindingRules.kindFor(target.def().id());
        String glyph = target.def().id();
        // Candidates are the entities inside that fit the binding kind; the nearest to the lapis wins.
        Candidate best = inside.stream()
                .map(e -> candidate(e, kind, glyph))
                .filter(java.util.Objects::nonNull)
                .min(java.util.Comparator.comparingDouble(c -> c.source().distanceToSqr(lapis)))
                .orElse(null);
        if (best == null) return;

        // The binding is written before any items are consumed.
        be.setBinding(best.binding());
        // A bound potion leaves an empty bottle; a transmute source or a scroll is consumed.
        if (kind == Binding.Kind.POTION && best.source() instanceof ItemEntity pte) {
            absorbPotion(level, pte);
        }
        // For transmute, one item of the source stack is spent regardless of binding kind. The
        // entity is removed once its stack is empty.
        if ((glyph.equals("transmute") || kind == Binding.Kind.SCROLL)
                && best.source() instanceof ItemEntity se) {
            se.getItem().shrink(1);
            if (se.getItem().isEmpty()) se.discard();
        }
        // Spend the lapis that did the binding.
        lapis.getItem().shrink(1);
        if (lapis.getItem().isEmpty()) lapis.discard();
        level.playSound(null, lapis.getX(), lapis.getY(), lapis.getZ(),
                net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1.4f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                be.getBlockPos().getX() + 0.5, circle.y() + 0.3, be.getBlockPos().getZ() + 0.5,
                20, 0.3, 0.1, 0.3, 0.2);
    }

    /** The binding this source offers for this kind and glyph, or null if it offers none that fits. */
    @Nullable
    private static Candidate candidate(net.minecraft.world.entity.Entity e, Binding.Kind kind, String glyph) {
        // Each kind accepts a different source. A non-matching entity yields null and is dropped
        // from the candidates.
        return switch (kind) {
            // Any living non-player entity.
            case ENTITY_TYPE -> e instanceof LivingEntity && !(e instanceof Player)
                    ? new Candidate(e, new Binding(kind,
                            BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()))
                    : null;
            // A potion item binds only when PotionBinding can name an id for its contents.
            case POTION -> e instanceof ItemEntity ie
                    ? Optional.ofNullable(
                            PotionBinding.idFor(ie.getItem().get(DataComponents.POTION_CONTENTS),
                                    e.level().registryAccess()))
                            .map(id -> new Candidate(e, new Binding(kind, id))).orElse(null)
                    : null;
            case BLOCK -> {
                // Fuel and lapis never bind.
                if (!(e instanceof ItemEntity ie)
                        || CircleFuel.isFuel(ie.getItem()) || ie.getItem().is(Items.LAPIS_LAZULI)) yield null;
                // The glyph data maps the dropped item (or the block it places) to a block target.
                ItemStack stack = ie.getItem();
                String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                // blockId is null for items that place no block. The lookup then relies on the
                // item id alone.
                String blockId = stack.getItem() instanceof BlockItem bi
                        ? BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString()
                        : null;
                String targetBlocks = GlyphData.references().blockTarget(itemId, blockId);
                yield targetBlocks == null ? null : new Candidate(e, new Binding(kind, targetBlocks));
            }
            // Only a lodestone-tracked item whose tracker holds a target can bind. The stored
            // position includes the dimension.
            case POSITION -> e instanceof ItemEntity ie
                    ? Optional.ofNullable(ie.getItem().get(DataComponents.LODESTONE_TRACKER))
                            .map(LodestoneTracker::target)
                            .filter(Optional::isPresent)
                            .map(opt -> opt.get())
                            .map(p -> new Candidate(e, new Binding(kind, BoundPosition.format(
                                    p.pos().getX(), p.pos().getY(), p.pos().getZ(),
                                    p.dimension().location().toString()))))
                            .orElse(null)
                    : null;
            // Only a written scroll binds, under the id WrittenScrollItem derives from it.
            case SCROLL -> e instanceof ItemEntity ie
                    && ie.getItem().is(ModItems.WRITTEN_SCROLL.get())
                    ? new Candidate(e, new Binding(kind,
                            com.belrenex.item.WrittenScrollItem.bindingId(ie.getItem())))
                    : null;
            case ITEM -> e instanceof ItemEntity ie
                    // Fuel and lapis never bind.
                    && !CircleFuel.isFuel(ie.getItem()) && !ie.getItem().is(Items.LAPIS_LAZULI)
                    ? item(ie.getItem().getItem(), kind, glyph, e) : null;
        };
    }

    /** The item binding a dropped item offers, or null if the glyph cannot use it. */
    private static @Nullable Candidate item(Item it, Binding.Kind kind, String glyph,
                                            net.minecraft.world.entity.Entity e) {
        // A place_block target names a block; an item without one cannot bind it. A
        // create_liquid target names a fluid; only a bucket *of fluid* can.
        if (glyph.equals("place_block") && !(it instanceof BlockItem)) return null;
        // An empty bucket holds Fluids.EMPTY and is rejected, like any non-bucket item.
        if (glyph.equals("create_liquid")
                && !(it instanceof net.minecraft.world.item.BucketItem b
                && b.content != net.minecraft.world.level.material.Fluids.EMPTY)) return null;
        // The binding value is the item's registry id.
        return new Candidate(e, new Binding(kind, BuiltInRegistries.ITEM.getKey(it).toString()));
    }

    /** Empties one potion from the dropped stack, leaving a glass bottle. */
    private static void absorbPotion(ServerLevel level, ItemEntity flask) {
        ItemStack stack = flask.getItem();
        // A single potion is turned into a bottle in place, keeping the same item entity. A larger
        // stack loses one potion and a separate bottle entity is spawned at its position.
        if (stack.getCount() == 1) {
            flask.setItem(new ItemStack(Items.GLASS_BOTTLE));
        } else {
            // Spend one potion and drop its bottle beside the stack.
            stack.shrink(1);
            level.addFreshEntity(new ItemEntity(level, flask.getX(), flask.getY(), flask.getZ(),
                    new ItemStack(Items.GLASS_BOTTLE)));
        }
    }
}
