// Stand-in for the host's net.minecraft.world.item.ItemInstance, written from this project's calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentGetter;

/** Something that reads like an item stack: an item, a count and components. */
public interface ItemInstance extends DataComponentGetter {
    Item getItem();

    int getCount();

    default boolean is(Item item) {
        return getItem() == item;
    }
}
