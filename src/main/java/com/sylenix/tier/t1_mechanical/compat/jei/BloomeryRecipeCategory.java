/*
 * Presents bloomery smelting recipes in JEI as a fixed 130 by 32 panel, labelled by a translated
 * title and shown with the bloomery controller item as its icon. JEI reads the type, title, size
 * and icon from the category, then calls setRecipe for each recipe. setRecipe lays out two input
 * slots, filled from the recipe's ore and fuel previews, and one output slot for the stack the
 * recipe resolves.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.BloomeryRecipe;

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
 * JEI category for {@link BloomeryRecipe}. Layout: ore input and fuel
 * input, then the produced bloom.
 */
public class BloomeryRecipeCategory implements IRecipeCategory<BloomeryRecipe> {

    /**
     * JEI matches recipes to this category through this type, built from the sylenix namespace and
     * the bloomery_smelting path.
     */
    public static final IRecipeType<BloomeryRecipe> TYPE = IRecipeType.create(
            "sylenix", "bloomery_smelting", BloomeryRecipe.class);

    private final IDrawable icon;

    public BloomeryRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier1Mechanical.BLOOMERY_CONTROLLER_ITEM.get()));
    }

    @Override public IRecipeType<BloomeryRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.bloomery_smelting");
    }
    @Override public int getWidth() { return 130; }
    @Override public int getHeight() { return 32; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, BloomeryRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 5, 8).add(recipe.resolveOreInputPreview());
        b.addSlot(RecipeIngredientRole.INPUT, 25, 8).add(recipe.resolveFuelInputPreview());
        b.addSlot(RecipeIngredientRole.OUTPUT, 95, 8).add(recipe.resolveOutput());
    }
}
