/*
 * Decides turret targeting in a fixed order: non-living candidates never qualify, an explicit
 * target list wins next, with no test spell anything but the caster qualifies, and otherwise the
 * test spell decides.
 */
package com.belrenex.core.spell;

import java.util.List;

/** Whether a summon turret treats a mob as a target. */
public final class TurretRules {

    private TurretRules() {}

    public static boolean isTarget(
            Effect.SummonTurret turret, EntityRef candidate, EntityRef caster, Interpreter interpreter, CastWorld world
    ) {
        if (!candidate.isLiving()) {
            return false;
        }
        if (turret.targets() != null) {
            return turret.targets().contains(candidate);
        }
        if (turret.targetTest() == null) {
            return !candidate.equals(caster);
        }
        CastResult r = interpreter.run(turret.targetTest(), List.of(new Value.Entity(candidate)), world);
        // Only a successful run that leaves a true Bool on top counts; a failed run, an empty
        // stack or any other top value means no.
        return r.succeeded() && !r.stack().isEmpty()
                && r.stack().get(r.stack().size() - 1) instanceof Value.Bool b && b.value();
    }
}
