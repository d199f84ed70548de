/*
 * Adapts a server level and a circle's interior grid cells to the spell engine's CastWorld
 * queries: geometry, block and entity lookups, raycasts, world state and material handling. The
 * circle is the set of interior cells, each a column three blocks tall starting at y, and
 * isInside, interiorBox, distanceFromCircle and the item, entity and container scans all test
 * against that column. Entities reach the engine through ref, which keeps one McEntityRef per
 * Entity for as long as this object lives. reserve only counts units per item and source against
 * what is present right now, while take removes one real unit and does not consult those counts.
 * asTurretShot and trackArrivals change this object and return it, so they can be chained after
 * construction.
 */
package com.belrenex.circle;

import com.belrenex.core.Vector3;
import com.belrenex.core.circle.EntryTracker;
import com.belrenex.core.circle.GridPos;
import com.belrenex.core.spell.CastWorld;
import com.belrenex.core.spell.EntityRef;
import com.belrenex.core.spell.MaterialSource;
import com.belrenex.core.spell.Op;
import com.belrenex.core.spell.RaycastHit;
import com.belrenex.data.TransmutationData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * A binding's view of an activated circle.
 */
public final class McCastWorld implements CastWorld {

    private final ServerLevel level;
    private final Set<GridPos> interior;
    private final int y;
    private final Vector3 center;
    @Nullable private final Entity caster;
    @Nullable private final Entity interactor;
    private final int timesFired;
    /**
     * One wrapper per entity, so repeated lookups of the same entity hand the engine the same
     * McEntityRef instance.
     */
    private final Map<Entity, McEntityRef> refs = new HashMap<>();
    /**
     * Item id to source to the number of units reserve has granted so far; nothing here ever
     * lowers these counts.
     */
    private final Map<String, Map<MaterialSource, Integer>> reserved = new HashMap<>();
    /**
     * Set only by asTurretShot and never cleared afterwards.
     */
    private boolean turretShot;

    public McCastWorld(ServerLevel level, Set<GridPos> interior, int y, Vector3 center,
                       @Nullable Entity caster, @Nullable Entity interactor, int timesFired) {
        this.level = level;
        this.interior = interior;
        this.y = y;
        this.center = center;
        this.caster = caster;
        this.interactor = interactor;
        this.timesFired = timesFired;
    }

    public ServerLevel level() { return level; }

    @Nullable
    public Entity casterEntity() { return caster; }

    public McCastWorld asTurretShot() {
        this.turretShot = true;
        return this;
    }

    @Override
    public boolean isInCircle(EntityRef entity) {
        // Live entities use the block-coordinate test in isInside, and an empty interior rejects
        // them outright. Any other ref falls back to flooring its position, so with y = 64 a
        // height of 66.9 is inside and 67.0 is not.
        if (entity instanceof McEntityRef mc) {
            return !interior.isEmpty() && isInside(mc.entity());
        }
        Vector3 p = entity.position();
        return interior.contains(new GridPos((int) Math.floor(p.x()), (int) Math.floor(p.z())))
                && p.y() >= y && p.y() < y + 3;
    }

    @Override
    public boolean isTurretShot() { return turretShot; }

    /**
     * -1 means not yet computed; circleRadius fills it on first use and reuses it, and an empty
     * interior leaves it at 0.
     */
    private double radius = -1;

    @Override
    public double distanceFromCircle(Vector3 p) {
        if (interior.isEmpty()) {
            return p.distanceTo(center);
        }
        // Distance to the nearest interior cell column, which spans three blocks upward from y.
        double best = Double.MAX_VALUE;
        for (GridPos c : interior) {
            // Horizontal gap from p to the cell's span [x, x+1], zero when p lies over the cell;
            // for cell x = 3 and p.x = 5.5 this gives max(-2.5, 1.5) = 1.5.
            double dx = Math.max(0, Math.max(c.x() - p.x(), p.x() - (c.x() + 1)));
            double dz = Math.max(0, Math.max(c.z() - p.z(), p.z() - (c.z() + 1)));
            best = Math.min(best, dx * dx + dz * dz);
            // A squared distance of zero cannot be beaten, so the remaining cells are skipped.
            if (best == 0) break;
        }
        // Vertical gap to [y, y+3], added after the loop because every column shares the same
        // height range.
        double dy = Math.max(0, Math.max(y - p.y(), p.y() - (y + 3)));
        return Math.sqrt(best + dy * dy);
    }

    @Override
    public double circleRadius() {
        if (radius < 0) {
            // Distance from the center to the farthest interior cell corner, computed once.
            radius = 0;
            for (GridPos c : interior) {
                for (int cx = 0; cx <= 1; cx++) {
                    for (int cz = 0; cz <= 1; cz++) {
                        // Checks all four corners of each cell; with center x = z = 0.5, the
                        // corner (3, 1) of cell (2, 0) gives hypot(2.5, 0.5), about 2.55.
                        radius = Math.max(radius, Math.hypot(c.x() + cx - center.x(),
                                c.z() + cz - center.z()));
                    }
                }
            }
        }
        return radius;
    }

    @Override
    public List<Vector3> findBlocks(Vector3 around, double within, String spec, int limit) {
        var matches = EffectApplier.blockMatcher(spec);
        // A null matcher means the spec could not be turned into a block test, so nothing can
        // match.
        if (matches == null) return List.of();
        // Rounds up so the scanned cube encloses the whole sphere; within = 2.3 scans r = 3, a
        // 7x7x7 cube around the block containing around.
        int r = (int) Math.ceil(within);
        BlockPos c = block(around);
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            // Keeps only blocks whose center lies within the radius and skips unloaded positions,
            // so the scan never reads blocks from chunks that are not loaded.
            if (p.distToCenterSqr(around.x(), around.y(), around.z()) > within * within) continue;
            if (!level.isLoaded(p)) continue;
            var state = level.getBlockState(p);
            // betweenClosed reuses one mutable position while iterating, so each kept hit is
            // copied before it is stored.
            if (!state.isAir() && matches.test(state)) found.add(p.immutable());
        }
        // Sorted nearest first before limit, so the cut drops the farthest matches; results are
        // block corner coordinates, not centers.
        return found.stream()
                .sorted(Comparator.comparingDouble(
                        p -> p.distToCenterSqr(around.x(), around.y(), around.z())))
                .limit(limit)
                .map(p -> new Vector3(p.getX(), p.getY(), p.getZ()))
                .toList();
    }

    @Override
    public int chestCount() { return chestsInCircle().size(); }

    @Override
    public List<Op> scrollProgram(String bindingId) {
        return com.belrenex.item.WrittenScrollItem.programFromBinding(bindingId,
                (int) Math.floor(center.x()), (int) Math.floor(center.z()));
    }

    /**
     * Null until trackArrivals is called; without it noteArrivals does nothing and lastEntered
     * returns null.
     */
    @Nullable
    private EntryTracker arrivals;

    public McCastWorld trackArrivals(EntryTracker tracker) {
        this.arrivals = tracker;
        return this;
    }

    public void noteArrivals(long now) {
        // Reports the UUIDs of living entities currently inside, nearest to the center first,
        // stamped with the caller's time.
        if (arrivals != null) arrivals.update(livingInsideIds(), now);
    }

    /** Living entities inside the circle, by UUID. */
    private List<String> livingInsideIds() {
        return livingInside().stream().map(e -> e.getUUID().toString()).toList();
    }

    private List<Entity> livingInside() {
        if (interior.isEmpty()) return List.of();
        // The box is only the bounding rectangle of the cells, so isInside still drops entities
        // over cells that are not part of the interior.
        return level.getEntities((Entity) null, interiorBox(),
                        e -> e.isAlive() && e instanceof LivingEntity && isInside(e))
                .stream()
                .sorted(Comparator.comparingDouble(
                        e -> e.distanceToSqr(center.x(), center.y(), center.z())))
                .toList();
    }

    @Override
    public EntityRef lastEntered() {
        if (arrivals == null) return null;
        var inside = livingInside();
        // The tracker picks among the ids present now, so an entity that entered last but has
        // since left cannot be returned.
        String id = arrivals.lastEntered(inside.stream().map(e -> e.getUUID().toString()).toList());
        return id == null ? null : inside.stream()
                .filter(e -> e.getUUID().toString().equals(id))
                .findFirst().map(this::ref).orElse(null);
    }

    @Override
    public String blockAt(Vector3 pos) {
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(block(pos)).getBlock()).toString();
    }

    @Override
    public boolean blockMatches(String blockId, String spec) {
        // Ids that fail to parse or are not registered give false; the test runs on the block's
        // default state, not on any placed block.
        var id = net.minecraft.resources.ResourceLocation.tryParse(blockId);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return false;
        var block = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        var matcher = EffectApplier.blockMatcher(spec);
        return matcher != null && matcher.test(block);
    }

    @Override
    public String transmutation(String itemId) {
        // A new Random is seeded from the level's random source, so each pick draws from that
        // stream.
        return TransmutationData.resolver(level).pick(itemId, new java.util.Random(level.random.nextLong()));
    }

    @Override
    public boolean canTransmute(EntityRef entity) {
        // Only mobs qualify, and only if their type is not tagged CANNOT_TRANSMUTE; refs that do
        // not wrap a live entity give false.
        return entity instanceof McEntityRef mc && mc.entity() instanceof net.minecraft.world.entity.Mob mob
                && !mob.getType().is(TransmutationData.CANNOT_TRANSMUTE);
    }

    /**
     * Unparseable or unknown ids map to AIR, which reserve and take treat as an item that does not
     * exist.
     */
    private static net.minecraft.world.item.Item item(String itemId) {
        var id = net.minecraft.resources.ResourceLocation.tryParse(itemId);
        return id != null && BuiltInRegistries.ITEM.containsKey(id)
                ? BuiltInRegistries.ITEM.get(id) : net.minecraft.world.item.Items.AIR;
    }

    public List<ItemEntity> itemsInCircle() {
        if (interior.isEmpty()) return List.of();
        return level.getEntitiesOfClass(ItemEntity.class, interiorBox(),
                i -> i.isAlive() && isInside(i));
    }

    /** Containers at, one below and one above each interior cell. */
    public List<Container> chestsInCircle() {
        // Checks the block entity at y-1, y and y+1 in each cell, and keeps every one that is a
        // Container.
        List<Container> out = new ArrayList<>();
        for (GridPos p : interior) {
            for (int dy = -1; dy <= 1; dy++) {
                if (level.getBlockEntity(new BlockPos(p.x(), y + dy, p.z())) instanceof Container c) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** How many of the item the given source holds. */
    private int available(net.minecraft.world.item.Item item, MaterialSource source) {
        // CIRCLE sums the stack counts of matching dropped items, INVENTORY counts only when the
        // caster is a player, and CHESTS sums matching counts over the containers found.
        return switch (source) {
            case CIRCLE -> itemsInCircle().stream().filter(i -> i.getItem().is(item))
                    .mapToInt(i -> i.getItem().getCount()).sum();
            case INVENTORY -> caster instanceof Player p ? p.getInventory().countItem(item) : 0;
            case CHESTS -> chestsInCircle().stream().mapToInt(c -> c.countItem(item)).sum();
        };
    }

    @Override
    public boolean reserve(String itemId, List<MaterialSource> from) {
        // Tries the sources in the order given and grants one unit from the first whose reserved
        // count is still below its live count. With two in the chests and from = [CHESTS], the
        // first two calls succeed and the third fails. The live count is measured again on every
        // call, so a take in between lowers the limit.
        var item = item(itemId);
        if (item == net.minecraft.world.item.Items.AIR) return false;
        for (MaterialSource source : from) {
            var mine = reserved.computeIfAbsent(itemId, k -> new HashMap<>());
            if (mine.getOrDefault(source, 0) < available(item, source)) {
                mine.merge(source, 1, Integer::sum);
                return true;
            }
        }
        return false;
    }

    /** Removes one unit from the first source that holds the item. */
    public net.minecraft.world.item.ItemStack take(String itemId, List<MaterialSource> from) {
        var item = item(itemId);
        if (item == net.minecraft.world.item.Items.AIR) return net.minecraft.world.item.ItemStack.EMPTY;

        for (MaterialSource source : from) {
            switch (source) {
                case CIRCLE -> {
                    for (ItemEntity e : itemsInCircle()) {
                        if (!e.getItem().is(item)) continue;
                        // split(1) removes the unit from the entity's own stack, so the dropped
                        // item shrinks in place.
                        var one = e.getItem().split(1);
                        // An emptied stack's entity is removed from the world.
                        if (e.getItem().isEmpty()) e.discard();
                        return one;
                    }
                }
                case INVENTORY -> {
                    if (caster instanceof Player p) {
                        int slot = p.getInventory().findSlotMatchingItem(
                                new net.minecraft.world.item.ItemStack(item));
                        if (slot >= 0) return p.getInventory().removeItem(slot, 1);
                    }
                }
                case CHESTS -> {
                    for (Container c : chestsInCircle()) {
                        for (int i = 0; i < c.getContainerSize(); i++) {
                            if (c.getItem(i).is(item)) {
                                var one = c.removeItem(i, 1);
                                // Marks the container as changed so the removal is kept.
                                c.setChanged();
                                return one;
                            }
                        }
                    }
                }
            }
        }
        // EMPTY means no listed source held the item.
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public com.belrenex.core.spell.BoundPosition sentinel() {
        // Looks up the stored sentinel by the caster's UUID; returns null with no caster or no
        // stored record.
        if (caster == null) return null;
        var e = com.belrenex.data.SentinelData.get(level).get(caster.getUUID());
        return e == null ? null : new com.belrenex.core.spell.BoundPosition(
                new Vector3(e.position().x, e.position().y, e.position().z),
                e.dimension().location().toString());
    }

    public McEntityRef ref(Entity e) {
        return refs.computeIfAbsent(e, McEntityRef::new);
    }

    @Nullable
    private EntityRef refOrNull(@Nullable Entity e) {
        return e == null ? null : ref(e);
    }

    private static Vec3 vec(Vector3 v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    private static BlockPos block(Vector3 v) {
        return BlockPos.containing(v.x(), v.y(), v.z());
    }

    @Override
    public EntityRef caster() {
        return refOrNull(caster);
    }

    @Override
    public EntityRef interactor() {
        return refOrNull(interactor);
    }

    @Override
    public Vector3 center() {
        return center;
    }

    @Override
    public Vector3 tileCenter(int x, int z) {
        // The middle of the block column at floor height y.
        return new Vector3(x + 0.5, y, z + 0.5);
    }

    @Override
    public int lightLevel(Vector3 pos) {
        return level.getMaxLocalRawBrightness(block(pos));
    }

    @Override
    public int redstonePower(Vector3 pos) {
        return level.getBestNeighborSignal(block(pos));
    }

    @Override
    public long timeOfDay() {
        // Keeps only the time within the current 24000-tick day; day time 30000 gives 6000.
        return level.getDayTime() % 24000;
    }

    @Override
    public boolean isRaining() {
        return level.isRaining();
    }

    @Override
    public int timesFired() {
        return timesFired;
    }

    @Override
    public String dimension() {
        return level.dimension().location().toString();
    }

    /**
     * Bounding box of all cells, with +1 on the maxima so the far cells are covered; cells x 2 to
     * 5 give x from 2 to 6, and three blocks up from y.
     */
    public AABB interiorBox() {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (GridPos p : interior) {
            minX = Math.min(minX, p.x());
            minZ = Math.min(minZ, p.z());
            maxX = Math.max(maxX, p.x());
            maxZ = Math.max(maxZ, p.z());
        }
        return new AABB(minX, y, minZ, maxX + 1, y + 3, maxZ + 1);
    }

    public boolean isInside(Entity e) {
        // Uses block coordinates, so an entity counts as inside while its feet block is at y, y+1
        // or y+2 over an interior cell.
        return e.getBlockY() >= y && e.getBlockY() <= y + 2
                && interior.contains(new GridPos(e.getBlockX(), e.getBlockZ()));
    }

    @Override
    public List<EntityRef> entitiesInCircle() {
        // Returns every live entity inside, not just living ones, in the order the level reports
        // them.
        return level.getEntities((Entity) null, interiorBox(),
                        e -> e.isAlive() && isInside(e))
                .stream().<EntityRef>map(this::ref).toList();
    }

    @Override
    public List<EntityRef> entitiesNear(Vector3 pos, double radius) {
        // A cube around pos narrows the search, then each entity's position must lie within the
        // radius.
        AABB box = new AABB(pos.x() - radius, pos.y() - radius, pos.z() - radius,
                pos.x() + radius, pos.y() + radius, pos.z() + radius);
        return level.getEntities((Entity) null, box,
                        e -> e.isAlive() && e.distanceToSqr(pos.x(), pos.y(), pos.z()) <= radius * radius)
                .stream().<EntityRef>map(this::ref).toList();
    }

    private BlockHitResult clip(Vector3 from, Vector3 direction, double maxDistance) {
        Vec3 start = vec(from);
        // The direction is normalized, so maxDistance is the real length of the ray whatever the
        // input vector's length.
        Vec3 end = start.add(vec(direction.normalize().scale(maxDistance)));
        return level.clip(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
    }

    @Override
    public RaycastHit raycastBlock(Vector3 from, Vector3 direction, double maxDistance) {
        BlockHitResult hit = clip(from, direction, maxDistance);
        // Null when the ray reaches its end without hitting a block.
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        BlockPos p = hit.getBlockPos();
        Direction face = hit.getDirection();
        // Reports the block's corner coordinates and the unit normal of the face that was hit.
        return new RaycastHit(new Vector3(p.getX(), p.getY(), p.getZ()),
                new Vector3(face.getStepX(), face.getStepY(), face.getStepZ()));
    }

    @Override
    public EntityRef raycastEntity(Vector3 from, Vector3 direction, double maxDistance) {
        Vec3 start = vec(from);
        BlockHitResult wall = clip(from, direction, maxDistance);
        // Stops the entity search where blocks stop the ray, so entities behind a wall are not
        // hit.
        Vec3 end = wall.getType() == HitResult.Type.BLOCK
                ? wall.getLocation() : start.add(vec(direction.normalize().scale(maxDistance)));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, null, start, end,
                new AABB(start, end).inflate(1.0),
                e -> e.isAlive() && !e.isSpectator() && !e.getBoundingBox().inflate(0.3).contains(start));
        return hit == null ? null : ref(hit.getEntity());
    }

    @Override
    public List<String> potionEffects(String potionId) {
        // Entries are effect registry ids; an effect without a key gives an empty string, and
        // repeats are removed.
        return PotionBinding.effects(potionId, level.registryAccess()).stream()
                .map(e -> e.getEffect().unwrapKey()
                        .map(k -> k.location().toString()).orElse(""))
                .distinct()
                .toList();
    }
}
