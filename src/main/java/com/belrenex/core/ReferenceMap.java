package com.belrenex.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Item-to-block references, filled from JSON objects.
 */
public final class ReferenceMap {

    private final Map<String, String> itemToBlocks = new HashMap<>();

    /**
     * A later entry for the same item replaces an earlier one. Each value must be a JSON primitive
     * to read as a string.
     */
    public void addJson(JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            itemToBlocks.put(e.getKey(), e.getValue().getAsString());
        }
    }

    /** The block an item references, or the given block if it references none. Stops at one hop. */
    public String blockTarget(String itemId, String blockId) {
        // The mapped block is never looked up again, so chains are not followed.
        String mapped = itemToBlocks.get(itemId);
        return mapped != null ? mapped : blockId;
    }
}
