package com.belrenex.core.spell;

/**
 * Caps that keep a casting bounded.
 *
 * @param turret timing for turrets
 */
public record CastLimits(int maxOps, int maxStack, int maxNesting, double maxRange, Turret turret, int maxPotionSeconds) {

    /**
     * @param secondsPerShot seconds of turret time per shot
     * @param defaultSeconds default turret duration
     * @param maxSeconds     maximum turret duration
     */
    public record Turret(double secondsPerShot, double defaultSeconds, double maxSeconds) {
        /** Whole shots in the given duration, never fewer than one. */
        public int shots(double seconds) {
            // Floor, then at least one shot: 10 seconds at 3 per shot gives 3, and 1 second still
            // gives 1.
            return Math.max(1, (int) Math.floor(seconds / secondsPerShot));
        }
    }

    public static final CastLimits DEFAULT = new CastLimits(512, 256, 8, 32.0,
            new Turret(3.0, 30.0, 300.0), 300);

    /** Uses the default turret and potion limits. */
    public CastLimits(int maxOps, int maxStack, int maxNesting, double maxRange) {
        // DEFAULT is built with the full constructor, so it never reads itself during
        // initialisation.
        this(maxOps, maxStack, maxNesting, maxRange, DEFAULT.turret, DEFAULT.maxPotionSeconds);
    }
}
