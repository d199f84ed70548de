/*
 * Tests TurretRules.isTarget and the summon_turret glyph in a TestWorld of mobs, free to cast
 * unless a test sets a cost model. The helper builds a turret around a test spell and an explicit
 * target list, either of which may be null, and asks whether one candidate is a target.
 */
package com.belrenex.core.spell;

import com.belrenex.core.FizzleReason;
import com.belrenex.core.Vector3;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.belrenex.core.spell.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

class TurretRulesTest {

    private final TestWorld world = TestWorld.withMobs();
    private final Mob caster = new Mob("player", 0, false);
    private final Interpreter interpreter = new Interpreter(GlyphActions.standard(), CastLimits.DEFAULT, CostModel.FREE);

    /**
     * Only the test spell and the target list vary; every other turret field is fixed.
     */
    private boolean isTarget(List<Op> test, List<EntityRef> targets, EntityRef candidate) {
        Effect.SummonTurret t = new Effect.SummonTurret(Vector3.ZERO, List.of(), test, targets, 8, 30, 10);
        return TurretRules.isTarget(t, candidate, caster, interpreter, world);
    }

    @Test
    void explicitTargetsOverrideTheCasterCheckButNeverTheLivingOne() {
        // Listing the caster makes it a target despite the caster exclusion; the unlisted COW is
        // refused, and the listed ITEM is still refused because the living check stays.
        assertTrue(isTarget(null, List.of(caster, ITEM), caster));
        assertFalse(isTarget(null, List.of(caster, ITEM), COW));
        assertFalse(isTarget(null, List.of(caster, ITEM), ITEM));
    }

    @Test
    void withoutTestEveryoneButTheCasterIsATarget() {
        assertTrue(isTarget(null, null, COW));
        assertFalse(isTarget(null, null, caster));
    }

    @Test
    void testSpellMustSucceedLeavingTrueOnTop() {
        // A test spell that fails or does not leave true on top rejects the candidate, as add and
        // drop 1 do here.
        assertTrue(isTarget(ops("is_hostile"), null, ZOMBIE));
        assertFalse(isTarget(ops("is_hostile"), null, COW));
        assertFalse(isTarget(ops("add"), null, ZOMBIE));
        assertFalse(isTarget(ops("drop 1"), null, ZOMBIE));
    }

    @Test
    void summonReadsRangeSecondsTestAndLockAndBillsEveryShot() {
        // Only damage is priced, so the 10 gunpowder required comes from the shot spell's damage.
        world.costs = new CostModel(GlyphCostsTest.costs("{'glyphs':{'damage':{'base':1}}}"), 1);
        CastResult r = world.run("[ 1 damage ] [ is_hostile ] 12 31 summon_turret");
        assertEquals(List.of(new Effect.SummonTurret(Vector3.ZERO, ops("1 damage"), ops("is_hostile"), null,
                12, 31, 10)), r.effects());
        assertEquals(10, r.requiredEffectGunpowder());
        // a lone number is the range, clamped to the reach (radius 3 + max range 32)
        Effect.SummonTurret lone = (Effect.SummonTurret) world.run("[ 1 ] 50 summon_turret").effects().get(0);
        assertEquals(35, lone.range());
        assertEquals(30, lone.seconds());
        // A list from living_in_circle in place of a number becomes the lock list.
        Effect.SummonTurret locked = (Effect.SummonTurret) world.run("[ 1 ] living_in_circle summon_turret")
                .effects().get(0);
        assertEquals(List.of(ZOMBIE, COW), locked.targets());
    }

    @Test
    void aTurretShotCannotSummonTurrets() {
        // Summoning from a turret's shot is refused and the test and range stay on the stack.
        world.turretShot = true;
        CastResult r = world.run("[ 1 ] 12 summon_turret");
        assertEquals(FizzleReason.NOT_ALLOWED, r.fizzle().reason());
        assertEquals("Spell 12", show(r.stack()));
    }

    @Test
    void shotsAreWholeAndAtLeastOne() {
        CastLimits.Turret t = new CastLimits.Turret(3, 30, 300);
        assertEquals(3, t.shots(10));
        // Even a short turret gets one shot, never zero.
        assertEquals(1, t.shots(1));
    }
}
