package com.belrenex.core.glyph;

/**
 * The grid every glyph is drawn on: 5x5 dots connected by 72 segments.
 *
 * <p>Segment ids are assigned by type: 20 horizontal, 20 vertical, 16 '\',
 * 16 '/'.</p>
 */
public final class GlyphGrid {
    public static final int SIZE = 5;
    /**
     * 5x4 horizontal plus 4x5 vertical plus 4x4 of each diagonal: 20 + 20 + 16 + 16.
     */
    public static final int SEGMENT_COUNT = 72;

    /** Dot coordinates {x1, y1, x2, y2} of each segment, indexed by id. */
    private static final int[][] ENDPOINTS = new int[SEGMENT_COUNT][];

    static {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Ids: horizontal y*4+x (0-19), vertical 20+y*5+x (20-39), '\' 40+y*4+x, '/'
                // 56+y*4+x, diagonals keyed by their cell's left x.
                if (x < SIZE - 1) ENDPOINTS[y * 4 + x] = new int[] { x, y, x + 1, y };
                if (y < SIZE - 1) ENDPOINTS[20 + y * SIZE + x] = new int[] { x, y, x, y + 1 };
                if (x < SIZE - 1 && y < SIZE - 1) {
                    ENDPOINTS[40 + y * 4 + x] = new int[] { x, y, x + 1, y + 1 };
                    ENDPOINTS[56 + y * 4 + x] = new int[] { x + 1, y, x, y + 1 };
                }
            }
        }
    }

    private GlyphGrid() {}

    private static boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE;
    }

    /** The segment joining two dots, or -1 if they aren't grid-neighbours. */
    public static int segment(int x1, int y1, int x2, int y2) {
        if (!inBounds(x1, y1) || !inBounds(x2, y2)) return -1;
        int dx = x2 - x1, dy = y2 - y1;
        // Chebyshev distance must be exactly 1, so the same dot twice or dots two apart give -1.
        if (Math.max(Math.abs(dx), Math.abs(dy)) != 1) return -1;
        if (dy == 0) return y1 * 4 + Math.min(x1, x2);
        if (dx == 0) return 20 + Math.min(y1, y2) * SIZE + x1;
        int top = Math.min(y1, y2);
        int topX = y1 < y2 ? x1 : x2;
        int bottomX = y1 < y2 ? x2 : x1;
        // '/' is keyed by its lower-left x: dots (2,1) and (1,2) give 56+4+1 = 61, while (1,1) and
        // (2,2) give 45.
        return bottomX > topX ? 40 + top * 4 + topX : 56 + top * 4 + bottomX;
    }

    public static int[] endpoints(int segment) {
        // A copy, so callers can't alter the shared table; ids outside 0-71 throw.
        return ENDPOINTS[segment].clone();
    }

    /** Rotate a glyph clockwise, a quarter turn at a time. */
    public static GlyphMask rotateClockwise(GlyphMask mask, int quarterTurns) {
        // floorMod turns -1 into 3 turns and 5 into 1.
        int turns = Math.floorMod(quarterTurns, 4);
        GlyphMask m = mask;
        for (int t = 0; t < turns; t++) {
            GlyphMask out = GlyphMask.EMPTY;
            for (int s = 0; s < SEGMENT_COUNT; s++) {
                if (m.has(s)) {
                    int[] e = ENDPOINTS[s];
                    // (x,y) -> (SIZE-1-y, x): one turn clockwise on screen
                    // (y grows downward, so this maps right to down).
                    out = out.with(segment(4 - e[1], e[0], 4 - e[3], e[2]));
                }
            }
            m = out;
        }
        return m;
    }

    /**
     * Build a mask from stroke strings such as "0-1" or "0-6-12". Only
     * adjacent dots may be joined.
     */
    public static GlyphMask parse(String... strokes) {
        GlyphMask mask = GlyphMask.EMPTY;
        for (String stroke : strokes) {
            // Dot n is (n%5, n/5): "0-6-12" joins (0,0), (1,1), (2,2), segments 40 and 45. An
            // empty part, as from "" or "0--1", fails as a bad dot.
            String[] parts = stroke.trim().split("-");
            int[] dots = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                try {
                    dots[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Bad dot '" + parts[i] + "' in stroke " + stroke);
                }
                if (dots[i] < 0 || dots[i] >= SIZE * SIZE) {
                    throw new IllegalArgumentException("Dot out of range in stroke " + stroke);
                }
            }
            if (dots.length < 2) {
                throw new IllegalArgumentException("Stroke needs at least two dots: " + stroke);
            }
            for (int i = 1; i < dots.length; i++) {
                int s = segment(dots[i - 1] % SIZE, dots[i - 1] / SIZE, dots[i] % SIZE, dots[i] / SIZE);
                if (s < 0) {
                    throw new IllegalArgumentException(
                            "Dots " + dots[i - 1] + " and " + dots[i] + " aren't neighbors");
                }
                // Segments shared by strokes merge, so a retraced segment adds nothing.
                mask = mask.with(s);
            }
        }
        return mask;
    }
}
