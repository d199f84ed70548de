/*
 * Checks which glyph BindingRules.firstUnbound reports as missing the binding it needs, and that
 * only glyphs between a start and the first end are looked at.
 */
package com.belrenex.core;

import com.belrenex.core.circle.ResolvedGlyph;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphMask;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BindingRulesTest {

    /**
     * A null id gives an unresolved glyph with no definition, and a null kind gives no binding;
     * every binding's value is "x".
     */
    private static ResolvedGlyph g(String id, Binding.Kind kind) {
        GlyphDef def = id == null ? null : new GlyphDef(id, ChalkColor.WHITE, GlyphMask.ofSegment(0), 0, false);
        return new ResolvedGlyph(def, kind == null ? null : new Binding(kind, "x"), null);
    }

    @Test
    void firstGlyphAfterStartLackingTheRightKindIsUnbound() {
        // The unresolved glyph, "add" with no binding and detect_blocks with a BLOCK binding all
        // pass, so place_block's BLOCK binding is the first one judged wrong.
        ResolvedGlyph wrongKind = g("place_block", Binding.Kind.BLOCK);
        assertSame(wrongKind, BindingRules.firstUnbound(List.of(g("start", null), g(null, null),
                g("add", null), g("detect_blocks", Binding.Kind.BLOCK), wrongKind, g("is_kind", null))));
    }

    @Test
    void onlyGlyphsBetweenStartAndFirstEndAreChecked() {
        // The transmute glyphs before start and after end are not checked, so nothing is reported.
        assertNull(BindingRules.firstUnbound(List.of(g("transmute", null), g("start", null),
                g("end", null), g("transmute", null))));
        // With no start, no glyph is checked.
        assertNull(BindingRules.firstUnbound(List.of(g("transmute", null))));
    }
}
