// Stand-in for the host's net.minecraft.core.component.DataComponentMap, written from this project's calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

/** A set of data components, one value per type. */
public interface DataComponentMap extends Iterable<TypedDataComponent<?>>, DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());

    /** Persistent components as a map of type id to value (transient ones are skipped). */
    Codec<DataComponentMap> CODEC = DataComponentPatch.CODEC.xmap(
            patch -> {
                Builder b = builder();
                // A removal key ("!id") read through the patch codec is silently dropped here. The
                // host's map codec reads every key as a plain component type id, so it rejects
                // such a key instead.
                patch.entrySet().forEach(e -> e.getValue().ifPresent(v -> b.setUnchecked(e.getKey(), v)));
                return b.build();
            },
            map -> {
                DataComponentPatch.Builder b = DataComponentPatch.builder();
                for (TypedDataComponent<?> c : map) {
                    b.setUnchecked(c.type(), c.value());
                }
                return b.build();
            });

    Set<DataComponentType<?>> keySet();

    static Builder builder() {
        return new Builder();
    }

    @Override
    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    @Override
    default Iterator<TypedDataComponent<?>> iterator() {
        return stream().iterator();
    }

    default Stream<TypedDataComponent<?>> stream() {
        return keySet().stream().map(t -> TypedDataComponent.of(t, get(t)));
    }

    /** Builds an immutable component map. */
    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            return setUnchecked(type, value);
        }

        Builder setUnchecked(DataComponentType<?> type, Object value) {
            if (value == null) {
                map.remove(type);
            } else {
                map.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) {
                map.put(c.type(), c.value());
            }
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(map);
        }
    }

    /** The plain immutable map the builder makes. */
    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return map.keySet();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple s && s.map.equals(map);
        }

        @Override
        public int hashCode() {
            return map.hashCode();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }
}
