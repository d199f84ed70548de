package com.belrenex.core.scroll;

import com.belrenex.core.circle.ResolvedGlyph;
import com.belrenex.core.glyph.ChalkColor;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The scroll's arithmetic, as plain functions so the rules can be tested without a loaded game.
 */
public final class ScrollRules {

    private ScrollRules() {}

    /** Ink sacs needed: glyphs divided by glyphs per ink, rounded up, never below one. */
    public static int inkSacs(int glyphs, int glyphsPerInk) {
        // Ceiling division: 10 glyphs at 4 per ink needs 3 sacs, and 0 glyphs still needs 1.
        // glyphsPerInk must be positive.
        return Math.max(1, (glyphs + glyphsPerInk - 1) / glyphsPerInk);
    }

    /**
     * Dye needed per colour: one per glyph of that colour. Gold needs no dye.
     */
    public static Map<ChalkColor, Integer> dyes(List<ChalkColor> glyphColors) {
        Map<ChalkColor, Integer> need = new EnumMap<>(ChalkColor.class);
        for (ChalkColor c : glyphColors) {
            // Gold is left out of the map rather than stored as zero.
            if (c == ChalkColor.GOLD) continue;
            need.merge(c, 1, Integer::sum);
        }
        return need;
    }

    /**
     * Gunpowder a scroll requires: the spell's requirement with the scroll's markup applied,
     * rounded up.
     */
    public static int gunpowder(int required, double markup) {
        // The epsilon absorbs floating error: 10 × 1.1 is 11.000000000000002 as a double, which
        // would otherwise round up to 12.
        return (int) Math.ceil(required * markup - 1e-9);
    }

    /**
     * The glyphs from the first {@code start} through the first {@code end} after it, or through
     * the last glyph when there is no {@code end}; empty when there is no {@code start}.
     */
    public static List<ResolvedGlyph> programGlyphs(List<ResolvedGlyph> glyphs) {
        int start = -1;
        for (int i = 0; i < glyphs.size(); i++) {
            // Only the first start counts; later ones are ordinary entries.
            if (glyphs.get(i).is("start")) { start = i; break; }
        }
        if (start < 0) return List.of();
        for (int i = start + 1; i < glyphs.size(); i++) {
            // Both markers are kept in the result.
            if (glyphs.get(i).is("end")) return List.copyOf(glyphs.subList(start, i + 1));
        }
        return List.copyOf(glyphs.subList(start, glyphs.size()));
    }
}
