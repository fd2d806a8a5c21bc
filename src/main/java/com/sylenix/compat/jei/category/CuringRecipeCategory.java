/*
 * Builds the JEI page for a salt curing recipe: setRecipe puts the meat and salt inputs side by
 * side on the left and the output stack on the right. Inputs go through addItemSlot, which expands
 * each sized ingredient into one stack per matching item. draw writes a single grey line under the
 * slots giving the cure time in whole seconds.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.CuringRecipe;

import java.util.List;
import java.util.stream.Collectors;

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
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * JEI recipe category for salt-meat curing.
 *
 * <p>Explicit pixel coords, no background image: <ul>
 *   <li>Meat input at (4, 4) / Salt at (22, 4) on the left.</li>
 *   <li>Cured-meat output at (110, 4) on the right.</li>
 *   <li>Cure-time hint rendered as text in the body region.</li>
 * </ul>
 */
public class CuringRecipeCategory implements IRecipeCategory<CuringRecipe>
{
    /** JEI recipe type. */
    public static final IRecipeType<CuringRecipe> TYPE = IRecipeType.create(
            "sylenix", "curing", CuringRecipe.class);

    /**
     * Slot pitch; the salt column at 22 is one pitch right of the meat column at 4.
     */
    private static final int SLOT = 18;
    private static final int COL_LEFT_A = 4;
    private static final int COL_LEFT_B = 22;
    /**
     * Output column on the right, 110 pixels in.
     */
    private static final int COL_RIGHT = 110;
    private static final int ROW_Y = 4;

    private final IDrawable icon;

    public CuringRecipeCategory(IGuiHelper gui)
    {
        // The icon is created once here from the salt curing item and returned unchanged by
        // getIcon.
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier2Steam.SALT_CURING_ITEM.get()));
    }

    @Override public IRecipeType<CuringRecipe> getRecipeType()
    {
        return TYPE;
    }

    @Override public Component getTitle()
    {
        return Component.translatable("jei.sylenix.category.curing");
    }

    @Override public int getWidth()
    {
        return 138;
    }

    @Override public int getHeight()
    {
        // Fits the 18-pixel slot row plus the text line that draw starts at y 26.
        return 44;
    }

    @Override public IDrawable getIcon()
    {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, CuringRecipe recipe, IFocusGroup focuses)
    {
        addItemSlot(b, recipe.meat(), COL_LEFT_A, ROW_Y);
        addItemSlot(b, recipe.salt(), COL_LEFT_B, ROW_Y);
        // JEI receives a copy of the output, so the slot never holds the recipe's own stack; an
        // empty output adds no slot.
        if (!recipe.output().isEmpty())
            b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, ROW_Y).add(recipe.output().copy());
    }

    /**
     * Maps each item matching the ingredient to a stack of the sized count, for example three
     * matching meats with count 2 give three 2-item stacks cycled in one slot; no matches means no
     * slot.
     */
    private static void addItemSlot(IRecipeLayoutBuilder b, SizedIngredient ing, int x, int y)
    {
        List<ItemStack> stacks = ing.ingredient().items()
                .map(holder -> new ItemStack(holder.value(), ing.count()))
                .collect(Collectors.toList());
        if (!stacks.isEmpty())
            b.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
    }

    @Override
    public void draw(CuringRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx,
                     double mouseX, double mouseY)
    {
        Font font = Minecraft.getInstance().font;
        // 4 + 18 + 4 = 26, four pixels below the slot row.
        int y = ROW_Y + SLOT + 4;
        // Integer division drops the remainder: 130 ticks shows 6s, and anything under 20 ticks
        // shows 0s.
        int seconds = recipe.processTimeTicks() / 20;
        gfx.text(font, Component.literal("cure: " + seconds + "s passive"),
                COL_LEFT_A, y, 0xFF555555, false);
    }
}
