package com.belrenex.core.spell;

import com.belrenex.core.Fizzle;

import java.util.List;

/**
 * The outcome of a cast: effects, cost, gunpowder requirements and the final stack, or the
 * {@link Fizzle} that stopped it.
 */
public record CastResult(List<Effect> effects, double cost, int requiredGunpowder,
                         int requiredEffectGunpowder, Fizzle fizzle, List<Value> stack) {

    public boolean succeeded() {
        // Success is judged only by the absence of a fizzle.
        return fizzle == null;
    }

}
