package com.belrenex.core.spell;

import com.belrenex.core.FizzleException;

import java.util.List;

/**
 * Runs a program against a cast world. Effects come back as data; performing them is somebody
 * else's job.
 */
public final class Interpreter {

    private final GlyphActions actions;
    private final CastLimits limits;
    private final CostModel costModel;

    public Interpreter(GlyphActions actions, CastLimits limits, CostModel costModel) {
        this.actions = actions;
        this.limits = limits;
        this.costModel = costModel;
    }

    public CastResult run(Program program, CastWorld world) {
        return run(program.ops(), List.of(), world);
    }

    /**
     * A fizzle is not an exception out of here. It is a result with no effects, still charged
     * for what the cast had spent before it fizzled.
     */
    public CastResult run(List<Op> ops, List<Value> initialStack, CastWorld world) {
        ExecContext ctx = new ExecContext(world, limits, costModel, actions);
        try {
            // Too many initial values fizzle here and come back as a result, not as an exception.
            for (Value v : initialStack) ctx.push(v);
            try {
                ctx.execute(ops);
            } catch (HaltSignal ignored) {
                // Finished early on purpose. Effects so far are kept.
            }
            List<Effect> effects = ctx.effects();
            // A cast with no effects needs no gunpowder for effects, whatever effectCost holds.
            int forEffects = effects.isEmpty() ? 0 : costModel.requiredGunpowder(ctx.effectCost());
            // The last field is whatever the cast left on its stack.
            return new CastResult(effects, ctx.cost(), costModel.requiredGunpowder(ctx.cost()), forEffects, null,
                    ctx.stack());
        } catch (FizzleException e) {
            // Nothing the fizzled cast did takes effect; what it cost is still reported.
            return new CastResult(List.of(), ctx.cost(), costModel.requiredGunpowder(ctx.cost()), 0, e.fizzle(),
                    ctx.stack());
        }
    }

}
