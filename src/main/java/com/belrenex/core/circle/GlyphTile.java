package com.belrenex.core.circle;

import com.belrenex.core.Binding;
import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.glyph.GlyphMask;

/**
 * One placed tile, in world orientation, with the direction its top faces (null means north).
 */
public record GlyphTile(int x, int z, ChalkColor color, GlyphMask worldMask, Facing facing, Binding binding) {

    /**
     * Callers use this so that an unset facing reads the same as north.
     */
    public Facing facingOrNorth() {
        return facing == null ? Facing.NORTH : facing;
    }
}
