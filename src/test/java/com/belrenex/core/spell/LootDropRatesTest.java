/*
 * Checks LootDropRates.of, which turns loot-table JSON into an expected drop count per item id.
 * Hand-worked tables cover weights, chances, rolls, count functions, alternatives and referenced
 * tables.
 */
package com.belrenex.core.spell;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LootDropRatesTest {

    private static JsonObject json(String s) {
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    /** A table with one pool holding these entries (and optional extra pool fields). */
    private static Map<String, Double> pool(String extra, String entries) {
        // The resolver returns null for every id, so any referenced table here counts as missing.
        return LootDropRates.of(json("{'pools':[{" + extra + "'entries':[" + entries + "]}]}"), id -> null);
    }

    private static void assertRates(Map<String, Double> expected, Map<String, Double> actual) {
        assertEquals(expected.keySet(), actual.keySet());
        expected.forEach((k, v) -> assertEquals(v, actual.get(k), 1e-9, k));
    }

    @Test
    void weightsSplitARollAndAFailedChanceIsNotPassedOn() {
        // Weights 3 and a default 1 give 3/4 and 1/4, with or without the minecraft: prefix.
        // Below, a wins half the rolls but keeps them only at chance 0.5, giving 0.25, and b keeps
        // its 0.5.
        assertRates(Map.of("a", 0.75, "b", 0.25),
                pool("", "{'type':'item','name':'a','weight':3},{'type':'minecraft:item','name':'b'}"));
        assertRates(Map.of("a", 0.25, "b", 0.5), pool("",
                "{'type':'item','name':'a','conditions':[{'condition':'random_chance','chance':0.5}]},"
                        + "{'type':'item','name':'b'}"));
    }

    @Test
    void rollsAreAveragedAndScaledByThePoolChance() {
        // Rolls from 1 to 3 average 2, and the pool's 0.5 chance halves that to 1.
        assertRates(Map.of("a", 1.0), pool("'rolls':{'min':1,'max':3},'conditions':[{'condition':"
                + "'random_chance_with_enchanted_bonus','unenchanted_chance':0.5}],", "{'type':'item','name':'a'}"));
    }

    @Test
    void countFunctionsSetThenAdd() {
        // A binomial of 5 at 0.2 averages 1, and the added constant 2 makes 3.
        assertRates(Map.of("a", 3.0), pool("", "{'type':'item','name':'a','functions':["
                + "{'function':'set_count','count':{'type':'binomial','n':5,'p':0.2}},"
                + "{'function':'set_count','count':{'type':'constant','value':2},'add':true}]}"));
    }

    @Test
    void alternativesShareOneSlot() {
        // The alternatives entry takes half the rolls like c, and that half is split evenly
        // between a and b.
        assertRates(Map.of("a", 0.25, "b", 0.25, "c", 0.5), pool("",
                "{'type':'alternatives','children':[{'type':'item','name':'a'},{'type':'item','name':'b'}]},"
                        + "{'type':'item','name':'c'}"));
    }

    @Test
    void referencedTablesAreFollowedOnceAndMissingOnesAddNothing() {
        // The missing table still takes a third of the rolls while adding nothing, which is why x
        // is not a half.
        JsonObject t = json("{'pools':[{'entries':[{'type':'item','name':'x'},"
                + "{'type':'loot_table','value':'t'},{'type':'loot_table','value':'missing'}]}]}");
        // x: 1/3 directly, 1/9 through t; t inside t is already being walked
        assertRates(Map.of("x", 4.0 / 9), LootDropRates.of(t, id -> id.equals("t") ? t : null));
    }
}
