package com.sylenix.compat.jei.category;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Immutable view of a transport-crafting recipe for consumption by the JEI category.
 * The category only needs the inputs and output, so this record decouples the JEI
 * plugin from the recipe instance.
 *
 * <p>{@code grid} is a fixed 9-cell list.
 */
public record TransportCraftingEntry(
        List<Ingredient> grid,
        ItemStack output
) {
    /**
     * Any grid whose size is not 9 is rejected at construction, so consumers can index cells 0–8
     * without checks. A null grid throws on size().
     */
    public TransportCraftingEntry {
        if (grid.size() != 9) {
            throw new IllegalArgumentException("grid must have exactly 9 cells (got " + grid.size() + ")");
        }
    }
}
