package com.belrenex.core.spell;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The expected number of each item a loot table drops, computed from its JSON alone.
 *
 * <p>A table that names another is fetched through the lookup it is handed. A roll is a
 * distribution over item counts, not a count, so each drop comes out as an expected number.
 */
public final class LootDropRates {

    /** How deep tables that reference other tables are followed. */
    private static final int MAX_DEPTH = 8;

    private LootDropRates() {}

    public static Map<String, Double> of(JsonObject table, Function<String, JsonObject> lookup) {
        Map<String, Double> out = new HashMap<>();
        addTable(table, 1, lookup, new HashSet<>(), out);
        return out;
    }

    private record Candidate(JsonObject entry, double weight, double share, double chance) {}

    private static void addTable(JsonObject table, double scale,
                                 Function<String, JsonObject> lookup, Set<String> visiting,
                                 Map<String, Double> out) {
        // Only tables reached by id are put in visiting, so inline tables don't count toward this
        // depth.
        if (visiting.size() > MAX_DEPTH) return;
        JsonArray pools = array(table, "pools");
        if (pools == null) return;

        for (JsonElement p : pools) {
            if (!(p instanceof JsonObject pool)) continue;

            // How often this pool pays out is the rolls times the chance it is rolled at all
            // (a 70% chance of a roll is the same as 0.7 rolls, on average).
            double perPool = scale * average(pool.get("rolls"), 1)
                    * chance(array(pool, "conditions"));
            JsonArray entries = array(pool, "entries");
            if (perPool <= 0 || entries == null) continue;

            // First work out everything each roll could actually hand over, and only then turn
            // weights into shares, so the shares of a pool add up to one.
            List<Candidate> candidates = new ArrayList<>();
            expand(entries, 1, 1, candidates);
            // Two candidates with weights 3 and 1 get 0.75 and 0.25 of perPool. Each chance is
            // applied after that, so a candidate that fails does not pass its share to the others.
            double total = candidates.stream().mapToDouble(c -> c.weight() * c.share()).sum();
            if (total <= 0) continue;

            for (Candidate c : candidates) {
                drop(c.entry(), perPool * c.weight() * c.share() / total * c.chance(),
                        lookup, visiting, out);
            }
        }
    }

    private static void expand(JsonArray entries, double share, double chance, List<Candidate> out) {
        for (JsonElement e : entries) {
            if (!(e instanceof JsonObject entry)) continue;

            double c = chance * chance(array(entry, "conditions"));
            JsonArray children = array(entry, "children");
            switch (type(entry, "type")) {
                // Every child of these is a candidate at the parent's share.
                case "group", "sequence" -> {
                    if (children != null) expand(children, share, c, out);
                }
                // The share is split evenly among the children. A child that fails its own
                // conditions does not hand its part to a sibling.
                case "alternatives" -> {
                    if (children != null && !children.isEmpty()) {
                        // With two children, each child gets half the share, and its weight still
                        // scales it against the other candidates.
                        expand(children, share / children.size(), c, out);
                    }
                }
                default -> out.add(new Candidate(
                        entry, Math.max(0, number(entry.get("weight"), 1)), share, c));
            }
        }
    }

    /** Adds what one entry drops at the given amount. A referenced table that can't be found,
     *  or is already being walked, adds nothing. */
    private static void drop(JsonObject entry, double amount,
                             Function<String, JsonObject> lookup, Set<String> visiting,
                             Map<String, Double> out) {
        if (amount <= 0) return;
        switch (type(entry, "type")) {
            case "item" -> {
                String name = string(entry, "name");
                double count = count(array(entry, "functions"));
                // An item with no name, or a count of zero or less, adds nothing.
                if (name != null && count > 0) out.merge(name, amount * count, Double::sum);
            }
            case "loot_table" -> {
                JsonElement value = entry.get("value");
                if (value instanceof JsonObject inline) {
                    addTable(inline, amount, lookup, visiting, out);
                } else if (value != null && value.isJsonPrimitive()) {
                    String id = value.getAsString();
                    JsonObject referenced = visiting.contains(id) ? null : lookup.apply(id);
                    if (referenced == null) return;
                    // Marked while it is walked, so a table that reaches itself stops there.
                    visiting.add(id);
                    addTable(referenced, amount, lookup, visiting, out);
                    // The id is removed again afterwards, so a table reached through two separate
                    // branches counts once for each.
                    visiting.remove(id);
                }
            }
            default -> {}
        }
    }

    /**
     * The count after the set_count functions, applied in order. A missing count reads as one.
     */
    private static double count(JsonArray functions) {
        double count = 1;
        if (functions == null) return count;
        for (JsonElement f : functions) {
            if (!(f instanceof JsonObject fn) || !type(fn, "function").equals("set_count")) continue;
            double n = average(fn.get("count"), 1);
            // With add true the count is added to the running count, otherwise it replaces it.
            // Setting 2 and then adding 1 gives 3.
            count = fn.get("add") != null && fn.get("add").isJsonPrimitive()
                    && fn.get("add").getAsBoolean() ? count + n : n;
        }
        return Math.max(0, count);
    }

    /**
     * The share of rolls a set of conditions lets through. Only random chances are read; any
     * other condition is taken as passing, and an enchanted bonus is read without its bonus.
     */
    private static double chance(JsonArray conditions) {
        double p = 1;
        if (conditions == null) return p;
        for (JsonElement c : conditions) {
            if (!(c instanceof JsonObject condition)) continue;
            p *= switch (type(condition, "condition")) {
                // The chance is clamped to 0..1, so a bad value can't raise or negate the rate.
                case "random_chance" -> clamp(average(condition.get("chance"), 1));
                case "random_chance_with_enchanted_bonus" ->
                        clamp(average(condition.get("unenchanted_chance"), 1));
                default -> 1;
            };
        }
        return p;
    }

    /** The average of a number provider, or the fallback when there isn't one to average. A fixed
     *  number is itself, a uniform range is the middle of it, a binomial is n*p. */
    private static double average(JsonElement provider, double fallback) {
        if (provider == null) return fallback;
        if (provider.isJsonPrimitive()) return number(provider, fallback);
        if (!(provider instanceof JsonObject o)) return fallback;

        String type = type(o, "type");
        // A range with no type at all is taken as uniform.
        if (type.isEmpty() && o.has("min") && o.has("max")) type = "uniform";
        return switch (type) {
            case "constant" -> number(o.get("value"), fallback);
            case "uniform" -> (average(o.get("min"), 0) + average(o.get("max"), 0)) / 2;
            // With n of 5 and p of 0.2, the average is 1.
            case "binomial" -> average(o.get("n"), 0) * average(o.get("p"), 0);
            default -> fallback;
        };
    }

    private static double clamp(double p) {
        return Math.min(1, Math.max(0, p));
    }

    private static double number(JsonElement e, double fallback) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                ? e.getAsDouble() : fallback;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.get(key) instanceof JsonArray a ? a : null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String type(JsonObject o, String key) {
        String s = string(o, key);
        if (s == null) return "";
        // The namespace prefix is dropped, so prefixed and bare names match the same case.
        return s.startsWith("minecraft:") ? s.substring("minecraft:".length()) : s;
    }
}
