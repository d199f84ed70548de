/*
 * Covers GlyphMask validity and GlyphRegistry lookups, which are keyed by colour and exact mask,
 * with all() returning glyphs in registration order. It also checks that register rejects a
 * repeated id, a repeated colour-and-mask pair or a glyph with no strokes, keeping no part of the
 * rejected glyph.
 */
package com.belrenex.core.glyph;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

class GlyphRegistryTest {

    /**
     * JUnit makes a fresh test instance for each test method by default, so every test starts with
     * a registry holding only add.
     */
    private final GlyphRegistry registry = new GlyphRegistry();
    private final GlyphMask line = GlyphGrid.parse("0-1-2");
    private final GlyphDef add = new GlyphDef("add", ChalkColor.WHITE, line, 0, false);

    @BeforeEach
    void registerAdd() {
        registry.register(add);
    }

    @Test
    void masksAreValidOnlyWithSegmentsAndNoStrayBits() {
        // A five-by-five dot grid has 20 horizontal, 20 vertical and 32 diagonal segments, which
        // gives 72 and makes index 72 the first out of range.
        assertEquals(72, GlyphMask.ALL.count());
        assertTrue(GlyphMask.ALL.isValid());
        assertFalse(GlyphMask.EMPTY.isValid());
        // Holding a segment is not enough: a bit outside the 72 segments also makes the mask
        // invalid.
        assertFalse(new GlyphMask(1, 1L << 8).isValid());
        assertThrows(IllegalArgumentException.class, () -> GlyphMask.EMPTY.with(72));
    }

    @Test
    void colourIsPartOfTheKey() {
        assertEquals(Optional.of(add), registry.lookup(ChalkColor.WHITE, line));
        assertEquals(Optional.empty(), registry.lookup(ChalkColor.RED, line));
        // A rotated copy of the same strokes is a different key, so a turned drawing does not
        // match.
        assertEquals(Optional.empty(), registry.lookup(ChalkColor.WHITE, GlyphGrid.rotateClockwise(line, 1)));
        GlyphDef damage = new GlyphDef("damage", ChalkColor.RED, line, 0, false);
        registry.register(damage);
        assertEquals(Optional.of(damage), registry.lookup(ChalkColor.RED, line));
        assertEquals(List.of(add, damage), List.copyOf(registry.all()));
    }

    @Test
    void duplicateIdOrColourAndStrokesIsRejectedAndLeavesNoTrace() {
        GlyphMask other = GlyphGrid.parse("5-6");
        assertThrows(IllegalArgumentException.class,
                () -> registry.register(new GlyphDef("add", ChalkColor.WHITE, other, 0, false)));
        assertEquals(Optional.empty(), registry.lookup(ChalkColor.WHITE, other));
        assertThrows(IllegalArgumentException.class,
                () -> registry.register(new GlyphDef("plus", ChalkColor.WHITE, line, 0, false)));
        assertEquals(Optional.empty(), registry.byId("plus"));
    }

    @Test
    void glyphWithoutStrokesIsRejected() {
        // fromJson accepts an empty stroke list; the blank glyph is only refused at register.
        GlyphDef blank = GlyphDef.fromJson("blank",
                JsonParser.parseString("{\"color\":\"white\",\"strokes\":[]}").getAsJsonObject());
        assertThrows(IllegalArgumentException.class, () -> registry.register(blank));
        assertEquals(Optional.empty(), registry.byId("blank"));
    }
}
