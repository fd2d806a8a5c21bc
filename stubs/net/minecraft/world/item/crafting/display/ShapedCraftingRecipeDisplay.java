// Stand-in for the host's net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay, written from this project's calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;

/** A shaped grid: width x height slots, row by row. */
public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
