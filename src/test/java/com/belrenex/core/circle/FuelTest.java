/*
 * Tests the split of gunpowder costs between plain fuel and slots, and the ring mode each chalk
 * colour sets.
 */
package com.belrenex.core.circle;

import com.belrenex.core.glyph.ChalkColor;
import com.belrenex.core.spell.CastResult;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FuelTest {

    @Test
    void spendTakesPlainFuelFirstThenTheEmptiestSlots() {
        // Cost 9: 3 comes from plain fuel, then 6 from slots, emptiest first, so all 4 of the
        // smaller slot and 2 of the larger.
        assertEquals(new Fuel.Draw(3, List.of(2, 4)), Fuel.spend(3, List.of(10, 4), 9));
        // A tie between equal slots drains the first one: 5, then 2.
        assertEquals(new Fuel.Draw(0, List.of(5, 2)), Fuel.spend(0, List.of(5, 5), 7));
    }

    @Test
    void spendThatCannotBeAffordedTakesNothing() {
        // 3 plain plus 2 in slots is 5, short of 6, so nothing is taken.
        assertNull(Fuel.spend(3, List.of(2), 6));
    }

    @Test
    void fizzleTakesAllPlainFuelAndChargesOnlyForTheShortfall() {
        // Plain fuel 10 covers the cost of 4, yet all of it is taken and the slot is untouched.
        assertEquals(new Fuel.Draw(10, List.of(0)), Fuel.fizzle(10, List.of(5), 4));
        // The shortfall is 8 but the slots hold only 4, so both are emptied.
        assertEquals(new Fuel.Draw(2, List.of(3, 1)), Fuel.fizzle(2, List.of(3, 1), 10));
    }

    @Test
    void chalkColourSetsTheRingModeAndATrapPaysOnlyForEffects() {
        assertEquals(RingMode.INSTANT, RingMode.forColor(ChalkColor.WHITE));
        assertEquals(RingMode.PERSISTENT, RingMode.forColor(ChalkColor.ORANGE));
        assertEquals(RingMode.TRAP, RingMode.forColor(ChalkColor.RED));
        assertNull(RingMode.forColor(ChalkColor.BLUE));
        // TRAP spends the third count, 2, while PERSISTENT spends 5.
        CastResult r = new CastResult(List.of(), 5, 5, 2, null, List.of());
        assertEquals(2, RingMode.TRAP.gunpowderToSpend(r));
        assertEquals(5, RingMode.PERSISTENT.gunpowderToSpend(r));
    }
}
