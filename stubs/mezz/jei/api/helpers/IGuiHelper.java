// Stand-in for JEI's mezz.jei.api.helpers.IGuiHelper, written from this project's calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

/** Builds drawables for recipe categories. */
public interface IGuiHelper {
    IDrawable createDrawableItemStack(ItemStack stack);
}
