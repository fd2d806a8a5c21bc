package com.sylenix.notepad.client.dialog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Finds crafting recipes whose output matches a given {@link Ingredient}
 * among those in the local player's recipe book.
 *
 * <p>Reads from the local player's {@link ClientRecipeBook#getCollections()} —
 * the same set of recipes the vanilla recipe book shows. We do <em>not</em>
 * require that the player <em>has</em> all the ingredients.
 *
 * <p>Only {@link ShapedCraftingRecipeDisplay} and
 * {@link ShapelessCraftingRecipeDisplay} are checked.
 */
public final class IngredientRecipeLookup {

    private IngredientRecipeLookup() {}

    /**
     * @param ingredient the ingredient to match. A recipe
     *     "produces" it iff its output stack passes {@link Ingredient#test}.
     * @return all matching recipe displays, in recipe-book order.
     *     Empty list if there is no client player or level, or if no
     *     recipes qualify.
     */
    public static List<RecipeDisplayEntry> findRecipesProducing(Ingredient ingredient) {
        Minecraft mc = Minecraft.getInstance();
        // Returns an empty list when there is no client player or level.
        if (mc.player == null || mc.level == null) return List.of();
        ClientRecipeBook book = mc.player.getRecipeBook();
        // Slot displays are resolved against the current level's context.
        ContextMap ctx = SlotDisplayContext.fromLevel(mc.level);
        List<RecipeDisplayEntry> matches = new ArrayList<>();
        for (RecipeCollection collection : book.getCollections()) {
            for (RecipeDisplayEntry entry : collection.getRecipes()) {
                RecipeDisplay display = entry.display();
                // Every display type other than shaped or shapeless crafting is skipped.
                if (!(display instanceof ShapedCraftingRecipeDisplay)
                        && !(display instanceof ShapelessCraftingRecipeDisplay)) continue;
                // Only the first stack the result display resolves to is tested, and an empty
                // result never matches.
                ItemStack output = display.result().resolveForFirstStack(ctx);
                if (output.isEmpty()) continue;
                if (ingredient.test(output)) {
                    matches.add(entry);
                }
            }
        }
        return matches;
    }
}
