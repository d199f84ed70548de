// Stand-in for Minecraft (not the real library): one game test's view of its area, with assertions and tick-driven checks.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private record Scheduled(long at, Runnable action) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final BlockPos size;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private String error;
    /** The latest failure of a condition that is still being retried, reported on timeout. */
    RuntimeException lastFailure;

    /** A test whose area starts at origin (its minimum corner) and spans size blocks on each axis. */
    public GameTestHelper(ServerLevel level, BlockPos origin, BlockPos size) {
        this.level = level;
        this.origin = origin;
        this.size = size;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public AABB getBounds() {
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(absolutePos(pos));
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState found = getBlockState(pos);
        if (!found.is(block)) throw new GameTestAssertException("Expected " + BuiltInRegistries.BLOCK.getKey(block)
                + " at " + pos + ", got " + BuiltInRegistries.BLOCK.getKey(found.getBlock()));
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + BuiltInRegistries.BLOCK.getKey(block) + " at " + pos);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        List<E> out = new ArrayList<>();
        for (Entity e : level.getEntitiesOfClass(Entity.class, getBounds())) if (e.getType() == type) out.add((E) e);
        return out;
    }

    /** Spawns a mob at a position relative to the test, with its AI off. */
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 relative) {
        E mob = type.create(level);
        Vec3 p = absoluteVec(relative);
        mob.moveTo(p.x, p.y, p.z, 0.0f, 0.0f);
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        return mob;
    }

    /** A creative-mode player in the level and on the server's player list, at the test's corner. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(GameType.CREATIVE);
        Vec3 p = absoluteVec(new Vec3(0.5, 2, 0.5));
        player.moveTo(p.x, p.y, p.z, 0.0f, 0.0f);
        level.addFreshEntity(player);
        level.getServer().getPlayerList().add(player);
        return player;
    }

    public void succeed() {
        if (error == null) succeeded = true;
    }

    public void fail(String message) {
        if (!succeeded && error == null) error = message;
    }

    /** Checked every tick; the test passes the first time it throws nothing. */
    public void succeedWhen(Runnable condition) {
        successConditions.add(condition);
    }

    public void runAfterDelay(long ticks, Runnable action) {
        scheduled.add(new Scheduled(tick + ticks, action));
    }

    /** At this tick counted from the test's start. */
    public void runAtTickTime(long tickTime, Runnable action) {
        scheduled.add(new Scheduled(tickTime, action));
    }

    public GameTestSequence startSequence() {
        GameTestSequence s = new GameTestSequence(this);
        sequences.add(s);
        return s;
    }

    // ---- for the runner

    public boolean isDone() {
        return succeeded || error != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public String getError() {
        return error;
    }

    public long getTick() {
        return tick;
    }

    /** One test tick, after the level's tick: due actions and sequences (a throw fails the test), then the success conditions. */
    public void tick() {
        if (isDone()) return;
        tick++;
        try {
            for (Scheduled s : List.copyOf(scheduled)) {
                if (s.at() <= tick) {
                    scheduled.remove(s);
                    s.action().run();
                }
            }
            for (GameTestSequence s : List.copyOf(sequences)) s.tick(tick);
        } catch (RuntimeException e) {
            fail(message(e));
            return;
        }
        for (Runnable c : List.copyOf(successConditions)) {
            try {
                c.run();
                succeed();
            } catch (RuntimeException e) {
                lastFailure = e;
            }
        }
    }

    /** The runner's verdict when the test's time is up. */
    public void timeOut() {
        fail(lastFailure != null ? message(lastFailure) : "Timed out after " + tick + " ticks");
    }

    static String message(Throwable e) {
        return e instanceof GameTestAssertException ? e.getMessage() : e.toString();
    }
}
