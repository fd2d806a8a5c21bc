// Stand-in for the host's net.minecraft.core.component.TypedDataComponent, written from this project's calls.
package net.minecraft.core.component;

/** One component: its type and value. */
public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @SuppressWarnings("unchecked")
    static <T> TypedDataComponent<T> of(DataComponentType<T> type, Object value) {
        return new TypedDataComponent<>(type, (T) value);
    }

    @Override
    public String toString() {
        return type + "=>" + value;
    }
}
