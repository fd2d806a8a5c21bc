/*
 * Builds the JEI page for a crucible alloying recipe: setRecipe lays out one input slot per
 * ingredient in a single row from the left, then places the resolved output on the right. Each
 * ingredient is expanded into one stack per matching item so its slot cycles through the
 * alternatives. draw adds two grey text lines under the row: process ticks with SU, then the
 * minimum temperature. Both methods read the same row and column constants, so the footer follows
 * the slot row if it moves.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.CrucibleRecipe;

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

/**
 * JEI recipe category for alloy crucible alloying.
 *
 * <p>Mirrors {@link CuringRecipeCategory}'s shape: item inputs on the left
 * (grid positions stepping rightward from {@link #COL_INPUT_X}) and a single
 * item output on the right. Footer text shows time + SU + minimum
 * temperature.
 */
public class CrucibleRecipeCategory implements IRecipeCategory<CrucibleRecipe>
{
    /** JEI recipe type. */
    public static final IRecipeType<CrucibleRecipe> TYPE = IRecipeType.create(
            "sylenix", "crucible_alloying", CrucibleRecipe.class);

    /**
     * Horizontal step between consecutive input slots, and the slot height that the footer is
     * placed below.
     */
    private static final int SLOT = 18;
    private static final int COL_INPUT_X = 4;
    /**
     * Output column; inputs start at 4 and advance by 18 per ingredient.
     */
    private static final int COL_OUTPUT_X = 110;
    private static final int ROW_Y = 4;

    private final IDrawable icon;

    public CrucibleRecipeCategory(IGuiHelper gui)
    {
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier2Steam.CRUCIBLE_ITEM.get()));
    }

    @Override public IRecipeType<CrucibleRecipe> getRecipeType()
    {
        return TYPE;
    }

    @Override public Component getTitle()
    {
        return Component.translatable("jei.sylenix.category.crucible_alloying");
    }

    @Override public int getWidth()
    {
        return 138;
    }

    @Override public int getHeight()
    {
        // Holds the two footer lines drawn at y 28 and 38.
        return 56;
    }

    @Override public IDrawable getIcon()
    {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, CrucibleRecipe recipe, IFocusGroup focuses)
    {
        List<CrucibleRecipe.IngredientCount> ingredients = recipe.ingredients();
        // Ingredient i goes to x = 4 + i * 18: the first at 4, the second at 22, the third at 40.
        for (int i = 0; i < ingredients.size(); i++)
        {
            CrucibleRecipe.IngredientCount req = ingredients.get(i);
            int x = COL_INPUT_X + i * SLOT;
            List<ItemStack> preview = req.ingredient().items()
                    .map(holder -> new ItemStack(holder.value(), req.count()))
                    .collect(Collectors.toList());
            // An ingredient with no matching items gets no slot, but the next ingredient keeps its
            // own column, so a gap appears where it would have been.
            if (!preview.isEmpty())
                b.addSlot(RecipeIngredientRole.INPUT, x, ROW_Y).addItemStacks(preview);
        }

        // An empty resolved output means no output slot is added.
        ItemStack output = recipe.resolveOutput();
        if (!output.isEmpty())
            b.addSlot(RecipeIngredientRole.OUTPUT, COL_OUTPUT_X, ROW_Y).add(output);
    }

    @Override
    public void draw(CrucibleRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx,
                     double mouseX, double mouseY)
    {
        Font font = Minecraft.getInstance().font;
        // 4 + 18 + 6 = 28 for the first line; the second line is drawn 10 pixels lower, at 38.
        int y = ROW_Y + SLOT + 6;
        String l1 = "process: " + recipe.ticks() + "t   SU: " + recipe.suRequired();
        gfx.text(font, Component.literal(l1), COL_INPUT_X, y, 0xFF555555, false);
        String l2 = "min temp: " + recipe.minTemperatureK() + " K";
        gfx.text(font, Component.literal(l2), COL_INPUT_X, y + 10, 0xFF555555, false);
    }
}
