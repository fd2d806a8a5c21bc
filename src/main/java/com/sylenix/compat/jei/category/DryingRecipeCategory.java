/*
 * Supplies the JEI page for drying recipes: a 130×42 panel with one input slot on the left, one
 * output slot on the right and a drying-time line underneath. setRecipe places the slots from the
 * recipe, and draw adds the text on top. The icon is built once in the constructor and then
 * returned by getIcon.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.production.DryingRecipe;
import com.sylenix.production.SylenixProduction;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DryingRecipeCategory implements IRecipeCategory<DryingRecipe> {

    /**
     * The namespace and path together form the id under which drying recipes are handed to this
     * category.
     */
    public static final IRecipeType<DryingRecipe> TYPE = IRecipeType.create(
            "sylenix", "drying", DryingRecipe.class);

    private final IDrawable icon;

    public DryingRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(SylenixProduction.DRYING_RACK_ITEM.get()));
    }

    @Override public IRecipeType<DryingRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.sylenix.category.drying"); }
    @Override public int getWidth() { return 130; }
    @Override public int getHeight() { return 42; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, DryingRecipe recipe, IFocusGroup focuses) {
        // The recipe stores only an item id. A slot is added only when that id resolves to a real
        // item other than air, so an unknown or unset id leaves the input side blank.
        Item input = BuiltInRegistries.ITEM.getValue(recipe.inputId());
        if (input != null && input != Items.AIR) {
            builder.addSlot(RecipeIngredientRole.INPUT, 5, 8)
                    .add(new ItemStack(input));
        }
        ItemStack out = recipe.resolveOutput();
        if (!out.isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, 95, 8).add(out);
        }
    }

    @Override
    public void draw(DryingRecipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // The text sits at y 30, below the slots at y 8, which end at 26. A recipe of 200 ticks
        // reads "dry: 200t" in opaque grey.
        gfx.text(font, Component.literal("dry: " + recipe.ticks() + "t"),
                5, 30, 0xFF555555, false);
    }
}
