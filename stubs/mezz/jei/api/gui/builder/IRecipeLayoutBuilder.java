// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeLayoutBuilder, written from this project's calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

/** Where a recipe category lays out the slots of one recipe. */
public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
