// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration, written from this project's calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> recipeType, ItemStack... stations);
}
