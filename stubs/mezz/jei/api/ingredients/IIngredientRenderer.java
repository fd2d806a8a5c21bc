// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientRenderer, written from this project's calls.
package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

/** Draws an ingredient of one type and gives its tooltip. */
public interface IIngredientRenderer<T> {
    void render(GuiGraphicsExtractor gfx, T ingredient);

    List<Component> getTooltip(T ingredient, TooltipFlag tooltipFlag);
}
