package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

import java.util.List;
import java.util.Map;

/**
 * The cost of one glyph at one reading: its base, plus what each value it declared adds.
 *
 * <p>Pricing a value the glyph never declared is a bug and throws.
 */
public final class Price {

    private final String glyph;
    private final GlyphCosts.GlyphCost cost;
    private final Map<String, GlyphCosts.ValueKind> declared;
    private final CastWorld world;
    private double total;

    Price(String glyph, GlyphCosts.GlyphCost cost, Map<String, GlyphCosts.ValueKind> declared, CastWorld world) {
        this.glyph = glyph;
        this.cost = cost;
        this.declared = declared;
        this.world = world;
        // Each value priced adds to this running total, so pricing the same value twice charges it
        // twice.
        this.total = cost.base();
    }

    public Price number(String name, double amount) {
        total += value(name, GlyphCosts.ValueKind.NUMBER).amountCost(amount);
        return this;
    }

    /**
     * Measured from the casting circle.
     */
    public Price position(String name, Vector3 to) {
        return position(name, to, List.of());
    }

    public Price position(String name, Vector3 to, List<EntityRef> movers) {
        GlyphCosts.ValueCost v = value(name, GlyphCosts.ValueKind.POSITION);
        // TARGET measures to the furthest mover. With no movers it falls back to the distance from
        // the circle.
        double distance = v.from() == GlyphCosts.DistanceFrom.TARGET && !movers.isEmpty()
                ? movers.stream().mapToDouble(m -> m.position().distanceTo(to)).max().orElse(0)
                : world.distanceFromCircle(to);
        total += v.amountCost(distance);
        return this;
    }

    /** A single entity is 1, a list is its size, a null radius is nobody. */
    public Price entity(String name, ExecContext.Targets targets) {
        // Targets taken from the circle are not given, so only perTarget is charged.
        return entity(name, targets.given(), targets.entities().size());
    }

    public Price entity(String name, boolean given, int count) {
        total += value(name, GlyphCosts.ValueKind.ENTITY).entityCost(given, count);
        return this;
    }

    public double total() {
        return total;
    }

    private GlyphCosts.ValueCost value(String name, GlyphCosts.ValueKind kind) {
        // The kind has to match the one declared, not only the name.
        if (declared == null || declared.get(name) != kind) {
            throw new IllegalStateException(glyph + " prices a " + kind + " value \"" + name + "\" it didn't declare");
        }
        return cost.value(name);
    }
}
