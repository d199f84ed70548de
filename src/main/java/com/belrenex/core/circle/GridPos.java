/*
 * An immutable x/z grid cell, where offset returns a new shifted position.
 */
package com.belrenex.core.circle;

public record GridPos(int x, int z) {
    public GridPos offset(int dx, int dz) {
        return new GridPos(x + dx, z + dz);
    }
}
