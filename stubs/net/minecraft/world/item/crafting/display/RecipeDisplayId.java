// Stand-in for the host's net.minecraft.world.item.crafting.display.RecipeDisplayId, written from this project's calls.
package net.minecraft.world.item.crafting.display;

/** The network id of a recipe display entry. */
public record RecipeDisplayId(int index) {
}
