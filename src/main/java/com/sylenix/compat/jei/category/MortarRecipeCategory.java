/*
 * Registers a plain JEI page for mortar-and-pestle recipes: a 120×32 panel with one input slot and
 * one output slot, and no drawing of its own.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tool.hand.SylenixHandTools;
import com.sylenix.tool.hand.MortarRecipe;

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
 * JEI category for the Mortar and Pestle. One input slot, one output slot,
 * no fluid.
 */
public class MortarRecipeCategory implements IRecipeCategory<MortarRecipe> {

    /**
     * The namespace and path form the id that links mortar recipes to this category.
     */
    public static final IRecipeType<MortarRecipe> TYPE = IRecipeType.create(
            "sylenix", "mortar_and_pestle", MortarRecipe.class);

    private final IDrawable icon;

    public MortarRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(
                new ItemStack(SylenixHandTools.MORTAR_AND_PESTLE.get()));
    }

    @Override public IRecipeType<MortarRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.mortar_and_pestle");
    }
    @Override public int getWidth() { return 120; }
    @Override public int getHeight() { return 32; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MortarRecipe recipe, IFocusGroup focuses) {
        // Both slots are added without an emptiness check. Every page therefore shows an input at
        // x 10 and an output at x 90, both at y 8, whatever the recipe holds.
        builder.addSlot(RecipeIngredientRole.INPUT, 10, 8).add(recipe.input());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 90, 8).add(recipe.output());
    }
}
