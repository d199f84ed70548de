/*
 * Starts the example host and runs each of its game tests through GameTestRunner on its level,
 * printing progress. Failures are gathered in a sorted map so one assertion shows every failing
 * name with its error.
 */
package com.belrenex.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

class GameTestsTest {
    @Test
    void everyGameTestPassesThroughTheHost() {
        HostExample.start();
        Map<String, String> failed = new TreeMap<>();
        GameTestRunner.run(HostExample.level, HostExample.gameTestHolders, List.of(), System.out::println)
                .forEach((name, error) -> {
                    // A null error means the test passed.
                    if (error != null) failed.put(name, error);
                });
        assertEquals(Map.of(), failed);
    }
}
