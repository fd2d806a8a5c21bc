// Stand-in for the host's com.mojang.serialization.DynamicOps, written from this project's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A serialized form (JSON, NBT, ...): how to make and read its numbers, strings, lists and maps.
 * JsonOps.INSTANCE (gson) and net.minecraft.nbt.NbtOps.INSTANCE are the two the stand-in has.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Adds an entry to a map (an empty prefix starts a new map). */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** Adds an element to a list (an empty prefix starts a new list). */
    DataResult<T> mergeToList(T list, T value);

    T remove(T input, String key);

    default T emptyMap() {
        return createMap(Map.of());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default T createMap(Stream<Pair<T, T>> entries) {
        Map<T, T> map = new LinkedHashMap<>();
        entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
        return createMap(map);
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<T, T> map = new LinkedHashMap<>();
            entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> entries) {
        DataResult<T> result = DataResult.success(map);
        for (Map.Entry<T, T> e : entries.entrySet()) {
            result = result.flatMap(m -> mergeToMap(m, e.getKey(), e.getValue()));
        }
        // With no entries and an empty prefix, this returns emptyMap() (and mergeToList below
        // returns emptyList()). The library's DynamicOps defaults only fold the entries onto the
        // prefix, so there the empty prefix comes back unchanged.
        if (entries.isEmpty() && map.equals(empty())) {
            return DataResult.success(emptyMap());
        }
        return result;
    }

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> result = DataResult.success(list);
        for (T v : values) {
            result = result.flatMap(l -> mergeToList(l, v));
        }
        if (values.isEmpty() && list.equals(empty())) {
            return DataResult.success(emptyList());
        }
        return result;
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(m -> {
            T v = m.get(key);
            return v == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(v);
        });
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    /** Converts a value of this form into another form (e.g. JSON into NBT). */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // The library leaves convertTo to each ops class. This single default instead tries map,
        // list, string, number and then boolean, in that order. So a JSON boolean, which JsonOps
        // here reads as the number 1 or 0, goes out through createInt and never reaches
        // createBoolean.
        if (input == null || input.equals(empty())) {
            return out.empty();
        }
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            Map<U, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach(p -> converted.put(convertTo(out, p.getFirst()), convertTo(out, p.getSecond())));
            return out.createMap(converted);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess() && getStringValue(input).isError()) {
            List<U> converted = new ArrayList<>();
            list.getOrThrow().forEach(v -> converted.add(convertTo(out, v)));
            return out.createList(converted.stream());
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Integer i) {
                return out.createInt(i);
            } else if (n instanceof Long l) {
                return out.createLong(l);
            } else if (n instanceof Byte b) {
                return out.createByte(b);
            } else if (n instanceof Short s) {
                return out.createShort(s);
            } else if (n instanceof Float f) {
                return out.createFloat(f);
            } else if (n instanceof Double d) {
                return out.createDouble(d);
            }
            // Number types not matched above, such as gson's parsed numbers, are sorted by value
            // here: 3.0 gives createInt(3), 5e9 gives createLong, and 2.5 or 1e16 gives
            // createDouble.
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
                return out.createInt((int) d);
            } else if (d == Math.rint(d) && Math.abs(d) < 9.0E15) {
                return out.createLong(n.longValue());
            }
            return out.createDouble(d);
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) {
            return out.createBoolean(bool.getOrThrow());
        }
        return out.empty();
    }
}
