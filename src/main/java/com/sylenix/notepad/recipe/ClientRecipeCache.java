/*
 * Holds one process-wide snapshot of recipe summaries in a static volatile field and answers
 * lookups against it. set swaps in a whole new unmodifiable list and clear swaps in an empty one.
 * The two finders scan whichever snapshot is current, so a reader sees either the old list or the
 * new one, never a half-built one.
 */
package com.sylenix.notepad.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class ClientRecipeCache {

    private ClientRecipeCache() {}

    private static volatile List<NotepadRecipeSummary> recipes = List.of();

    public static void set(List<NotepadRecipeSummary> incoming) {
        // List.copyOf builds an unmodifiable list and throws on a null list or null element, so
        // later changes to incoming are not seen here.
        recipes = List.copyOf(incoming);
    }

    public static List<NotepadRecipeSummary> getAll() {
        return recipes;
    }

    public static boolean isEmpty() {
        return recipes.isEmpty();
    }

    public static void clear() {
        recipes = List.of();
    }

    /**
     * Compares item and components but not count, so stacks of 1 and of 64 of the same item find
     * the same recipes. An empty stack returns no hits.
     */
    public static List<NotepadRecipeSummary> findByOutput(ItemStack stack) {
        if (stack.isEmpty()) return List.of();
        List<NotepadRecipeSummary> hits = new ArrayList<>();
        for (NotepadRecipeSummary r : recipes) {
            if (ItemStack.isSameItemSameComponents(r.output(), stack)) {
                hits.add(r);
            }
        }
        return hits;
    }

    /**
     * Asks the ingredient whether each recipe's output would satisfy it and returns every recipe
     * that passes, in snapshot order.
     */
    public static List<NotepadRecipeSummary> findProducing(Ingredient ingredient) {
        List<NotepadRecipeSummary> hits = new ArrayList<>();
        for (NotepadRecipeSummary r : recipes) {
            if (ingredient.test(r.output())) hits.add(r);
        }
        return hits;
    }
}
