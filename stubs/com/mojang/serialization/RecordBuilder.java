// Stand-in for the host's com.mojang.serialization.RecordBuilder, written from this project's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Collects the fields of a record being encoded, with any errors met on the way. */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E value, Codec<E> codec) {
        return add(key, codec.encodeStart(ops(), value));
    }

    /**
     * The lifecycle is ignored here. The library's builders record it and carry it into the built
     * result.
     */
    default RecordBuilder<T> setLifecycle(Lifecycle lifecycle) {
        return this;
    }

    /** The plain builder: keeps entries in order, then merges them into the prefix map. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private Supplier<String> error;

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            entries.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial().ifPresent(v -> entries.put(key, v));
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            if (key.hasResultOrPartial() && value.hasResultOrPartial()) {
                entries.put(key.resultOrPartial().orElse(null), value.resultOrPartial().orElse(null));
            }
            withErrorsFrom(key);
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> {
                Supplier<String> old = error;
                error = old == null ? e::message : DataResult.join(old, e::message);
            });
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged = ops.mergeToMap(prefix, entries);
            if (error == null) {
                return merged;
            }
            Supplier<String> msg = error;
            return merged.isSuccess() ? DataResult.error(msg, merged.getOrThrow())
                    : DataResult.<T>error(msg).flatMap(x -> merged);
        }
    }
}
