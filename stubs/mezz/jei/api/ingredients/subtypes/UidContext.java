// Stand-in for JEI's mezz.jei.api.ingredients.subtypes.UidContext, written from this project's calls.
package mezz.jei.api.ingredients.subtypes;

/** What a unique id is asked for. */
public enum UidContext {
    Ingredient,
    Recipe
}
