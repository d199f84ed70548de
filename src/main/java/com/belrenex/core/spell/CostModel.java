package com.belrenex.core.spell;

/**
 * How a spell's cost becomes a gunpowder charge.
 *
 * @param costs            per-glyph prices
 * @param minimumGunpowder floor on the charge
 */
public record CostModel(GlyphCosts costs, int minimumGunpowder) {

    /**
     * Everything free, only the floor of one charged.
     */
    public static final CostModel FREE = new CostModel(GlyphCosts.NONE, 1);

    /**
     * Turns the total spell cost into the gunpowder charge: the ceiling, never below the floor.
     */
    public int requiredGunpowder(double totalCost) {
        // The epsilon keeps float noise from adding a charge: 3.0000000001 gives 3, not 4. Zero
        // and negative totals fall to the floor.
        return Math.max(minimumGunpowder, (int) Math.ceil(totalCost - 1e-9));
    }

}
