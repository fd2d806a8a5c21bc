// Stand-in for the host's net.minecraft.util.context.ContextMap, written from this project's calls.
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A map of typed context values (e.g. the level a recipe display is resolved in). */
public final class ContextMap {
    public static final ContextMap EMPTY = new ContextMap(Map.of());

    private final Map<ContextKey<?>, Object> params;

    ContextMap(Map<ContextKey<?>, Object> params) {
        this.params = params;
    }

    public boolean has(ContextKey<?> key) {
        return params.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptional(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public <T> T getOrThrow(ContextKey<T> key) {
        T value = getOptional(key);
        if (value == null) {
            throw new NoSuchElementException(key.name().toString());
        }
        return value;
    }

    public <T> T getOrDefault(ContextKey<T> key, T fallback) {
        T value = getOptional(key);
        return value != null ? value : fallback;
    }

    /** Builds a context map. */
    public static final class Builder {
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
            return this;
        }

        public ContextMap create() {
            return new ContextMap(Map.copyOf(params));
        }

        /**
         * Ignores the key set: Minecraft's create(ContextKeySet) throws when a required key is
         * missing or a key outside the allowed set is present.
         */
        public ContextMap create(ContextKeySet keySet) {
            return create();
        }
    }
}
