// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder, written from this project's calls.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** One slot of a recipe layout, filled with the ingredients it cycles through. */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder add(ItemStack stack);

    IRecipeSlotBuilder add(Fluid fluid, long amount);

    <I> IRecipeSlotBuilder add(IIngredientType<I> type, I ingredient);

    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);
}
