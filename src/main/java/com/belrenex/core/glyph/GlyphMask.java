package com.belrenex.core.glyph;

/**
 * A set of up to 72 segments of the 5x5 grid, as a 72-bit mask packed into
 * two longs.
 */
public record GlyphMask(long low, long high) {
    public static final GlyphMask EMPTY = new GlyphMask(0, 0);
    /** The bits of high that belong to real segments (64 to 71). */
    private static final long HIGH_BITS = (1L << (GlyphGrid.SEGMENT_COUNT - 64)) - 1;
    /**
     * Exactly 72 bits set.
     */
    public static final GlyphMask ALL = new GlyphMask(-1L, HIGH_BITS);

    public static GlyphMask ofSegment(int segment) {
        return EMPTY.with(segment);
    }

    public boolean has(int segment) {
        return segment < 64 ? (low & (1L << segment)) != 0 : (high & (1L << (segment - 64))) != 0;
    }

    /**
     * Masks built only through with never have bits above 71.
     */
    public GlyphMask with(int segment) {
        if (segment < 0 || segment >= GlyphGrid.SEGMENT_COUNT) {
            throw new IllegalArgumentException("No segment " + segment);
        }
        return segment < 64
                ? new GlyphMask(low | (1L << segment), high)
                : new GlyphMask(low, high | (1L << (segment - 64)));
    }

    public GlyphMask or(GlyphMask other) {
        return new GlyphMask(low | other.low, high | other.high);
    }

    public boolean isEmpty() {
        return low == 0 && high == 0;
    }

    public int count() {
        return Long.bitCount(low) + Long.bitCount(high);
    }

    public boolean isValid() {
        // Record equality compares both longs, so a mask with stray bits above 71 never equals one
        // built through with.
        return !isEmpty() && (high & ~HIGH_BITS) == 0;
    }
}
