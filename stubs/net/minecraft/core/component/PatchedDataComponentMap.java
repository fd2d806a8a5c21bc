// Stand-in for the host's net.minecraft.core.component.PatchedDataComponentMap, written from this project's calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A prototype map (an item's defaults) plus changes; what an ItemStack carries. asPatch() gives
 * the changes against the prototype.
 */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this.prototype = prototype;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch changes) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.applyPatch(changes);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return prototype.get(type);
    }

    /** Sets the value (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (value == null) {
            return remove(type);
        }
        if (value.equals(prototype.get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    /** Removes the component; returns the previous value. */
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (prototype.has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyPatch(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : changes.entrySet()) {
            if (e.getValue().isPresent()) {
                set((DataComponentType) e.getKey(), e.getValue().get());
            } else {
                remove(e.getKey());
            }
        }
    }

    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) {
                b.setUnchecked(e.getKey(), e.getValue().get());
            } else {
                b.remove(e.getKey());
            }
        }
        return b.build();
    }

    public PatchedDataComponentMap copy() {
        PatchedDataComponentMap copy = new PatchedDataComponentMap(prototype);
        copy.patch.putAll(patch);
        return copy;
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) {
                keys.add(e.getKey());
            } else {
                keys.remove(e.getKey());
            }
        }
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatchedDataComponentMap p && p.prototype.equals(prototype) && p.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return prototype.hashCode() * 31 + patch.hashCode();
    }

    @Override
    public String toString() {
        return "{" + prototype + " + " + patch + "}";
    }
}
