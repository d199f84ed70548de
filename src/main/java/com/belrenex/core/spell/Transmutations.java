package com.belrenex.core.spell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

/**
 * Resolves which mob an item transmutes into: an explicit entry in the
 * transmutations table if there is one, otherwise the mobs whose loot tables
 * drop the item, narrowed to those that drop it most often, then picked at
 * random.
 */
public final class Transmutations {

    /**
     * No table and no drops: every item has no candidates, and pick returns null.
     */
    public static final Transmutations NONE = new Transmutations(Map.of(), Map.of());

    /** Rates this far apart count as equal. */
    private static final double EPSILON = 1e-9;

    private final Map<String, String> table;
    /** mob id → (item id → chance per kill). */
    private final Map<String, Map<String, Double>> drops;
    /**
     * Item id → number of mobs dropping it at a positive rate. Filled once, in the constructor.
     */
    private final Map<String, Integer> droppers = new HashMap<>();

    public Transmutations(Map<String, String> table, Map<String, Map<String, Double>> drops) {
        this.table = Map.copyOf(table);
        this.drops = Map.copyOf(drops);
        // How many distinct mobs each item drops from.
        this.drops.values().forEach(d -> d.forEach((item, rate) -> {
            if (rate > 0) {
                droppers.merge(item, 1, Integer::sum);
            }
        }));
    }

    /**
     * One listed mob if the table has the item. Otherwise the sorted droppers, narrowed to those
     * without unique drops, then to the top rate. E.g. rates 0.5, 0.5 and 0.2 leave the two 0.5
     * mobs.
     */
    public List<String> candidates(String itemId) {
        String listed = table.get(itemId);
        if (listed != null) {
            return List.of(listed);
        }
        List<String> found = drops.keySet().stream()
                .filter(mob -> rate(mob, itemId) > 0)
                .sorted()
                .toList();
        // Zero or one dropper needs no narrowing.
        if (found.size() <= 1) {
            return found;
        }
        // Prefer mobs that have no drop of their own that no other mob has.
        List<String> plain = found.stream()
                .filter(mob -> !hasUniqueDrop(mob))
                .toList();
        // If every dropper has a unique drop, all of them stay in.
        if (!plain.isEmpty()) {
            found = plain;
        }
        double best = found.stream().mapToDouble(mob -> rate(mob, itemId)).max().orElse(0);
        return found.stream().filter(mob -> rate(mob, itemId) >= best - EPSILON).toList();
    }

    public String pick(String itemId, RandomGenerator random) {
        List<String> c = candidates(itemId);
        // Null when nothing drops the item.
        return c.isEmpty() ? null : c.get(random.nextInt(c.size()));
    }

    private double rate(String mob, String itemId) {
        return drops.getOrDefault(mob, Map.of()).getOrDefault(itemId, 0.0);
    }

    /** Drops something on its own, that nothing else drops. */
    private boolean hasUniqueDrop(String mob) {
        // Every positive-rate item was counted in the constructor, so the lookup always finds it.
        return drops.get(mob).entrySet().stream()
                .anyMatch(e -> e.getValue() > 0 && droppers.get(e.getKey()) == 1);
    }
}
