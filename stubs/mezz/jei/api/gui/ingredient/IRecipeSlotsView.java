// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView, written from this project's calls.
package mezz.jei.api.gui.ingredient;

/** A read-only view of a recipe layout's slots (passed to IRecipeCategory.draw). */
public interface IRecipeSlotsView {
}
