// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientHelper, written from this project's calls.
package mezz.jei.api.ingredients;

import mezz.jei.api.ingredients.subtypes.UidContext;
import net.minecraft.resources.Identifier;

/** Names, identifies and copies ingredients of one type. */
public interface IIngredientHelper<V> {
    IIngredientType<V> getIngredientType();

    String getDisplayName(V ingredient);

    Object getUid(V ingredient, UidContext context);

    Identifier getIdentifier(V ingredient);

    V copyIngredient(V ingredient);

    default String getErrorInfo(V ingredient) {
        return String.valueOf(ingredient);
    }
}
