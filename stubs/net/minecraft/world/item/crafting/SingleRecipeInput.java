// Stand-in for the host's net.minecraft.world.item.crafting.SingleRecipeInput, written from this project's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** One stack as a recipe input (furnaces, stonecutters). */
public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("No item for index " + index);
        }
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
