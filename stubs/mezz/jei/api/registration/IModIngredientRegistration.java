// Stand-in for JEI's mezz.jei.api.registration.IModIngredientRegistration, written from this project's calls.
package mezz.jei.api.registration;

import java.util.Collection;

import com.mojang.serialization.Codec;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;

public interface IModIngredientRegistration {
    <V> void register(IIngredientType<V> type, Collection<V> allIngredients, IIngredientHelper<V> helper,
                      IIngredientRenderer<V> renderer, Codec<V> codec);
}
