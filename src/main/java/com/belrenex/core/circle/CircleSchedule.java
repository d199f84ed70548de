package com.belrenex.core.circle;

import java.util.HashMap;
import java.util.Map;

/**
 * Due-time bookkeeping for cast circles, keyed by whatever identifies a circle.
 */
public final class CircleSchedule {

    /**
     * A notBefore of Long.MIN_VALUE means no hold.
     */
    private record Entry(long lastRun, int timesFired, long notBefore) {
    }

    private final Map<Object, Entry> entries = new HashMap<>();

    /** True when the circle should run on a periodic tick now. {@code interval} is in ticks. */
    public boolean isDue(Object circle, long now, int interval) {
        Entry e = entries.get(circle);
        // A circle never seen before is due at once.
        return e == null || (now >= e.notBefore() && now - e.lastRun() >= interval);
    }

    public void recordRun(Object circle, long now) {
        Entry prev = entries.get(circle);
        // A run clears any hold.
        entries.put(circle, new Entry(now, prev == null ? 1 : prev.timesFired() + 1, Long.MIN_VALUE));
    }

    /**
     * Exclude the circle from {@link #isDue} until {@code tick}, counting the lockout as part of the interval rather
     * than something owed afterwards. Preserves the run count.
     */
    public void holdUntil(Object circle, long tick) {
        Entry prev = entries.get(circle);
        entries.put(circle, prev == null
            ? new Entry(Long.MIN_VALUE / 2, 0, tick)
            : new Entry(prev.lastRun(), prev.timesFired(), tick));
    }

    /** How many times the circle has run. */
    public int timesFired(Object circle) {
        Entry e = entries.get(circle);
        return e == null ? 0 : e.timesFired();
    }

    /** Drop entries for circles not run recently and not held, so the map does not grow without bound. */
    public void forgetOlderThan(long now, long maxAge) {
        // Held entries are kept until the hold has passed.
        entries.values().removeIf(e -> now - e.lastRun() > maxAge && now >= e.notBefore());
    }
}
