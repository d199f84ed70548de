/*
 * Declares every server-tunable number for circles and spells, grouped into the sections cost,
 * limits, circles, spells and scrolls, and builds them into one spec in the static block. Code
 * reads values through get, which falls back to each value's declared default until the config has
 * loaded. limits and costModel copy the current values into new objects on each call, so a changed
 * config shows up only in objects built afterwards.
 */
package com.belrenex.config;

import com.belrenex.core.spell.CastLimits;
import com.belrenex.core.spell.CostModel;
import com.belrenex.data.GlyphCostData;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Every server-configurable number.
 */
public final class BelreNexConfig {

    /**
     * Assigned last in the static block, because build only includes values defined before it is
     * called.
     */
    public static final ModConfigSpec SPEC;

    // Costs
    public static final ModConfigSpec.IntValue MIN_GUNPOWDER;

    // Spell limits
    public static final ModConfigSpec.IntValue MAX_OPS;
    public static final ModConfigSpec.IntValue MAX_STACK;
    public static final ModConfigSpec.IntValue MAX_NESTING;
    public static final ModConfigSpec.DoubleValue MAX_RANGE;

    // Circle behaviour
    public static final ModConfigSpec.IntValue BACKFIRE_THRESHOLD;
    public static final ModConfigSpec.IntValue SCAN_INTERVAL;
    public static final ModConfigSpec.IntValue PERSISTENT_INTERVAL;
    public static final ModConfigSpec.IntValue TRAP_INTERVAL;

    // Glyph tuning
    public static final ModConfigSpec.DoubleValue TURRET_SECONDS_PER_SHOT;
    public static final ModConfigSpec.DoubleValue TURRET_DEFAULT_SECONDS;
    public static final ModConfigSpec.DoubleValue TURRET_MAX_SECONDS;
    public static final ModConfigSpec.IntValue DETECT_SECONDS;
    public static final ModConfigSpec.IntValue MAX_POTION_SECONDS;

    // Scrolls
    public static final ModConfigSpec.DoubleValue SCROLL_MARKUP;
    public static final ModConfigSpec.IntValue GLYPHS_PER_INK_SAC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Each push opens a named section and the matching pop closes it, so this value is stored
        // as cost.minimumGunpowder; a missing pop would nest every later section inside this one.
        b.push("cost");
        // defineInRange takes name, default, minimum and maximum: here default 1, allowed 0 to 64.
        MIN_GUNPOWDER = b.comment("Every circle needs at least this much gunpowder")
            .defineInRange("minimumGunpowder", 1, 0, 64);
        b.pop();

        b.push("limits");
        // Every limit has a floor of 1, so a config can never set one to zero.
        MAX_OPS = b.defineInRange("maxOperations", 512, 1, 100000);
        MAX_STACK = b.defineInRange("maxStackDepth", 256, 1, 10000);
        MAX_NESTING = b.defineInRange("maxFunctionNesting", 8, 1, 64);
        // A double, unlike the integer limits, accepted from 1.0 to 256.0.
        MAX_RANGE = b.comment("How far past the edge of the circle a spell can reach")
            .defineInRange("maxRange", 32.0, 1.0, 256.0);
        b.pop();

        b.push("circles");
        BACKFIRE_THRESHOLD = b.comment("A fizzle with at least this much gunpowder inside explodes")
            .defineInRange("backfireThreshold", 16, 1, 10000);
        SCAN_INTERVAL = b.comment("Ticks between checks of gunpowder lying in a circle")
            .defineInRange("scanInterval", 5, 1, 100);
        // Intervals are in game ticks; at the standard 20 ticks a second, the default 20 is one
        // run per second.
        PERSISTENT_INTERVAL = b.comment("Ticks between runs of a persistent (orange) ring")
            .defineInRange("persistentInterval", 20, 1, 12000);
        // The default of 10 ticks runs a trap twice as often as a persistent ring.
        TRAP_INTERVAL = b.comment("Ticks between runs of a trap (red) ring while anything is inside")
            .defineInRange("trapInterval", 10, 1, 12000);
        b.pop();

        b.push("spells");
        // With the defaults, a 30-second turret at 3 seconds per shot covers 30 / 3 = 10 shots.
        TURRET_SECONDS_PER_SHOT = b.comment("A turret fires once every this many seconds; all shots are paid for when it is summoned")
            .defineInRange("turretSecondsPerShot", 3.0, 0.25, 600.0);
        TURRET_DEFAULT_SECONDS = b.comment("How long a turret lasts when its circle gives no duration")
            .defineInRange("turretDefaultSeconds", 30.0, 1.0, 3600.0);
        TURRET_MAX_SECONDS = b.comment("The longest a turret can last")
            .defineInRange("turretMaxSeconds", 300.0, 1.0, 36000.0);
        DETECT_SECONDS = b.comment("Seconds Detect Blocks outlines stay visible")
            .defineInRange("detectSeconds", 10, 1, 600);
        MAX_POTION_SECONDS = b.comment("Longest duration a Potion Effect glyph can give")
            .defineInRange("maxPotionSeconds", 300, 1, 36000);
        b.pop();

        b.push("scrolls");
        // Example: a circle costing 7 gunpowder with markup 1.5 gives 10.5, rounded up to 11.
        SCROLL_MARKUP = b.comment("A scroll takes this many times its circle's gunpowder cost, rounded up")
            .defineInRange("scrollMarkup", 1.5, 1.0, 100.0);
        // The two strings become two comment lines; for example, with 4 glyphs per sac, 10 glyphs
        // take ceil(10 / 4) = 3 sacs.
        GLYPHS_PER_INK_SAC = b.comment("Copying a circle onto a scroll takes one ink sac per this many glyphs, rounded up",
                "(plus a dye of each glyph's color; gold glyphs need none)")
            .defineInRange("glyphsPerInkSac", 1, 1, 512);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private BelreNexConfig() {
    }

    /**
     * The configured value, or the built-in default if the config has not loaded yet.
     */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // get throws IllegalStateException before the config loads, so early callers receive the
        // default instead of an error.
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return value.getDefault();
        }
    }

    /**
     * The argument order must match the CastLimits constructor, since several neighbouring
     * arguments share a numeric type.
     */
    public static CastLimits limits() {
        return new CastLimits(
            get(MAX_OPS),
            get(MAX_STACK),
            get(MAX_NESTING),
            get(MAX_RANGE),
            new CastLimits.Turret(
                get(TURRET_SECONDS_PER_SHOT),
                get(TURRET_DEFAULT_SECONDS),
                get(TURRET_MAX_SECONDS)
            ),
            get(MAX_POTION_SECONDS)
        );
    }

    /**
     * Pairs the per-glyph costs from GlyphCostData with the configured minimum.
     */
    public static CostModel costModel() {
        return new CostModel(GlyphCostData.costs(), get(MIN_GUNPOWDER));
    }
}
