/*
 * Checks the scroll arithmetic in ScrollRules: ink sacs, dyes per colour and marked-up gunpowder.
 * Also checks programGlyphs, which cuts a scroll's glyphs down to the program, and Footprint,
 * which stores cells and centre relative to the lowest corner.
 */
package com.belrenex.core.scroll;

import com.belrenex.core.Vector3;
import com.belrenex.core.circle.GridPos;
import com.belrenex.core.circle.ResolvedGlyph;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphMask;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import static com.belrenex.core.glyph.ChalkColor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ScrollRulesTest {

    /**
     * Every id becomes a plain white one-segment glyph, since only the ids matter to these rules.
     */
    private static List<ResolvedGlyph> glyphs(String ids) {
        return Stream.of(ids.split(" ")).map(id -> new ResolvedGlyph(
                new GlyphDef(id, WHITE, GlyphMask.ofSegment(0), 0, false), null, null)).toList();
    }

    private static String ids(List<ResolvedGlyph> gs) {
        return String.join(" ", gs.stream().map(g -> g.def().id()).toList());
    }

    @Test
    void inkIsOneSacPerGlyphsPerInkRoundedUpAndAtLeastOne() {
        // 10 glyphs at 4 per sac is 2.5, rounded up to 3; no glyphs still cost one sac.
        assertEquals(3, ScrollRules.inkSacs(10, 4));
        assertEquals(1, ScrollRules.inkSacs(0, 4));
    }

    @Test
    void eachGlyphNeedsADyeOfItsColourButGold() {
        assertEquals(Map.of(RED, 2, BLUE, 1), ScrollRules.dyes(List.of(RED, GOLD, BLUE, RED, GOLD)));
    }

    @Test
    void gunpowderIsTheMarkedUpRequirementRoundedUp() {
        // 10 × 1.1 needs 11, while 10 × 1.15 = 11.5 rounds up to 12.
        assertEquals(11, ScrollRules.gunpowder(10, 1.1));
        assertEquals(12, ScrollRules.gunpowder(10, 1.15));
    }

    @Test
    void programRunsFromTheFirstStartThroughTheFirstEnd() {
        assertEquals("start add start end", ids(ScrollRules.programGlyphs(glyphs("add start add start end end"))));
        // Glyphs before the first start are dropped, a missing end runs to the last glyph, and
        // without a start nothing is kept.
        assertEquals("start add", ids(ScrollRules.programGlyphs(glyphs("caster start add"))));
        assertEquals("", ids(ScrollRules.programGlyphs(glyphs("add end"))));
    }

    @Test
    void footprintKeepsTheCentreFractionAndPlacesTheInteriorAgain() {
        // The corner of (-1,4) and (0,5) is (-1,4), so the interior is (0,0) and (1,1) and the
        // centre becomes (0.5, 0.25). offset(0,5) is (0+1, 5-4) = (1,1).
        Footprint f = Footprint.of(Set.of(new GridPos(-1, 4), new GridPos(0, 5)), -0.5, 4.25);
        assertEquals(Set.of(new GridPos(0, 0), new GridPos(1, 1)), f.interior());
        assertEquals(0.5, f.centerX());
        assertEquals(Set.of(new GridPos(10, 20), new GridPos(11, 21)), f.placedAt(10, 20));
        assertEquals(new Vector3(10.5, 64, 20.25), f.centerAt(10, 64, 20));
        assertEquals(new GridPos(1, 1), f.offset(0, 5));
    }
}
