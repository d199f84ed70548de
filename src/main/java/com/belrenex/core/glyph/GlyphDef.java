/*
 * Builds a glyph definition from one JSON object. The color name resolves through
 * ChalkColor.byName, and the strokes array of strings becomes a segment mask via GlyphGrid.parse.
 * The optional default_number and hidden keys fall back to 0.0 and false when absent.
 */
package com.belrenex.core.glyph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public record GlyphDef(String id, ChalkColor color, GlyphMask mask, double defaultNumber, boolean hidden) {

    public static GlyphDef fromJson(String id, JsonObject json) {
        // A bad color name or a bad stroke surfaces as IllegalArgumentException from byName or
        // parse.
        ChalkColor color = ChalkColor.byName(json.get("color").getAsString());
        JsonArray strokesJson = json.getAsJsonArray("strokes");
        String[] strokes = new String[strokesJson.size()];
        for (int i = 0; i < strokes.length; i++) strokes[i] = strokesJson.get(i).getAsString();
        return new GlyphDef(id, color, GlyphGrid.parse(strokes),
                getDouble(json, "default_number", 0.0), getBool(json, "hidden"));
    }

    private static double getDouble(JsonObject json, String key, double fallback) {
        JsonElement e = json.get(key);
        return e == null ? fallback : e.getAsDouble();
    }

    private static boolean getBool(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // An absent key and an explicit false both give false.
        return e != null && e.getAsBoolean();
    }
}
