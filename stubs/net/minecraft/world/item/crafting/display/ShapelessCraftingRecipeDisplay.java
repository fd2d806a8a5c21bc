// Stand-in for the host's net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay, written from this project's calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;

/** A shapeless recipe: its ingredients in any order. */
public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
