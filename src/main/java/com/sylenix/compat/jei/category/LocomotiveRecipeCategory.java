/*
 * Shows transport crafting entries in JEI as a 3×3 input grid with an output slot to its right, on
 * a 104×62 panel. setRecipe maps each of the nine grid cells to a slot position and then adds the
 * output. draw paints an arrow between the grid and the output from filled rectangles and adds no
 * text.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_transport.Tier2Transport;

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

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * JEI category that renders any {@link TransportCraftingEntry} as a 3×3
 * grid plus output preview.  The {@code TYPE} identifies the Locomotive
 * recipe catalog.
 */
public class LocomotiveRecipeCategory implements IRecipeCategory<TransportCraftingEntry> {

    public static final IRecipeType<TransportCraftingEntry> TYPE = IRecipeType.create(
            "sylenix", "locomotive_recipes", TransportCraftingEntry.class);

    private static final int SLOT    = 18;
    private static final int GRID_X  = 4;
    private static final int GRID_Y  = 4;
    private static final int OUTPUT_X = 82;
    private static final int OUTPUT_Y = 22;

    private final IDrawable icon;

    public LocomotiveRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Transport.LOCOMOTIVE_STANDARD.get()));
    }

    @Override public IRecipeType<TransportCraftingEntry> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.locomotive_recipes");
    }
    @Override public int getWidth() { return 104; }
    @Override public int getHeight() { return 62; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, TransportCraftingEntry recipe, IFocusGroup focuses) {
        // Reads indices 0 to 8 without checking the size, so the entry's grid must hold at least
        // nine cells. Cells that are null or match no items are skipped and leave a gap in the
        // grid.
        for (int i = 0; i < 9; i++) {
            Ingredient ing = recipe.grid().get(i);
            if (ing == null) continue;
            List<ItemStack> stacks = ing.items()
                    .map(h -> new ItemStack(h.value()))
                    .collect(Collectors.toList());
            if (stacks.isEmpty()) continue;
            // Cells are laid out row by row. Index 5 gives row 1, column 2, so its slot lands at x
            // 4 + 36 = 40 and y 4 + 18 = 22.
            int row = i / 3;
            int col = i % 3;
            builder.addSlot(RecipeIngredientRole.INPUT,
                    GRID_X + col * SLOT,
                    GRID_Y + row * SLOT).addItemStacks(stacks);
        }
        if (!recipe.output().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                    .add(recipe.output().copy());
        }
    }

    @Override
    public void draw(TransportCraftingEntry recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        // Just a simple arrow from the grid → output.
        int arrowX = GRID_X + 3 * SLOT + 4;  // 62
        int arrowY = OUTPUT_Y + 6;            // 28
        int arrowColor = 0xFF555555;
        // The shaft is a 16×4 bar covering x 62 to 78 and y 28 to 32.
        gfx.fill(arrowX,        arrowY,     arrowX + 16, arrowY + 4, arrowColor);
        for (int t = 0; t < 6; t++) {
            // Six one-pixel columns follow where the shaft ends, each reaching one pixel further
            // up and down than the last. At t 5 the column at x 83 spans y 23 to 37.
            gfx.fill(arrowX + 16 + t, arrowY - t, arrowX + 17 + t, arrowY + 4 + t, arrowColor);
        }
    }
}
