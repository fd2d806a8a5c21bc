// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole, written from this project's calls.
package mezz.jei.api.recipe;

/** What a slot's ingredient is to the recipe. */
public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
