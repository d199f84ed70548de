package com.belrenex.core.spell;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What each glyph costs, from data: a base, and for every value it takes, what the size or the
 * distance of that value adds.
 *
 * <p>The amount above {@code free_up_to} is shaped by the curve: linear adds for each unit over,
 * a power curve raises what is over to its power.
 */
public final class GlyphCosts {

    public enum ValueKind { NUMBER, ENTITY, POSITION }

    /** Where a position's distance is measured from: the circle, or the creatures being moved. */
    public enum DistanceFrom { CIRCLE, TARGET }

    /**
     * One value's share of the cost of any glyph that takes it. Fields missing from the data
     * read as zero.
     *
     * @param perTarget what each targeted creature adds, on top of {@code base}.
     */
    public record ValueCost(double base, double freeUpTo, double per, double power,
                            double perTarget, DistanceFrom from) {

        /**
         * power is 1 and every amount is 0, so a FREE value always costs 0.
         */
        public static final ValueCost FREE = new ValueCost(0, 0, 0, 1, 0, DistanceFrom.CIRCLE);

        public double amountCost(double amount) {
            // A negative amount costs as much as a positive one. With free_up_to 5, per 2 and
            // power 2, an amount of -8 is 3 over and adds 18 to base.
            double over = Math.max(0, Math.abs(amount) - freeUpTo);
            // The zero check keeps a power of 0 from charging per when nothing is over, since
            // Math.pow(0, 0) is 1.
            return base + (over == 0 ? 0 : per * Math.pow(over, power));
        }

        /**
         * What a group of creatures costs to act on. The base counts only when the targets were
         * given; each target adds {@code perTarget}.
         */
        public double entityCost(boolean given, int targets) {
            // With base 4, perTarget 1 and three targets, this is 7 when given and 3 when not.
            return (given ? base : 0) + perTarget * targets;
        }
    }

    public record GlyphCost(double base, Map<String, ValueCost> values) {

        public static final GlyphCost FREE = new GlyphCost(0, Map.of());

        public ValueCost value(String name) {
            // A value missing from the data costs nothing.
            return values.getOrDefault(name, ValueCost.FREE);
        }
    }

    public static final GlyphCosts NONE = new GlyphCosts(Map.of());

    private final Map<String, GlyphCost> glyphs;

    public GlyphCosts(Map<String, GlyphCost> glyphs) {
        this.glyphs = Map.copyOf(glyphs);
    }

    public GlyphCost of(String glyphId) {
        return glyphs.getOrDefault(glyphId, GlyphCost.FREE);
    }

    public Set<String> ids() {
        return glyphs.keySet();
    }

    private static final Set<String> GLYPH_KEYS = Set.of("base", "values");

    private static final Set<String> VALUE_KEYS = Set.of(
            "base", "free_up_to", "per", "curve", "power", "per_target", "distance_from");

    /** Names starting with an underscore are comments; anything else that isn't read out is a typo. */
    public static GlyphCosts fromJson(JsonObject json) {
        // "glyphs" is the only field allowed at the top. A file without it prices every glyph as
        // free.
        checkKeys(json, Set.of("glyphs"), "the file");
        if (!json.has("glyphs")) return NONE;

        Map<String, GlyphCost> glyphs = new LinkedHashMap<>();
        JsonObject all = json.getAsJsonObject("glyphs");
        for (String id : all.keySet()) {
            if (id.startsWith("_")) continue;
            JsonObject g = all.getAsJsonObject(id);
            checkKeys(g, GLYPH_KEYS, id);

            Map<String, ValueCost> values = new LinkedHashMap<>();
            if (g.has("values")) {
                JsonObject vs = g.getAsJsonObject("values");
                for (String name : vs.keySet()) {
                    if (name.startsWith("_")) continue;
                    values.put(name, value(vs.getAsJsonObject(name), id + "." + name));
                }
            }
            // A missing base reads as 0.
            glyphs.put(id, new GlyphCost(amount(g, "base", id), Collections.unmodifiableMap(values)));
        }
        return new GlyphCosts(glyphs);
    }

    private static ValueCost value(JsonObject v, String where) {
        checkKeys(v, VALUE_KEYS, where);

        // The curve name ignores case and defaults to linear.
        String curve = v.has("curve") ? v.get("curve").getAsString().toLowerCase(Locale.ROOT) : "linear";
        double power = switch (curve) {
            // A number here with nothing saying what it is for should not quietly do anything.
            case "linear" -> {
                if (v.has("power")) throw new IllegalArgumentException(where
                        + ": \"power\" only goes with \"curve\": \"power\"");
                yield 1;
            }
            case "power" -> {
                if (!v.has("power")) throw new IllegalArgumentException(where
                        + ": a power curve needs its \"power\" (1 is linear, 2 is steep)");
                yield amount(v, "power", where);
            }
            default -> throw new IllegalArgumentException(where
                    + ": \"curve\" is \"linear\" or \"power\", not \"" + curve + "\"");
        };

        DistanceFrom from = DistanceFrom.CIRCLE;
        if (v.has("distance_from")) {
            String f = v.get("distance_from").getAsString();
            try {
                // The name is upper-cased first, so "target" and "TARGET" both work.
                from = DistanceFrom.valueOf(f.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(where
                        + ": \"distance_from\" is \"circle\" or \"target\", not \"" + f + "\"");
            }
        }

        return new ValueCost(
                amount(v, "base", where),
                amount(v, "free_up_to", where),
                amount(v, "per", where),
                power,
                amount(v, "per_target", where),
                from
        );
    }

    private static double amount(JsonObject o, String key, String where) {
        JsonElement e = o.get(key);
        if (e == null) return 0;
        double d = e.getAsDouble();
        // NaN needs its own test because d < 0 is false for NaN.
        if (d < 0 || Double.isNaN(d)) throw new IllegalArgumentException(
                where + ": \"" + key + "\" can't be negative");
        return d;
    }

    private static void checkKeys(JsonObject o, Set<String> allowed, String where) {
        for (String key : o.keySet()) {
            if (!key.startsWith("_") && !allowed.contains(key)) {
                throw new IllegalArgumentException(
                        where + ": unknown field \"" + key + "\" (expected one of " + allowed + ")");
            }
        }
    }
}
