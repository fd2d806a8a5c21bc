// Stand-in for the host's net.minecraft.core.component.DataComponentHolder, written from this project's calls.
package net.minecraft.core.component;

/** Something carrying a component map (an ItemStack); reads go through getComponents(). */
public interface DataComponentHolder extends DataComponentGetter {
    DataComponentMap getComponents();

    @Override
    default <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    @Override
    default boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }
}
