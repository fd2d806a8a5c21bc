// Stand-in for JEI's mezz.jei.api.runtime.IIngredientManager, written from this project's calls.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;

/** The ingredients JEI lists, by type. */
public interface IIngredientManager {
    <V> Collection<V> getAllIngredients(IIngredientType<V> type);

    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
}
