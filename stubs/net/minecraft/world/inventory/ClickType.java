// Stand-in for the host's net.minecraft.world.inventory.ClickType, written from this project's calls.
package net.minecraft.world.inventory;

/** How a slot was clicked. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
