package com.sylenix.compat.jei.wrapper;

import com.sylenix.gas.Gas;
import com.sylenix.gas.GasStack;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

/**
 * JEI renderer for {@link GasStack} — simple colored-square render + volume tooltip.
 */
public class GasIngredientRenderer implements IIngredientRenderer<GasStack> {

    @Override
    public void render(GuiGraphicsExtractor gfx, GasStack ingredient) {
        // Null or empty stacks draw nothing.
        if (ingredient == null || ingredient.isEmpty()) return;
        Gas gas = ingredient.gas().value();
        int tint = gas.defaultTintArgb();
        // Ensure the alpha channel is opaque; an RGB-only tint would otherwise
        // render a fully-transparent square.
        if ((tint & 0xFF000000) == 0) {
            // For example, 0x00336699 becomes 0xFF336699. A nonzero partial alpha is left as is.
            tint |= 0xFF000000;
        }
        // Render a 16×16 filled rect with the gas tint as a 1px-bordered square.
        gfx.fill(0, 0, 16, 16, tint);
        // 1px black border for visibility against any background.
        gfx.fill(0, 0, 16, 1, 0xFF000000);
        // fill end coordinates are exclusive, so each edge is a single pixel row or column of the
        // 16×16 area.
        gfx.fill(0, 15, 16, 16, 0xFF000000);
        gfx.fill(0, 0, 1, 16, 0xFF000000);
        gfx.fill(15, 0, 16, 16, 0xFF000000);
        // "G" marker inside the square.
        Font font = Minecraft.getInstance().font;
        // The marker starts at (9,7), in the lower-right quadrant, drawn black without shadow.
        gfx.text(font, Component.literal("G"), 9, 7, 0xFF000000, false);
    }

    @Override
    public List<Component> getTooltip(GasStack ingredient, TooltipFlag flag) {
        // Tooltip is the name plus volume, or a single line for an empty slot.
        List<Component> out = new ArrayList<>(2);
        if (ingredient == null || ingredient.isEmpty()) {
            out.add(Component.literal("Empty gas slot"));
            return out;
        }
        out.add(ingredient.getDisplayName());
        out.add(Component.literal(ingredient.volumeMl() + " mL"));
        return out;
    }
}
