/*
 * Builds the server-side list of recipe summaries from the level's recipe manager, keeping only
 * crafting and cooking recipes, then appends the mod's own machine recipes. For each kept recipe,
 * the output is the first non-empty result among its displays, resolved with a context built from
 * the level. Its ingredients come from its placement info, collapsed to one entry per distinct
 * ingredient. Recipes whose output resolves to nothing are left out.
 */
package com.sylenix.notepad.recipe;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

public final class NotepadRecipeGatherer {

    private NotepadRecipeGatherer() {}

    public static List<NotepadRecipeSummary> gather(ServerLevel level) {
        List<NotepadRecipeSummary> out = new ArrayList<>();
        ContextMap ctx = SlotDisplayContext.fromLevel(level);
        RecipeManager mgr = level.getServer().getRecipeManager();

        for (RecipeHolder<?> holder : mgr.getRecipes()) {
            Recipe<?> recipe = holder.value();
            // Recipes that are neither crafting nor cooking recipes are skipped.
            if (!(recipe instanceof CraftingRecipe) && !(recipe instanceof AbstractCookingRecipe)) continue;

            ItemStack output = resolveOutput(recipe, ctx);
            if (output.isEmpty()) continue;
            out.add(new NotepadRecipeSummary(
                    holder.id().identifier(), output, slotsFromPlacement(recipe)));
        }
        // The mod's recipes go into the same list after the vanilla ones, so they always come
        // last.
        SylenixRecipeGatherer.appendTo(out);
        return out;
    }

    /**
     * Tries the displays in order and returns the first non-empty stack. A recipe with no
     * displays, or only empty results, gives EMPTY, which gather drops.
     */
    private static ItemStack resolveOutput(Recipe<?> recipe, ContextMap ctx) {
        for (RecipeDisplay display : recipe.display()) {
            ItemStack s = display.result().resolveForFirstStack(ctx);
            if (!s.isEmpty()) return s;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Collapses {@link Recipe#placementInfo()}'s slot-level data into one
     * {@link NotepadRecipeSummary.SlotInfo} per ingredient index, counting how
     * many grid slots that ingredient occupies. Impossible-to-place recipes
     * return an empty list.
     */
    static List<NotepadRecipeSummary.SlotInfo> slotsFromPlacement(Recipe<?> recipe) {
        PlacementInfo p = recipe.placementInfo();
        if (p.isImpossibleToPlace()) return List.of();

        List<Ingredient> ings = p.ingredients();
        IntList slotIdx = p.slotsToIngredientIndex();
        // counts has one cell per ingredient, and each grid slot adds one to the ingredient it
        // maps to. Example: slotsToIngredientIndex [0, 1, 0] gives counts [2, 1], so ingredient 0
        // is reported with count 2. Indexes out of range, such as -1, are not counted.
        int[] counts = new int[ings.size()];
        for (int i = 0; i < slotIdx.size(); i++) {
            int idx = slotIdx.getInt(i);
            if (idx >= 0 && idx < counts.length) counts[idx]++;
        }

        List<NotepadRecipeSummary.SlotInfo> slots = new ArrayList<>();
        // Ingredients with a count of 0 are left out, so the result can be shorter than the
        // ingredient list.
        for (int i = 0; i < ings.size(); i++) {
            if (counts[i] > 0) slots.add(new NotepadRecipeSummary.SlotInfo(ings.get(i), counts[i]));
        }
        return slots;
    }
}
