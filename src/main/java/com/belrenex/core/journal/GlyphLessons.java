package com.belrenex.core.journal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.random.RandomGenerator;

/**
 * Random selection of glyph lessons. The random source is passed in so tests can pin the seed.
 */
public final class GlyphLessons {
    private GlyphLessons() {}

    /** A random selection of between {@code min} and {@code max} entries from {@code all}, capped at its size. */
    public static List<String> pick(List<String> all, int min, int max, RandomGenerator random) {
        // Draws a count from min to max inclusive, then caps it at the list size. max must not be
        // below min, or the bound passed to nextInt is not positive. For example, min 2, max 4 and
        // five entries gives 2, 3 or 4.
        int count = Math.min(all.size(), min + random.nextInt(max - min + 1));
        List<String> shuffled = new ArrayList<>(all);
        for (int i = 0; i < count; i++) {
            // Partial shuffle: each of the first count positions takes a uniform pick from the
            // entries not yet placed, so only that prefix needs shuffling.
            Collections.swap(shuffled, i, i + random.nextInt(shuffled.size() - i));
        }
        return List.copyOf(shuffled.subList(0, count));
    }
}
