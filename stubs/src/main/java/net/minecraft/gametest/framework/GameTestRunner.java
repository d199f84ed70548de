// Stand-in for Minecraft (not the real library): runs @GameTest methods one by one, each in its own empty area.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class GameTestRunner {
    private static final Map<String, BlockPos> TEMPLATE_SIZES = Map.of("empty", new BlockPos(9, 9, 9), "wide", new BlockPos(18, 9, 9));
    private static int areas;

    private GameTestRunner() {}

    /** Runs the holders' tests (only the named ones, if names are given), printing each verdict and a tally; maps each name to its error, null for a pass. */
    public static Map<String, String> run(ServerLevel level, List<Class<?>> holders, Collection<String> names, Consumer<String> out) {
        Map<String, String> results = new LinkedHashMap<>();
        for (Class<?> holder : holders) {
            Method[] methods = holder.getMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest test = m.getAnnotation(GameTest.class);
                if (test == null || !names.isEmpty() && !names.contains(m.getName())) continue;
                String error = runOne(level, m, test);
                results.put(m.getName(), error);
                out.accept(error == null ? "PASS " + m.getName() : "FAIL " + m.getName() + ": " + error);
            }
        }
        long failed = results.values().stream().filter(e -> e != null).count();
        out.accept((results.size() - failed) + " passed, " + failed + " failed");
        return results;
    }

    /** Ticks the server until the test succeeds, fails or times out; then what the test added to the level leaves it. */
    private static String runOne(ServerLevel level, Method m, GameTest test) {
        BlockPos size = TEMPLATE_SIZES.get(test.template());
        if (size == null) return "no template " + test.template();
        GameTestHelper h = new GameTestHelper(level, new BlockPos(1000 * ++areas, 0, 0), size);
        Set<Entity> before = Set.copyOf(level.entitiesForHost());
        try {
            m.invoke(null, h);
        } catch (InvocationTargetException e) {
            h.fail(GameTestHelper.message(e.getCause()));
        } catch (IllegalAccessException e) {
            h.fail(e.toString());
        }
        while (!h.isDone() && h.getTick() < test.timeoutTicks()) {
            level.getServer().tickServer();
            h.tick();
        }
        if (!h.isDone()) h.timeOut();
        for (Entity e : List.copyOf(level.entitiesForHost())) {
            if (before.contains(e)) continue;
            e.discard();
            if (e instanceof ServerPlayer p) level.getServer().getPlayerList().remove(p);
        }
        return h.hasSucceeded() ? null : h.getError();
    }
}
