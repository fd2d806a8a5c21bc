// Stand-in for the host's net.minecraft.world.item.crafting.CraftingRecipe, written from this project's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** A crafting-table recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    default CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    /** What stays in the grid: each item's crafting remainder. */
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) {
                ItemStackTemplate remainder = stack.getItem().getCraftingRemainder((net.minecraft.world.item.ItemInstance) stack);
                out.set(i, remainder == null ? ItemStack.EMPTY : remainder.create());
            }
        }
        return out;
    }
}
