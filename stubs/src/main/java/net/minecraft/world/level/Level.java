// Stand-in for Minecraft (not the real library): blocks, block entities, entities, time and weather of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /**
     * Fixed for every dimension; Minecraft takes the range from each dimension type.
     */
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final boolean isClientSide;
    public final Random random = new Random();
    private final ResourceKey<Level> dimension;
    private final LevelData levelData = new LevelData();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    /**
     * Always null here, even for a server-side level, unlike Minecraft.
     */
    @Nullable public MinecraftServer getServer() { return null; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public DamageSources damageSources() { return damageSources; }

    // ---- chunks and blocks

    private boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() >= MAX_Y; }

    /** Every chunk exists here (empty ones are made on demand); only the build height bounds the world. */
    public boolean hasChunk(int x, int z) { return true; }

    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z).toLong(), k -> new LevelChunk(new ChunkPos(x, z)));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = chunks.get(new ChunkPos(pos).toLong());
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos).toLong());
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Places the state; a block entity goes with a new EntityBlock and leaves with its block. With
     * {@link Block#UPDATE_NEIGHBORS} in the flags, the six neighbours hear of the change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        // No onRemove, onPlace or neighbour shape updates run here, unlike Minecraft; only the
        // changed-neighbour calls below.
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) return false;
        Map<BlockPos, BlockEntity> bes = chunk.getBlockEntities();
        BlockEntity be = bes.get(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            be.setRemoved();
            bes.remove(pos);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) {
            be.setLevel(this);
            bes.put(pos, be);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /**
     * Ignores moving and any fluid, always leaving air; Minecraft leaves the position's fluid in
     * place.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    /** Breaks the block, dropping its block item unless it has no loot. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Minecraft rolls the block's loot table and leaves any fluid; here the drop is one of the
        // block's own item.
        if (drop && state.hasDrops() && state.getBlock().asItem() != Items.AIR) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(state.getBlock().asItem())));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, from, pos, false);
        }
    }

    /** Clients would be sent the change; there are none to send to. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    /** Runs the block's event at once if the block is still there. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    public void levelEvent(int type, BlockPos pos, int data) {}

    /**
     * Always 0, so no redstone power reaches any block here.
     */
    public int getBestNeighborSignal(BlockPos pos) { return 0; }

    /** Sky light where nothing with collision stands above, else the brightest emitter at or beside the position. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        boolean sky = true;
        // Any block with collision shuts out the sky here, and time and weather never dim it;
        // Minecraft goes by light opacity and sky darkening.
        for (int y = pos.getY() + 1; y < MAX_Y && sky; y++) sky = !getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).hasCollision();
        int light = getBlockState(pos).getLightEmission();
        for (Direction d : Direction.values()) light = Math.max(light, getBlockState(pos.relative(d)).getLightEmission() - 1);
        return sky ? 15 : light;
    }

    /** Steps block by block along the ray; blocks with collision are full cubes, fluids count unless asked not to. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), d = ctx.getTo().subtract(from);
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z}, next = new double[3], delta = new double[3];
        int[] step = new int[3];
        for (int a = 0; a < 3; a++) {
            step[a] = v[a] > 0 ? 1 : v[a] < 0 ? -1 : 0;
            delta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / v[a]);
            next[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : ((step[a] > 0 ? cell[a] + 1 : cell[a]) - o[a]) / v[a];
        }
        while (true) {
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            double t = next[a];
            if (t > 1) break;
            cell[a] += step[a];
            next[a] += delta[a];
            BlockPos p = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState s = getBlockState(p);
            // SOURCE_ONLY acts as ANY and the start block is never tested; Minecraft tests it and
            // stops SOURCE_ONLY only at source fluids.
            if (s.hasCollision() || ctx.fluid() != ClipContext.Fluid.NONE && !s.getFluidState().isEmpty())
                return new BlockHitResult(from.add(d.scale(t)), face(a, -step[a]), p, false);
        }
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        int a = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
        return BlockHitResult.miss(ctx.getTo(), face(a, v[a] > 0 ? -1 : 1), BlockPos.containing(ctx.getTo()));
    }

    private static Direction face(int axis, int sign) {
        return switch (axis) {
            case 0 -> sign > 0 ? Direction.EAST : Direction.WEST;
            case 1 -> sign > 0 ? Direction.UP : Direction.DOWN;
            default -> sign > 0 ? Direction.SOUTH : Direction.NORTH;
        };
    }

    /**
     * A plain explosion: living entities within twice {@code power} blocks are hurt, less the farther they are, and pushed
     * away from the centre; unless the interaction is NONE, breakable blocks within {@code power} blocks are destroyed.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        double reach = power * 2;
        // No exposure check: walls shield nothing here, while Minecraft scales the hurt by how
        // much of the entity the blast reaches.
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(x, y, z, x, y, z).inflate(reach))) {
            Vec3 away = e.position().subtract(x, y, z);
            double impact = 1 - away.length() / reach;
            if (impact <= 0) continue;
            e.hurt(new DamageSource("explosion", source, source), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            if (away.lengthSqr() > 0) e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(impact)));
        }
        // MOB and TNT break blocks just like BLOCK, so the mobGriefing rule has no say here.
        if (interaction == ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(power);
        BlockPos c = BlockPos.containing(x, y, z);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            // Blast resistance is ignored and every drop is kept; only a destroy speed below 0
            // spares a block.
            if (p.distToCenterSqr(x, y, z) <= power * power && getBlockState(p).getDestroySpeed(this, p) >= 0)
                destroyBlock(p.immutable(), true, source);
        }
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    // ---- sounds and particles are accepted and dropped

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        // Always succeeds, even for an entity or UUID already in the list; Minecraft refuses a
        // duplicate UUID.
        entities.add(entity);
        return true;
    }

    /** The live entity list for the host's tick loop; removed entities are dropped from it first. */
    public List<Entity> entitiesForHost() {
        entities.removeIf(Entity::isRemoved);
        return entities;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> test) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && test.test(e));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved() && e.getType() == type && test.test((T) e)) out.add((T) e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }

    /**
     * Only the build height is checked; a Minecraft server also applies spawn protection and the
     * world border.
     */
    public boolean mayInteract(Player player, BlockPos pos) { return isLoaded(pos); }

    // ---- time, weather, rules

    public LevelData getLevelData() { return levelData; }

    public long getGameTime() { return levelData.getGameTime(); }

    public long getDayTime() { return levelData.getDayTime(); }

    public boolean isRaining() { return levelData.isRaining(); }

    public GameRules getGameRules() { return gameRules; }

    /**
     * The host's block work for one tick: time and weather advance, block entities with a ticker
     * tick, and each non-empty section gets the random-tick rule's number of random block ticks.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlocks() {
        levelData.tick();
        int randomTicks = gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                BlockEntityTicker ticker = be.isRemoved() ? null : be.getBlockState().getTicker(this, be.getType());
                if (ticker != null) new LevelChunk.BoundTickingBlockEntity<>(be, ticker).tick();
            }
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                if (!sections[i].isRandomlyTicking()) continue;
                for (int k = 0; k < randomTicks; k++) {
                    BlockPos p = new BlockPos(chunk.getPos().getMinBlockX() + random.nextInt(16),
                            (chunk.getSectionYFromSectionIndex(i) << 4) + random.nextInt(16), chunk.getPos().getMinBlockZ() + random.nextInt(16));
                    BlockState s = getBlockState(p);
                    if (s.isRandomlyTicking()) s.randomTick(this, p, random);
                }
            }
        }
    }
}
