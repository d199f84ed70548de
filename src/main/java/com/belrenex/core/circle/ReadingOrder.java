package com.belrenex.core.circle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reading order in the ring's own frame: top row first, left to right, where the top is the facing's edge.
 */
public final class ReadingOrder {

    private ReadingOrder() {
    }

    public static List<GlyphTile> sort(List<GlyphTile> tiles, Facing up) {
        // Sorts a copy and leaves the caller's list as it was.
        List<GlyphTile> out = new ArrayList<>(tiles);
        out.sort(comparator(up));
        return out;
    }

    public static Comparator<GlyphTile> comparator(Facing up) {
        return switch (up) {
            // Each facing turns the frame so rows run from its edge. Under SOUTH, (0,5) comes
            // before (0,2), and in a row (3,5) comes before (1,5).
            case NORTH -> Comparator.<GlyphTile>comparingInt(GlyphTile::z).thenComparingInt(GlyphTile::x);
            case EAST -> Comparator.<GlyphTile>comparingInt(t -> -t.x()).thenComparingInt(GlyphTile::z);
            case SOUTH -> Comparator.<GlyphTile>comparingInt(t -> -t.z()).thenComparingInt(t -> -t.x());
            case WEST -> Comparator.<GlyphTile>comparingInt(GlyphTile::x).thenComparingInt(t -> -t.z());
        };
    }
}
