/*
 * Exercises GlyphGrid. parse turns dash-joined dot numbers into a GlyphMask of the segments
 * between neighbouring dots, and bad strokes throw. rotateClockwise turns a mask by quarter turns,
 * taking counts modulo four. Facing moves masks between screen and world orientation.
 */
package com.belrenex.core.glyph;

import com.belrenex.core.circle.Facing;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.*;

class GlyphGridTest {

    @Test
    void strokesJoinDotsNumberedRowByRow() {
        // (0,0)-(1,1)-(2,2) are '\' segments 40 and 45; (1,0)-(1,1) is vertical 21 (drawn twice)
        assertEquals(GlyphMask.EMPTY.with(40).with(45).with(21), GlyphGrid.parse("0-6-12", " 1 - 6 ", "6-1"));
        // '/' is keyed by its lower-left dot
        assertEquals(61, GlyphGrid.segment(2, 1, 1, 2));
    }

    @ParameterizedTest
    @ValueSource(strings = {"0", "0--1", "0-25", "0-2"})
    void badStrokeIsRejected(String stroke) {
        // The cases are a lone dot, an empty number between dashes, and dot 25, which lies past
        // dots 0 to 24 numbered in rows of five. The last is 0 to 2, which skips dot 1 so no
        // single segment joins them.
        assertThrows(IllegalArgumentException.class, () -> GlyphGrid.parse(stroke));
    }

    @Test
    void rotationTurnsClockwiseAQuarterAtATime() {
        GlyphMask m = GlyphGrid.parse("0-1", "0-6");
        // top-left '-' and '\' end up at the top-right as '|' and '/'
        assertEquals(GlyphGrid.parse("4-9", "4-8"), GlyphGrid.rotateClockwise(m, 1));
        assertEquals(GlyphGrid.rotateClockwise(m, 3), GlyphGrid.rotateClockwise(m, -1));
        assertEquals(m, GlyphGrid.rotateClockwise(m, 4));
    }

    @Test
    void aTileTurnedIntoTheWorldAndBackIsUpright() {
        GlyphMask m = GlyphGrid.parse("0-1-2-7", "12-18");
        // WEST into the world is three clockwise quarter turns, and toScreen undoes it; NORTH
        // leaves a mask as drawn.
        assertEquals(GlyphGrid.rotateClockwise(m, 3), Facing.WEST.toWorld(m));
        assertEquals(m, Facing.WEST.toScreen(Facing.WEST.toWorld(m)));
        assertEquals(m, Facing.NORTH.toWorld(m));
    }
}
