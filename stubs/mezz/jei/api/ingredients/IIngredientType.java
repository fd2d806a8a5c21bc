// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType, written from this project's calls.
package mezz.jei.api.ingredients;

/** A kind of ingredient JEI shows (item stacks, fluids, a mod's own kinds). */
@FunctionalInterface
public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
