// Stand-in for DataFixerUpper (not the real library): builds and reads one data format (JSON, NBT).
package com.mojang.serialization;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);
    T createNumeric(Number value);
    T createBoolean(boolean value);
    T createList(List<T> values);
    T createMap(Map<String, T> values);

    default T createIntArray(int[] values) {
        return createList(Arrays.stream(values).mapToObj(this::createNumeric).toList());
    }

    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds {@code input} in another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        var map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> m = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> m.put(k, convertTo(out, v)));
            return out.createMap(m);
        }
        var list = getList(input);
        if (list.isSuccess()) return out.createList(list.getOrThrow().stream().map(v -> convertTo(out, v)).toList());
        var string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        var number = getNumberValue(input);
        // Anything that is none of these, such as a JSON null, makes getOrThrow throw;
        // DataFixerUpper's JsonOps turns a JSON null into the target format's empty value.
        return number.isSuccess() ? out.createNumeric(number.getOrThrow())
                : out.createBoolean(getBooleanValue(input).getOrThrow());
    }
}
