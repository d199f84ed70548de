package com.belrenex.core.circle;

import com.belrenex.core.glyph.ChalkColor;

import java.util.Set;

/**
 * The outcome of scanning a chalk ring: the enclosed interior, its ring colour and centre, or a status saying why the
 * ring is not valid.
 */
public record RingScan(
    RingScan.Status status,
    Set<GridPos> interior,
    ChalkColor ringColor,
    double centerX,
    double centerZ
) {
    public enum Status {
        OK,
        OPEN,
        MIXED_COLORS,
        NOT_SYMMETRIC,
        ON_RING
    }

    /**
     * A failed scan has an empty interior, a null colour and a centre of 0, 0. Check the status
     * before using any of them.
     */
    static RingScan failed(Status status) {
        return new RingScan(status, Set.of(), null, 0, 0);
    }
}
