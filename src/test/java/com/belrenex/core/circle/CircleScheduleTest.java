/*
 * Tests CircleSchedule's run timing, holds, firing counts and pruning, and EntryTracker's choice
 * of the latest arrival. An id that has never run is due at once, and after a run it is due again
 * once the interval has passed. A hold delays that due time until it ends, and the next run clears
 * it.
 */
package com.belrenex.core.circle;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CircleScheduleTest {

    private final CircleSchedule s = new CircleSchedule();

    @Test
    void circleIsDueAtOnceThenEveryInterval() {
        // An id that has never run is due immediately.
        assertTrue(s.isDue("c", 0, 20));
        s.recordRun("c", 0);
        // 19 ticks after the run is short of the 20-tick interval.
        assertFalse(s.isDue("c", 19, 20));
        assertTrue(s.isDue("c", 20, 20));
        s.recordRun("c", 20);
        assertEquals(2, s.timesFired("c"));
    }

    @Test
    void holdCountsAsPartOfTheIntervalAndARunClearsIt() {
        s.holdUntil("new", 50);
        // A hold also delays an id that has never run.
        assertFalse(s.isDue("new", 49, 20));
        assertTrue(s.isDue("new", 50, 20));
        s.recordRun("c", 0);
        s.holdUntil("c", 30);
        // Tick 25 is past 0 + 20, but the hold to 30 still wins.
        assertFalse(s.isDue("c", 25, 20));
        assertTrue(s.isDue("c", 30, 20));
        // Holding does not count as a firing.
        assertEquals(1, s.timesFired("c"));
        s.recordRun("c", 30);
        // The run clears the hold, so the next due tick is 30 + 20 = 50.
        assertTrue(s.isDue("c", 50, 20));
    }

    @Test
    void forgettingDropsOldEntriesButKeepsHeldOnes() {
        s.recordRun("old", 0);
        s.recordRun("held", 0);
        s.holdUntil("held", 500);
        s.recordRun("recent", 90);
        // At tick 100 with age 50, "old" (run at 0) is dropped, "held" stays because its hold runs
        // to 500, and "recent" (run at 90) is kept.
        s.forgetOlderThan(100, 50);
        assertEquals(List.of(0, 1, 1), List.of(s.timesFired("old"), s.timesFired("held"), s.timesFired("recent")));
    }

    @Test
    void lastEnteredIsTheLatestArrivalStillInside() {
        // The tracker stamps each id with the tick it entered.
        EntryTracker t = new EntryTracker();
        t.update(List.of("a", "b"), 1);
        t.update(List.of("a", "b", "c"), 2);
        // c arrived at tick 2, later than a and b.
        assertEquals("c", t.lastEntered(List.of("a", "b", "c")));
        // a tie goes to the earlier id; an id never tracked is ignored
        assertEquals("a", t.lastEntered(List.of("a", "b", "x")));
        // leaving and coming back stamps the id anew
        t.update(List.of("b", "c"), 3);
        t.update(List.of("a", "b", "c"), 4);
        // a re-entered at tick 4, so it beats c from tick 2.
        assertEquals("a", t.lastEntered(List.of("c", "a")));
        assertNull(t.lastEntered(List.of("x")));
    }
}
