package com.belrenex.core.circle;

import com.belrenex.core.glyph.ChalkColor;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * The pure part of reading a circle: finds the chalk ring around a point,
 * floods its interior and checks color and symmetry.
 *
 * <p>ringAt returns the chalk color at a cell, or null where there is none.</p>
 */
public final class RingScanner {
    private RingScanner() {}

    /**
     * Is the set square and symmetric? Compares it against itself mirrored in
     * x, mirrored in z and transposed around its bounding box, each written as
     * one question per cell: is my mirror partner in the set?
     */
    static boolean sameOnAllSides(Set<GridPos> cells, int minX, int minZ, int maxX, int maxZ) {
        int span = maxX - minX; // 0 for a single cell
        if (span != maxZ - minZ) return false; // not square
        for (GridPos p : cells) {
            int dx = p.x() - minX, dz = p.z() - minZ;
            // Box 0..4: cell (1,2) needs (3,2), (1,2) and (2,1) in the set. An empty set passes,
            // but scan always passes one holding the origin.
            if (!cells.contains(new GridPos(minX + span - dx, minZ + dz))
                    || !cells.contains(new GridPos(minX + dx, minZ + span - dz))
                    || !cells.contains(new GridPos(minX + dz, minZ + dx)))
                return false;
        }
        return true;
    }

    /** 8-connectivity: a bumpy rim still closes. */
    private static final int[][] ALL_AROUND =
            { {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1} };

    /** How far east of the origin we look for a rim before giving up. */
    static final int REACH = 1024;

    /** One connected chalk blob, plus its bounding box. */
    private record Outline(Set<GridPos> cells, int minX, int minZ, int maxX, int maxZ) {
        /** Is p strictly inside the bounding box? Necessary (not sufficient)
         *  for being inside the blob, and the cheap first answer for any cell. */
        boolean surrounds(GridPos p) {
            return p.x() > minX && p.x() < maxX && p.z() > minZ && p.z() < maxZ;
        }
    }

    /** The chalk blob containing start, and its bounding box. */
    private static Outline outline(GridPos start, Function<GridPos, ChalkColor> ringAt) {
        Set<GridPos> cells = new HashSet<>();
        ArrayDeque<GridPos> queue = new ArrayDeque<>();
        // start must be chalk; it goes in without asking ringAt.
        cells.add(start);
        queue.add(start);
        int minX = start.x(), maxX = start.x(), minZ = start.z(), maxZ = start.z();
        while (!queue.isEmpty()) {
            GridPos p = queue.poll();
            for (int[] d : ALL_AROUND) {
                GridPos n = p.offset(d[0], d[1]);
                // The cells check comes first, so ringAt is asked about each chalk cell once,
                // though empty neighbours may be asked again.
                if (!cells.contains(n) && ringAt.apply(n) != null) {
                    cells.add(n);
                    queue.add(n);
                    minX = Math.min(minX, n.x());
                    maxX = Math.max(maxX, n.x());
                    minZ = Math.min(minZ, n.z());
                    maxZ = Math.max(maxZ, n.z());
                }
            }
        }
        return new Outline(cells, minX, minZ, maxX, maxZ);
    }

    /**
     * The first chalk blob east of the origin whose bounding box contains the
     * origin, or null if there is none within REACH. Each blob is outlined
     * only once.
     */
    private static Outline ringAround(GridPos origin, Function<GridPos, ChalkColor> ringAt) {
        Set<GridPos> seen = new HashSet<>();
        for (int step = 1; step <= REACH; step++) {
            // Walk east from the origin.
            GridPos p = origin.offset(step, 0);
            // Cells of a blob already outlined are skipped, so a wide blob crossing the walk is
            // flooded once, not once per step.
            if (seen.contains(p) || ringAt.apply(p) == null) continue;
            Outline o = outline(p, ringAt);
            // Only the bounding box is tested here. Whether the blob really closes is settled by
            // the interior flood, and a blob that passes here but leaks ends the scan as OPEN
            // without trying further blobs.
            if (o.surrounds(origin)) return o;
            seen.addAll(o.cells());
        }
        return null;
    }

    public static RingScan scan(GridPos origin, Function<GridPos, ChalkColor> ringAt) {
        // Standing on chalk leaves no interior to read.
        if (ringAt.apply(origin) != null) return RingScan.failed(RingScan.Status.ON_RING);
        Outline ring = ringAround(origin, ringAt);
        if (ring == null) return RingScan.failed(RingScan.Status.OPEN);

        // Flood the interior without ever leaving the rim's bounding box.
        Set<GridPos> interior = new HashSet<>();
        ArrayDeque<GridPos> queue = new ArrayDeque<>();
        interior.add(origin);
        queue.add(origin);
        int minX = origin.x(), maxX = origin.x(), minZ = origin.z(), maxZ = origin.z();

        while (!queue.isEmpty()) {
            GridPos p = queue.poll();
            // The interior spreads only orthogonally, so two chalk cells touching at a corner,
            // which join the 8-connected rim, also block this flood and a rim closed only
            // diagonally still holds.
            for (int[] d : ORTHOGONAL) {
                GridPos n = p.offset(d[0], d[1]);
                if (interior.contains(n) || ringAt.apply(n) != null) continue;
                // Reaching the edge of the box means the rim has a gap.
                if (!ring.surrounds(n)) return RingScan.failed(RingScan.Status.OPEN);
                // Accepted cells all lie strictly inside the rim's box, so the flood always ends.
                // This box is the interior's own, used by the symmetry test.
                minX = Math.min(minX, n.x());
                maxX = Math.max(maxX, n.x());
                minZ = Math.min(minZ, n.z());
                maxZ = Math.max(maxZ, n.z());
                interior.add(n);
                queue.add(n);
            }
        }

        // One color per circle: all chalk touching the interior must match.
        Set<ChalkColor> colors = EnumSet.noneOf(ChalkColor.class);
        double sumX = 0, sumZ = 0;
        for (GridPos p : interior) {
            // Cell centres: interior x cells 1..3 give 1.5, 2.5 and 3.5, mean 2.5.
            sumX += p.x() + 0.5;
            sumZ += p.z() + 0.5;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The 3x3 neighbourhood also catches rim cells touching the interior only at a
                    // corner.
                    ChalkColor c = ringAt.apply(p.offset(dx, dz));
                    if (c != null) colors.add(c);
                }
            }
        }
        // No colour fails here as well as two or more.
        if (colors.size() != 1) return RingScan.failed(RingScan.Status.MIXED_COLORS);
        // Colour is checked first, so a mixed, lopsided circle reports MIXED_COLORS.
        if (!sameOnAllSides(interior, minX, minZ, maxX, maxZ)) return RingScan.failed(RingScan.Status.NOT_SYMMETRIC);

        // The colour set holds exactly one element here.
        return new RingScan(RingScan.Status.OK, Set.copyOf(interior), colors.iterator().next(),
                sumX / interior.size(), sumZ / interior.size());
    }

    private static final int[][] ORTHOGONAL = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
}
