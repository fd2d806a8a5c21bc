/*
 * Presents edge runner recipes in JEI as a 120 by 32 panel with the edge runner bed item as its
 * icon. setRecipe fills one input slot at x 10 from the recipe's input preview and one output slot
 * at x 90 from its resolved output, both on row y 8.
 */
package com.sylenix.tier.t1_mechanical.compat.jei;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.EdgeRunnerRecipe;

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
 * JEI category for {@link EdgeRunnerRecipe}.
 */
public class EdgeRunnerRecipeCategory implements IRecipeCategory<EdgeRunnerRecipe> {

    /**
     * Recipes registered under this type are the ones JEI passes to setRecipe here; its id is
     * sylenix:edge_runner.
     */
    public static final IRecipeType<EdgeRunnerRecipe> TYPE = IRecipeType.create(
            "sylenix", "edge_runner", EdgeRunnerRecipe.class);

    private final IDrawable icon;

    public EdgeRunnerRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier1Mechanical.EDGE_RUNNER_BED_ITEM.get()));
    }

    @Override public IRecipeType<EdgeRunnerRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.edge_runner");
    }
    /**
     * Width and height are constants, so every edge runner recipe gets the same panel whatever it
     * holds.
     */
    @Override public int getWidth() { return 120; }
    @Override public int getHeight() { return 32; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, EdgeRunnerRecipe recipe, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 10, 8).add(recipe.resolveInputPreview());
        b.addSlot(RecipeIngredientRole.OUTPUT, 90, 8).add(recipe.resolveOutput());
    }
}
