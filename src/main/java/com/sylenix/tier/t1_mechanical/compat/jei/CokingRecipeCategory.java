/*
 * Presents coking recipes in JEI as a 150 by 36 panel with the coke kiln controller item as its
 * icon. setRecipe stacks two input slots in a column at x 10, the main input above the kindling.
 * It puts the output at x 110, y 11, level with the midpoint between the two input rows.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.CokingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class CokingRecipeCategory implements IRecipeCategory<CokingRecipe> {

    public static final IRecipeType<CokingRecipe> TYPE = IRecipeType.create(
            "sylenix", "coking", CokingRecipe.class);

    private final IDrawable icon;

    public CokingRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier1Mechanical.COKE_KILN_CONTROLLER_ITEM.get()));
    }

    @Override public IRecipeType<CokingRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.coking");
    }
    @Override public int getWidth() { return 150; }
    @Override public int getHeight() { return 36; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, CokingRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 10, 2).add(recipe.resolveInputPreview());
        // The kindling slot receives the whole list of preview stacks, so JEI shows them as
        // alternatives within one slot rather than giving each stack its own slot.
        b.addSlot(RecipeIngredientRole.INPUT, 10, 20).addItemStacks(recipe.resolveKindlingPreviews());
        b.addSlot(RecipeIngredientRole.OUTPUT, 110, 11).add(recipe.resolveOutput());
    }
}
