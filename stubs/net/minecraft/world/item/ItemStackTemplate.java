// Stand-in for the host's net.minecraft.world.item.ItemStackTemplate, written from this project's calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;

/** An immutable recipe for a stack: item, count and a components patch over the item's own. */
public record ItemStackTemplate(Item item, int count, DataComponentPatch components) implements ItemInstance {
    public ItemStackTemplate(Item item) {
        this(item, 1, DataComponentPatch.EMPTY);
    }

    public ItemStackTemplate(Item item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStackTemplate(Item item, DataComponentPatch components) {
        this(item, 1, components);
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        java.util.Optional<? extends T> change = components.get(type);
        if (change != null) {
            return change.orElse(null);
        }
        return item.components().get(type);
    }

    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}
