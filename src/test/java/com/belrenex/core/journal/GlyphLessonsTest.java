package com.belrenex.core.journal;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.random.RandomGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GlyphLessonsTest {

    /** Always draws the highest value allowed. */
    private static final RandomGenerator HIGH = new RandomGenerator() {
        public long nextLong() { return 0; }
        public int nextInt(int bound) { return bound - 1; }
    };

    @Test
    void picksACountFromMinToMaxOfDistinctEntries() {
        // count 3; each place swaps with the last entry not yet placed
        assertEquals(List.of("e", "a", "b"), GlyphLessons.pick(List.of("a", "b", "c", "d", "e"), 2, 3, HIGH));
    }

    @Test
    void countIsCappedAtTheListSize() {
        assertEquals(List.of("c", "a", "b"), GlyphLessons.pick(List.of("a", "b", "c"), 4, 9, HIGH));
    }
}
