package com.belrenex.core.circle;

import com.belrenex.core.Fizzle;

import java.util.List;

/**
 * The result of reading a ring's tiles: the glyph sequence (empty on fizzle), the facing it was read in, and the
 * fizzle if reading failed.
 */
public record CircleRead(List<ResolvedGlyph> glyphs, Facing facing, Fizzle fizzle) {
}
