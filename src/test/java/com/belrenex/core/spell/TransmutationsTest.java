/*
 * Checks how Transmutations chooses what an item becomes: a table entry is used as is; otherwise
 * the candidates are the creatures that drop it, narrowed to droppers without a drop of their own
 * and then to the top drop rate.
 */
package com.belrenex.core.spell;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

import static org.junit.jupiter.api.Assertions.*;

class TransmutationsTest {

    @Test
    void tableEntryWins() {
        var t = new Transmutations(Map.of("bone", "skeleton"), Map.of("wolf", Map.of("bone", 1.0)));
        assertEquals(List.of("skeleton"), t.candidates("bone"));
    }

    @Test
    void droppersNarrowToThoseWithoutUniqueDropsThenToTheTopRate() {
        var t = new Transmutations(Map.of(), Map.of(
                "b", Map.of("x", 0.5), "a", Map.of("x", 0.5), "c", Map.of("x", 0.2, "y", 0.0),
                "d", Map.of("x", 0.9, "own", 1.0)));
        // d has the highest rate but also drops own, which nobody else drops, so it is left out; a
        // and b tie at 0.5 above c's 0.2 and come back in name order.
        assertEquals(List.of("a", "b"), t.candidates("x"));
        RandomGenerator last = new RandomGenerator() {
            public long nextLong() { return 0; }
            public int nextInt(int bound) { return bound - 1; }
        };
        // nextInt returns bound - 1, so pick takes the last candidate.
        assertEquals("b", t.pick("x", last));
        assertNull(t.pick("y", last));
    }

    @Test
    void whenEveryDropperHasAUniqueDropAllStayIn() {
        var t = new Transmutations(Map.of(), Map.of("a", Map.of("x", 0.3, "p", 1.0), "b", Map.of("x", 0.6, "q", 1.0)));
        // Both have a unique drop, so neither is removed, and b's 0.6 beats a's 0.3.
        assertEquals(List.of("b"), t.candidates("x"));
    }
}
