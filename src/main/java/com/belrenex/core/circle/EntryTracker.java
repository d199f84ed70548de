package com.belrenex.core.circle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks when each id arrived inside a ring, to tell who entered last.
 */
public final class EntryTracker {

    private final Map<String, Long> arrived = new HashMap<>();

    /** Forget whoever has left, and stamp anyone we haven't seen before. */
    public void update(List<String> inside, long now) {
        // Departures are dropped before new stamps are added, so an id that left and came back is
        // stamped anew.
        arrived.keySet().retainAll(inside);
        for (String id : inside) {
            arrived.putIfAbsent(id, now);
        }
    }

    /** The most recent arrival, ties taken by iteration order. Null when no one inside has been tracked. */
    public String lastEntered(List<String> inside) {
        String best = null;
        long bestTime = Long.MIN_VALUE;
        for (String id : inside) {
            Long t = arrived.get(id);
            // Strict > means the earlier id in inside wins a tie. Ids never passed to update are
            // ignored.
            if (t != null && t > bestTime) {
                best = id;
                bestTime = t;
            }
        }
        return best;
    }
}
