// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup, written from this project's calls.
package mezz.jei.api.recipe;

/** The ingredients the player is looking up (none here). */
public interface IFocusGroup {
    default boolean isEmpty() {
        return true;
    }
}
