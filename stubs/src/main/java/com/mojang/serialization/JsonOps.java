// Stand-in for DataFixerUpper (not the real library): DynamicOps over gson's JSON tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }
    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject o = new JsonObject();
        values.forEach(o::add);
        return o;
    }

    @Override
    public DataResult<String> getStringValue(JsonElement in) {
        return in.isJsonPrimitive() && in.getAsJsonPrimitive().isString()
                ? DataResult.success(in.getAsString()) : DataResult.error(() -> "Not a string: " + in);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement in) {
        // DataFixerUpper's JsonOps also reads a JSON boolean as 1 or 0; this stub gives an error
        // for anything but a JSON number.
        return in.isJsonPrimitive() && in.getAsJsonPrimitive().isNumber()
                ? DataResult.success(in.getAsNumber()) : DataResult.error(() -> "Not a number: " + in);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement in) {
        if (in.isJsonPrimitive() && in.getAsJsonPrimitive().isBoolean()) return DataResult.success(in.getAsBoolean());
        return getNumberValue(in).map(n -> n.intValue() != 0);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement in) {
        return in.isJsonArray() ? DataResult.success(new ArrayList<>(in.getAsJsonArray().asList()))
                : DataResult.error(() -> "Not a list: " + in);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement in) {
        return in.isJsonObject() ? DataResult.success(in.getAsJsonObject().asMap())
                : DataResult.error(() -> "Not an object: " + in);
    }
}
