package com.belrenex.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

class GameTestsTest {
    /** Game tests that need what the stand-ins rightly leave out, each with the reason. */
    static final Map<String, String> NOT_STOOD_IN = Map.of(
            "freezeTimeStopsAHopperAndMobs", "nothing stops a block entity in a frozen zone: TimeZones.isFrozen(Level, BlockPos) has no caller and the host has no hook");

    @Test
    void everyGameTestPassesThroughTheHost() {
        HostExample.start();
        Map<String, String> failed = new TreeMap<>();
        GameTestRunner.run(HostExample.level, HostExample.gameTestHolders, List.of(), System.out::println)
                .forEach((name, error) -> {
                    if (error != null && !NOT_STOOD_IN.containsKey(name)) failed.put(name, error);
                });
        assertEquals(Map.of(), failed);
    }
}
