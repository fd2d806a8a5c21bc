// Stand-in for the host's net.minecraft.core.component.DataComponentGetter, written from this project's calls.
package net.minecraft.core.component;

/** Reads data components by type. */
public interface DataComponentGetter {
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }
}
