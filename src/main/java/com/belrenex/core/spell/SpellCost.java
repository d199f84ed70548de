package com.belrenex.core.spell;

import java.util.List;
import java.util.Map;

/**
 * Estimates the gunpowder a spell costs, from the {@link GlyphCosts} table. The
 * estimate is approximate: it walks the program linearly, tracking the most
 * recent number literal, without modelling control flow.
 */
public final class SpellCost {

    private SpellCost() {}

    /**
     * Sums each glyph's base and value costs and recurses into quoted spell bodies. A number
     * literal prices only the glyph directly after it.
     */
    public static double estimate(List<Op> ops, CostModel costModel, GlyphActions actions) {
        double total = 0;
        Double lastNumber = null;
        for (Op op : ops) {
            switch (op) {
                case Op.PushNumber n -> {
                    lastNumber = n.value();
                    // Skips the reset below so the literal stays visible to the next op.
                    continue;
                }
                case Op.Glyph g -> total += glyph(g, lastNumber, costModel, actions);
                case Op.PushSpell s -> total += estimate(s.body(), costModel, actions);
                case Op.Unknown u -> {
                    // Unknown ops cost nothing.
                }
            }
            // Any non-number op clears the literal, so one two ops back never prices a glyph.
            lastNumber = null;
        }
        return total;
    }

    private static double glyph(Op.Glyph g, Double lastNumber, CostModel costModel, GlyphActions actions) {
        GlyphCosts.GlyphCost cost = costModel.costs().of(g.def().id());
        double total = cost.base();
        Map<String, GlyphCosts.ValueKind> values = actions.pricedValues(g.def().id());
        if (values == null) {
            return total; // no priced values: only the base cost
        }
        boolean firstNumber = true;
        for (var v : values.entrySet()) {
            GlyphCosts.ValueCost price = cost.value(v.getKey());
            switch (v.getValue()) {
                case NUMBER -> {
                    // Only the first NUMBER value takes the literal, or the glyph's default; later
                    // ones are priced at an amount of zero.
                    total += price.amountCost(firstNumber
                            ? (lastNumber != null ? lastNumber : g.def().defaultNumber())
                            : 0);
                    firstNumber = false;
                }
                case ENTITY -> total += price.entityCost(true, 1);
                case POSITION -> total += price.amountCost(0);
            }
        }
        return total;
    }
}
