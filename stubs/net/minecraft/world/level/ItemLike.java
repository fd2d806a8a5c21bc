// Stand-in for the host's net.minecraft.world.level.ItemLike, written from this project's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items, blocks). */
public interface ItemLike {
    Item asItem();
}
