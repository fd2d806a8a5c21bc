/*
 * Presents milling recipes in JEI as a 120 by 32 panel with the millstone item as its icon. JEI
 * reads the type, title, size and icon, then calls setRecipe for each recipe. setRecipe puts the
 * recipe's input preview in a slot at x 10 and its resolved output at x 90, both at y 8.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for {@link MillingRecipe}.
 */
public class MillingRecipeCategory implements IRecipeCategory<MillingRecipe> {

    /**
     * JEI routes MillingRecipe instances to this category through this type, whose id is
     * sylenix:milling.
     */
    public static final IRecipeType<MillingRecipe> TYPE = IRecipeType.create(
            "sylenix", "milling", MillingRecipe.class);

    private final IDrawable icon;

    public MillingRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier1Mechanical.MILLSTONE_ITEM.get()));
    }

    @Override public IRecipeType<MillingRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.milling");
    }
    @Override public int getWidth() { return 120; }
    @Override public int getHeight() { return 32; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, MillingRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 10, 8).add(recipe.resolveInputPreview());
        b.addSlot(RecipeIngredientRole.OUTPUT, 90, 8).add(recipe.resolveOutput());
    }
}
