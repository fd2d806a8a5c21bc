// Stand-in for the host's net.minecraft.world.item.crafting.display.RecipeDisplay, written from this project's calls.
package net.minecraft.world.item.crafting.display;

/** How the recipe book draws a recipe: its result and crafting station. */
public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();
}
