/*
 * Presents cementation recipes in JEI as a 160 by 44 panel, shown with the cementation furnace
 * controller item as its icon. setRecipe places two inputs, filled from the recipe's iron and
 * carbon previews, and the resolved output in one row at y 8. JEI then calls draw, which paints a
 * fixed translated note under that row. The panel is taller than the other categories here to
 * leave room for that line of text.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.CementationRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for {@link CementationRecipe}.
 *
 * <p>The recipe values are displayed raw, with a note below the slots
 * that they are scaled at craft time.
 */
public class CementationRecipeCategory implements IRecipeCategory<CementationRecipe> {

    public static final IRecipeType<CementationRecipe> TYPE = IRecipeType.create(
            "sylenix", "cementation", CementationRecipe.class);

    private final IDrawable icon;

    public CementationRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier1Mechanical.CEMENTATION_FURNACE_CONTROLLER_ITEM.get()));
    }

    @Override public IRecipeType<CementationRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.cementation");
    }
    @Override public int getWidth() { return 160; }
    @Override public int getHeight() { return 44; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, CementationRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 5, 8).add(recipe.resolveIronInputPreview());
        b.addSlot(RecipeIngredientRole.INPUT, 25, 8).add(recipe.resolveCarbonInputPreview());
        b.addSlot(RecipeIngredientRole.OUTPUT, 95, 8).add(recipe.resolveOutput());
    }

    /**
     * JEI calls this when rendering the recipe and draws the slots itself, so this only adds the
     * note, which is the same for every recipe. The text goes at x 0, y 32, below the slot row, in
     * opaque grey (the FF alpha byte) with no drop shadow.
     */
    @Override
    public void draw(CementationRecipe recipe, IRecipeSlotsView slots,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        Component note = Component.translatable("sylenix.jei.cementation.scaled_note");
        gfx.text(font, note, 0, 32, 0xFF555555, false);
    }
}
