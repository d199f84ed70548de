/*
 * Runs small programs through TestWorld. One table checks the stack a successful run leaves and
 * another reaches each fizzle reason under tight limits. Single tests cover fizzle bookkeeping,
 * halt, starting values, default targets, time zones, fetching and transmutation.
 */
package com.belrenex.core.spell;

import com.belrenex.core.FizzleReason;
import com.belrenex.core.Vector3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class InterpreterTest {

    /**
     * Modulo keeps the dividend's sign, equals tolerates the float error in 0.1 + 0.2, and repeat
     * truncates 2.7 to two runs. Vector times vector is the dot product 32, vector divide is the
     * cross product, and for_each leaves only the 7 beneath its arguments.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
            "1 2 swap | 2 1",
            "1 2 3 rotate | 2 3 1",
            "1 2 over | 1 2 1",
            "1 duplicate | 1 1",
            "1 2 drop | 1",
            "1 2 add | 3",
            "1 2 3 make_vector 1 1 1 make_vector subtract | v(0 1 2)",
            "2 1 2 3 make_vector multiply | v(2 4 6)",
            "1 2 3 make_vector 4 5 6 make_vector multiply | 32",
            "1 0 0 make_vector 0 1 0 make_vector divide | v(0 0 1)",
            "7 2 divide | 3.5",
            "-7 3 modulo | -1",
            "2 10 power | 1024",
            "3 4 0 make_vector abs | 5",
            "-2.5 floor | -3",
            "1 2 3 make_vector split_vector | 1 2 3",
            "true false or | true",
            "true false and | false",
            "true not | false",
            "0.1 0.2 add 0.3 equals | true",
            "1 2 less | true",
            "1 2 greater | false",
            "false [ 1 ] [ 2 ] if | 2",
            "[ 1 ] 2.7 repeat | 1 1",
            "[ 5 ] run_spell | 5",
            "7 [ 1 ] living_in_circle for_each | 7",
            "entities_in_circle 10 all_hostile exclude | [cow item]",
            "living_in_circle 10 all_hostile intersection | [zombie]",
            "10 all_hostile entities_in_circle union | [zombie cow item]",
            "entities_in_circle count | 3",
            "living_in_circle [ is_hostile ] filter | [zombie]",
            "bound_position:POSITION:100~64~-40~overworld | v(100 64 -40)",
    })
    void programLeavesItsStack(String program, String stack) {
        // The world holds a zombie at x=1, a cow at x=2 and a non-living item, all inside the
        // circle.
        CastResult r = TestWorld.withMobs().run(program);
        assertNull(r.fizzle());
        assertEquals(stack, TestWorld.show(r.stack()));
    }

    /** Every fizzle a running program can reach (a turret shot's NOT_ALLOWED is in TurretRulesTest). */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
            "? | UNKNOWN_GLYPH",
            "mystery | UNKNOWN_GLYPH",
            "add | NOT_ENOUGH_ARGS",
            "1 true add | WRONG_TYPE",
            "1 0 divide | MATH_ERROR",
            "referenced_item | MISSING_BINDING",
            "bound_position:POSITION:100~64~overworld | MISSING_BINDING",
            "bound_position:POSITION:100~64~-40~the_nether | OUT_OF_RANGE",
            "40 0 0 make_vector break_block | OUT_OF_RANGE",
            "0 0 0 make_vector place_block:ITEM:stone | MISSING_MATERIAL",
            "transmute:ITEM:bone | NO_TRANSMUTATION",
            "gather_items | NO_CHEST",
            "banish_sentinel | NO_CASTER",
            "[ 1 drop ] 30 repeat | OP_LIMIT",
            "1 2 3 4 5 | STACK_LIMIT",
            "[ [ 1 ] run_spell ] run_spell | NESTING_LIMIT",
    })
    void programFizzles(String program, FizzleReason reason) {
        // A bare TestWorld has no caster, chests, materials or transmutations and a radius-3
        // overworld circle, which several rows rely on. A position binding with only three words
        // is MISSING_BINDING.
        TestWorld w = new TestWorld();
        // Five pushes overflow a stack capped at 4, and thirty runs of a two-op note are 60 ops.
        w.limits = new CastLimits(20, 4, 1, 32);
        CastResult r = w.run(program);
        assertFalse(r.succeeded());
        assertEquals(reason, r.fizzle().reason());
    }

    @Test
    void fizzleDropsEffectsButKeepsWhatWasSpent() {
        TestWorld w = new TestWorld();
        w.costs = new CostModel(new GlyphCosts(Map.of("summon_rain", new GlyphCosts.GlyphCost(2, Map.of()))), 1);
        // summon_rain's base 2 is charged before add fails, so cost and gunpowder stay 2 while the
        // rain effect and its effect gunpowder are dropped.
        CastResult r = w.run("summon_rain add");
        assertEquals(FizzleReason.NOT_ENOUGH_ARGS, r.fizzle().reason());
        assertEquals(List.of(), r.effects());
        assertEquals(2, r.cost());
        assertEquals(2, r.requiredGunpowder());
        assertEquals(0, r.requiredEffectGunpowder());
    }

    @Test
    void haltStopsFromInsideANoteAndKeepsEffects() {
        // halt inside the note ends the whole program: the 1 is never pushed, dispel_rain never
        // runs, and the earlier rain effect is kept.
        CastResult r = new TestWorld().run("summon_rain [ halt 1 ] run_spell dispel_rain");
        assertTrue(r.succeeded());
        assertEquals(List.of(new Effect.Weather(true)), r.effects());
        assertEquals(List.of(), r.stack());
    }

    @Test
    void tooManyInitialValuesFizzleAsAResult() {
        TestWorld w = new TestWorld();
        // Two starting values against a stack cap of 1 come back as a STACK_LIMIT result rather
        // than an exception.
        CastResult r = new Interpreter(GlyphActions.standard(), new CastLimits(20, 1, 1, 32), CostModel.FREE)
                .run(List.of(), List.of(new Value.Num(1), new Value.Num(2)), w);
        assertEquals(FizzleReason.STACK_LIMIT, r.fizzle().reason());
    }

    @Test
    void effectWithoutNamedTargetHitsLivingInCircleButCaster() {
        TestWorld w = TestWorld.withMobs();
        w.caster = new TestWorld.Mob("player", 0, false);
        w.inCircle.add(w.caster);
        // Untargeted damage hits the living zombie and cow but neither the item nor the caster;
        // pushing caster first aims it at the caster alone.
        assertEquals(List.of(new Effect.Damage(TestWorld.ZOMBIE, 4), new Effect.Damage(TestWorld.COW, 4)),
                w.run("4 damage").effects());
        assertEquals(List.of(new Effect.Damage(w.caster, 4)), w.run("caster 4 damage").effects());
    }

    @Test
    void timeZonesTakeOnlyTrailingNumbersAndClampThem() {
        TestWorld w = new TestWorld();
        assertEquals(List.of(new Effect.TimeZone(Vector3.ZERO, 6, 30, 4)), w.run("4 6 30 hasten_time").effects());
        // Only numbers on top are taken, so the boolean stays on the stack.
        CastResult r = w.run("true 500 freeze_time");
        assertEquals(List.of(new Effect.TimeZone(Vector3.ZERO, 8, 120, 0)), r.effects());
        assertEquals("true", TestWorld.show(r.stack()));
    }

    @Test
    void fetchTakesWhatTheChestsHoldUpToTheCount() {
        TestWorld w = new TestWorld();
        w.caster = TestWorld.COW;
        w.materials.put("stone", 2);
        // reserve hands out one stone per call, so a request for 5 stops at the 2 held.
        assertEquals(List.of(new Effect.FetchItem("stone", 2)), w.run("5 fetch_item:ITEM:stone").effects());
    }

    @Test
    void transmuteSkipsPlayersAndThoseAlreadyOfTheType() {
        TestWorld w = TestWorld.withMobs();
        w.inCircle.add(new TestWorld.Mob("player", new Vector3(0, 0, 2), true, false, true));
        w.transmutations.put("bone", "zombie");
        // Only the cow changes: the zombie already is one, and neither the player nor the
        // non-living item is included.
        assertEquals(List.of(new Effect.Transmute(List.of(TestWorld.COW), "zombie")),
                w.run("transmute:ITEM:bone").effects());
    }
}
