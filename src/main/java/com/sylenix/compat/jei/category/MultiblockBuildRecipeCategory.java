package com.sylenix.compat.jei.category;

import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import java.util.Map;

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
import net.minecraft.world.level.block.Block;

/**
 * JEI category that lists every multiblock pattern as a "how to build" recipe.
 *
 * <p>Each page renders:
 * <ul>
 *   <li>An ingredient slot grid (one stack per unique block, sized to its
 *       count), up to {@code MAX_INGREDIENTS} entries.</li>
 *   <li>The controller block as the <em>output</em> slot.</li>
 *   <li>A dimension summary below the grid ("W×D × H layers"), plus an
 *       overflow hint when there are more blocks than grid slots.</li>
 * </ul>
 */
public class MultiblockBuildRecipeCategory implements IRecipeCategory<MultiblockBuildRecipe> {

    public static final IRecipeType<MultiblockBuildRecipe> TYPE = IRecipeType.create(
            "sylenix", "multiblock_build", MultiblockBuildRecipe.class);

    private static final int WIDTH  = 162;
    private static final int HEIGHT = 80;

    private static final int SLOT = 18;
    private static final int GRID_X = 4;
    private static final int GRID_Y = 4;
    private static final int GRID_COLS = 5;
    private static final int GRID_ROWS = 3;
    /**
     * 5×3 = 15 slots. Further unique blocks get no slot and are counted in the overflow hint
     * instead.
     */
    private static final int MAX_INGREDIENTS = GRID_COLS * GRID_ROWS;

    /**
     * The output sits right of the grid, which ends at x = 4 + 5×18 = 94.
     */
    private static final int OUT_X = 138;
    private static final int OUT_Y = 22;

    private final IDrawable icon;

    public MultiblockBuildRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier1Mechanical.BLOOMERY_CONTROLLER_ITEM.get()));
    }

    @Override public IRecipeType<MultiblockBuildRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.multiblock_build");
    }
    @Override public int getWidth()  { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MultiblockBuildRecipe recipe, IFocusGroup focuses) {
        if (!recipe.controllerStack().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, OUT_X, OUT_Y)
                    .add(recipe.controllerStack());
        }

        // i counts map entries, not slots added. A block without an item form leaves a blank grid
        // cell and still uses up one of the 15 places.
        int i = 0;
        for (Map.Entry<Block, Integer> e : recipe.ingredientCounts().entrySet()) {
            if (i >= MAX_INGREDIENTS) break;
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int x = GRID_X + col * SLOT;
            int y = GRID_Y + row * SLOT;
            // The stack size is the block's full tally. A block whose item is air gives an empty
            // stack, which is skipped.
            ItemStack stack = new ItemStack(e.getKey().asItem(), e.getValue());
            if (!stack.isEmpty()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, y).add(stack);
            }
            i++;
        }
    }

    @Override
    public void draw(MultiblockBuildRecipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // y = 4 + 3×18 + 10 = 68, below the grid and inside the height of 80.
        int y = GRID_Y + GRID_ROWS * SLOT + 10;
        MultiblockPattern p = recipe.pattern();
        // For example, "3×3 × 4 layers". The singular "layer" is used only when the height is 1.
        String dims = p.width() + "×" + p.depth() + " × " + p.height() + " layer"
                + (p.height() == 1 ? "" : "s");
        gfx.text(font, Component.literal(dims), GRID_X, y, 0xFF555555, false);

        // Hint at how many blocks did not fit in the slot grid.
        if (recipe.ingredientCounts().size() > MAX_INGREDIENTS) {
            // For example, 18 unique blocks gives "+3 more".
            int overflow = recipe.ingredientCounts().size() - MAX_INGREDIENTS;
            String more = "+" + overflow + " more — see codex";
            // Drawn on its own line, between the grid and the dimension text.
            gfx.text(font, Component.literal(more), GRID_X, y - font.lineHeight, 0xFFAA6644, false);
        }
    }
}
