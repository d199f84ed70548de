/*
 * Tests that reading order follows the facing edge and that the reader fizzles without a start.
 * Also checks that the start's facing sets the order and uprights every tile, and which start is
 * the main one. A small registry holds three white glyphs built from grid paths. Tiles are made by
 * turning an upright mask into world orientation for the facing it was drawn in.
 */
package com.belrenex.core.circle;

import com.belrenex.core.FizzleReason;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphDef;
import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;
import com.belrenex.core.glyph.GlyphRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CircleReaderTest {

    /**
     * Masks are paths through the numbered grid dots, for example 12-18 is one segment.
     */
    private static final Map<String, GlyphMask> MASKS = Map.of("start", GlyphGrid.parse("0-1-2-7"),
            "add", GlyphGrid.parse("12-18"), "end", GlyphGrid.parse("20-21-16"));
    private final GlyphRegistry registry = new GlyphRegistry();

    {
        // An instance initializer fills the registry before each test, because JUnit makes a new
        // instance per test.
        MASKS.forEach((id, m) -> registry.register(new GlyphDef(id, ChalkColor.WHITE, m, 0, false)));
    }

    /** A tile drawn upright for {@code drawn} and lying with its top toward {@code facing}. */
    private static GlyphTile tile(int x, int z, String id, Facing drawn, Facing facing) {
        // Rotates the upright mask the way a glyph drawn facing drawn would be stored in the
        // world.
        return new GlyphTile(x, z, ChalkColor.WHITE, drawn.toWorld(MASKS.get(id)), facing, null);
    }

    private static List<String> ids(CircleRead r) {
        // "?" marks a tile whose mask matched no registered glyph.
        return r.glyphs().stream().map(g -> g.def() == null ? "?" : g.def().id()).toList();
    }

    @ParameterizedTest
    @CsvSource({"NORTH, abcd", "EAST, bdac", "SOUTH, dcba", "WEST, cadb"})
    void readingOrderRunsRowsFromTheFacingEdge(Facing up, String order) {
        // The letter is x + 2z, so (0,0)=a, (1,0)=b, (0,1)=c, (1,1)=d; NORTH reads row z=0 first,
        // giving abcd.
        List<GlyphTile> tiles = List.of(tile(1, 1, "add", up, up), tile(0, 1, "add", up, up),
                tile(1, 0, "add", up, up), tile(0, 0, "add", up, up));
        String names = ReadingOrder.sort(tiles, up).stream()
                .map(t -> String.valueOf("abcd".charAt(t.x() + 2 * t.z()))).reduce("", String::concat);
        assertEquals(order, names);
    }

    @Test
    void noStartFizzles() {
        // The single add tile has no start, so the read fizzles with no facing and no glyphs.
        CircleRead r = CircleReader.read(List.of(tile(0, 0, "add", Facing.NORTH, null)), registry);
        assertEquals(FizzleReason.NO_START, r.fizzle().reason());
        assertNull(r.facing());
        assertEquals(List.of(), r.glyphs());
    }

    @Test
    void startFacingSetsOrderAndUprightsEveryTile() {
        Facing e = Facing.EAST;
        // The tile at (1,0) was drawn facing north, so when turned upright for east its mask
        // matches nothing.
        CircleRead r = CircleReader.read(List.of(tile(0, 0, "end", e, e), tile(1, 0, "add", Facing.NORTH, null),
                tile(2, 1, "add", e, e), tile(2, 0, "start", e, e), tile(3, 0, "add", e, e)), registry);
        assertNull(r.fizzle());
        assertEquals(e, r.facing());
        // the tile east of the start comes before it and is dropped; the north-drawn tile reads as unknown
        assertEquals(List.of("start", "add", "?", "end"), ids(r));
    }

    @Test
    void mainStartIsTheOneItsOwnFacingReadsFirst() {
        Facing s = Facing.SOUTH;
        // Facing south, the read starts from the z=2 edge, so the start at z=2 comes first and
        // becomes the main one.
        GlyphTile back = tile(0, 2, "start", s, s);
        CircleRead r = CircleReader.read(List.of(tile(0, 0, "start", s, s), back), registry);
        // The other start is still read, as an ordinary glyph after it.
        assertSame(back, r.glyphs().get(0).tile());
        assertEquals(List.of("start", "start"), ids(r));
    }
}
