// Stand-in for the host's net.minecraft.world.item.crafting.display.RecipeDisplayEntry, written from this project's calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.world.item.crafting.Ingredient;

/** One recipe as the client's recipe book knows it. */
public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display, OptionalInt group,
        Optional<List<Ingredient>> craftingRequirements) {
}
