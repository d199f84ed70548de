/*
 * Checks GlyphCosts.fromJson and each priced value's formula, and that a bad file is rejected with
 * the offending glyph named. Also covers Price measuring positions, CostModel's gunpowder
 * rounding, SpellCost.estimate on ops, and the cost a cast reports.
 */
package com.belrenex.core.spell;

import com.belrenex.core.Vector3;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class GlyphCostsTest {

    static GlyphCosts costs(String json) {
        return GlyphCosts.fromJson(JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject());
    }

    @Test
    void readsBasesValuesAndCurves() {
        // Keys starting with an underscore are skipped at both levels, so only blink is read.
        GlyphCosts c = costs("{'_note':'x','glyphs':{'_skip':{},'blink':{'base':1,'values':{"
                + "'distance':{'base':0.5,'free_up_to':5,'per':2,'curve':'Power','power':2},"
                + "'entity':{'base':4,'per_target':1,'distance_from':'TARGET'}}}}}");
        assertEquals(Set.of("blink"), c.ids());
        GlyphCosts.GlyphCost blink = c.of("blink");
        assertEquals(1, blink.base());
        // |-8| is 3 over the free 5: 0.5 + 2 * 3^2
        assertEquals(18.5, blink.value("distance").amountCost(-8));
        // 3 is within the free 5, so only the 0.5 base is charged.
        assertEquals(0.5, blink.value("distance").amountCost(3));
        // With the flag true the base 4 is added to 1 per target × 3, giving 7; with it false only
        // the 3 remains.
        assertEquals(7, blink.value("entity").entityCost(true, 3));
        assertEquals(3, blink.value("entity").entityCost(false, 3));
        assertEquals(GlyphCosts.DistanceFrom.TARGET, blink.value("entity").from());
        // An undeclared value and an unlisted glyph both cost nothing, and an empty file gives the
        // shared NONE instance itself.
        assertEquals(0, blink.value("missing").amountCost(100));
        assertEquals(0, c.of("heal").base());
        assertSame(GlyphCosts.NONE, costs("{}"));
    }

    @ParameterizedTest
    @ValueSource(strings = {
            "{'base':-1}",
            "{'values':{'amount':{'per_targt':1}}}",
            "{'values':{'amount':{'power':2}}}",
            "{'values':{'amount':{'curve':'power'}}}",
            "{'values':{'amount':{'curve':'cubic'}}}",
            "{'values':{'amount':{'distance_from':'caster'}}}",
    })
    void badBalanceFileIsRejectedWhole(String bad) {
        // The bad entries are a negative base, a misspelt key, an exponent without a power curve,
        // a power curve without its exponent, an unknown curve and an unknown distance origin. The
        // valid heal entry does not save the file, and the message starts with the bad glyph's id.
        var e = assertThrows(IllegalArgumentException.class,
                () -> costs("{'glyphs':{'heal':{'base':1},'bad':" + bad + "}}"));
        assertTrue(e.getMessage().startsWith("bad"), e.getMessage());
    }

    @Test
    void positionPriceMeasuresFromFurthestMoverOrElseTheCircle() {
        GlyphCosts.GlyphCost cost = costs("{'glyphs':{'teleport':{'values':{"
                + "'destination':{'per':1,'distance_from':'target'}}}}}").of("teleport");
        Map<String, GlyphCosts.ValueKind> declared = Map.of("destination", GlyphCosts.ValueKind.POSITION);
        TestWorld w = new TestWorld();
        Vector3 to = new Vector3(10, 0, 0);
        // From (10,0,0) the zombie at x=1 is 9 away and the cow at x=2 is 8, so the furthest mover
        // gives 9. With no movers, the test circle's edge at radius 3 is 7 away.
        assertEquals(9, new Price("teleport", cost, declared, w)
                .position("destination", to, List.of(TestWorld.ZOMBIE, TestWorld.COW)).total());
        assertEquals(7, new Price("teleport", cost, declared, w).position("destination", to).total());
        // the kind must match the declared one, not only the name
        assertThrows(IllegalStateException.class,
                () -> new Price("teleport", cost, declared, w).number("destination", 1));
    }

    @Test
    void gunpowderIsTheCeilingAboveTheFloor() {
        CostModel m = new CostModel(GlyphCosts.NONE, 1);
        // The tiny excess over 3 is ignored while 3.1 rounds up to 4, and zero still needs one.
        assertEquals(3, m.requiredGunpowder(3.0000000001));
        assertEquals(4, m.requiredGunpowder(3.1));
        assertEquals(1, m.requiredGunpowder(0));
    }

    @Test
    void estimatePricesALiteralOnlyForTheGlyphRightAfterIt() {
        CostModel m = new CostModel(costs("{'glyphs':{"
                + "'damage':{'base':1,'values':{'amount':{'per':1},'entity':{'base':2}}},"
                + "'hasten_time':{'values':{'speed':{'per':1},'radius':{'base':0.5,'per':1}}}}}"), 1);
        // 5 damage = 1+5+2; 7 drop damage = 0 + (1+0+2); [2 damage] = 5; 3 hasten_time prices only speed = 3.5
        assertEquals(19.5, SpellCost.estimate(TestWorld.ops("5 damage 7 drop damage [ 2 damage ] 3 hasten_time"),
                m, GlyphActions.standard()));
    }

    @Test
    void castChargesBasesAfterTheHandlerAndCountsOnlyDoneWorkAsEffectCost() {
        TestWorld w = TestWorld.withMobs();
        w.costs = new CostModel(costs("{'glyphs':{'caster':{'base':1.5},'add':{'base':5},"
                + "'all_hostile':{'values':{'radius':{'per':0.1}}},'summon_rain':{'base':2}}}"), 1);
        // caster's 1.5, the radius 10 × 0.1 = 1 and summon_rain's 2 sum to 4.5, so 5 gunpowder is
        // needed, and only summon_rain's 2 counts as effect cost. In caster add, add fails, so its
        // base 5 is never charged.
        CastResult r = w.run("caster drop 10 all_hostile drop summon_rain");
        assertEquals(4.5, r.cost(), 1e-9);
        assertEquals(5, r.requiredGunpowder());
        assertEquals(2, r.requiredEffectGunpowder());
        assertEquals(1.5, w.run("caster add").cost());
    }
}
