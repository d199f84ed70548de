package com.belrenex.core.circle;

import com.belrenex.core.glyph.GlyphGrid;
import com.belrenex.core.glyph.GlyphMask;

/** Which edge of the ring a glyph's top faces. North is the baseline and needs no rotation. */
public enum Facing {
    NORTH,
    EAST,
    SOUTH,
    WEST;

    /**
     * This relies on the constants being declared in clockwise order. Reordering them changes
     * every rotation.
     */
    public int quarterTurns() {
        return ordinal();
    }

    /** Rotate an upright glyph into how it lies in the world when facing this way. */
    public GlyphMask toWorld(GlyphMask screenMask) {
        return GlyphGrid.rotateClockwise(screenMask, quarterTurns());
    }

    /** Rotate a tile back upright. */
    public GlyphMask toScreen(GlyphMask worldMask) {
        // Rotates by the same number of turns as toWorld, but the other way, which undoes it.
        return GlyphGrid.rotateClockwise(worldMask, -quarterTurns());
    }
}
