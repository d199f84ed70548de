package com.belrenex.core.circle;

import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.spell.CastResult;

/** What colour the chalk means: how a ring runs and what it costs. One mapping, used everywhere. */
public enum RingMode {
    INSTANT,
    PERSISTENT,
    TRAP;

    /**
     * Colours other than white, orange and red give null, so callers must handle a colour that is
     * not a ring mode.
     */
    public static RingMode forColor(ChalkColor color) {
        return switch (color) {
            case WHITE -> INSTANT;
            case ORANGE -> PERSISTENT;
            case RED -> TRAP;
            default -> null;
        };
    }

    /**
     * What a run spends: a trap pays its effect gunpowder, other rings their full required gunpowder.
     */
    public int gunpowderToSpend(CastResult result) {
        // Only a trap pays the smaller effect cost. Instant and persistent rings pay the full
        // required gunpowder.
        return this == TRAP ? result.requiredEffectGunpowder() : result.requiredGunpowder();
    }
}
