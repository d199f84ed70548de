package com.belrenex.core.scroll;

import com.belrenex.core.Vector3;
import com.belrenex.core.circle.GridPos;

import java.util.HashSet;
import java.util.Set;

/**
 * A scroll's interior, relative to the block containing its centre.
 *
 * <p>The centre's fractional parts are kept, so the centre can be placed exactly again.
 */
public record Footprint(Set<GridPos> interior, double centerX, double centerZ, int originX, int originZ) {

    public Footprint { interior = Set.copyOf(interior); }

    public static Footprint of(Set<GridPos> interior, double centerX, double centerZ) {
        // Math.floor rather than a cast, so negative centres round down: -0.5 gives origin -1 and
        // fraction 0.5.
        int ox = (int) Math.floor(centerX);
        int oz = (int) Math.floor(centerZ);
        Set<GridPos> relative = new HashSet<>();
        for (GridPos p : interior) relative.add(new GridPos(p.x() - ox, p.z() - oz));
        // The stored centre is the fraction in [0, 1). For example, 12.25 gives origin 12 and
        // centerX 0.25.
        return new Footprint(relative, centerX - ox, centerZ - oz, ox, oz);
    }

    /** Relative to the origin, which is what {@link #interior} is measured in. */
    public GridPos offset(int x, int z) {
        return new GridPos(x - originX, z - originZ);
    }

    public GridPos place(GridPos relative, int x, int z) {
        // The inverse of offset when x and z are the original origin.
        return new GridPos(x + relative.x(), z + relative.z());
    }

    public Set<GridPos> placedAt(int x, int z) {
        Set<GridPos> out = new HashSet<>();
        for (GridPos p : interior) out.add(place(p, x, z));
        return out;
    }

    public Vector3 centerAt(int x, int y, int z) {
        // Only x and z carry fractions; y is used as given.
        return new Vector3(x + centerX, y, z + centerZ);
    }
}
