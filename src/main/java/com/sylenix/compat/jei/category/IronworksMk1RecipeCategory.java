/*
 * Lays out IRONWORKS MK.I recipes for JEI on a 138×76 panel. setRecipe places up to three input
 * slots stacked in the left column and one or two output slots along the top right. draw adds two
 * text lines under the bottom input: one with the recipe's timing and fluid rates, and one fixed
 * line. Both methods position everything from the shared constants, so moving a slot or the text
 * means changing those values.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe;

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
 * JEI category page for IRONWORKS MK.I recipes.
 *
 * <p>Layout:
 * <pre>
 *   row 0 (top):    input[0]
 *   row 1 (middle): input[1]
 *   row 2 (bottom): input[2]
 *   right side:     primary output | byproduct
 *   footer text:    "process: Nt   air: X mB/t   water: Y mB/t"
 *                   blast source multipliers
 * </pre>
 */
public class IronworksMk1RecipeCategory implements IRecipeCategory<IronworksMk1Recipe> {

    public static final IRecipeType<IronworksMk1Recipe> TYPE = IRecipeType.create(
            "sylenix", "ironworks_mk1", IronworksMk1Recipe.class);

    private static final int SLOT = 18;
    private static final int COL_LEFT = 4;        // input column x
    private static final int COL_RIGHT_A = 100;   // primary output x
    private static final int COL_RIGHT_B = 118;   // byproduct x (optional)
    private static final int ROW_TOP = 4;
    private static final int ROW_MID = 22;
    private static final int ROW_BOT = 40;

    private final IDrawable icon;

    public IronworksMk1RecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(
                new ItemStack(Tier2Steam.IRONWORKS_MK1_CONTROLLER_ITEM.get()));
    }

    @Override public IRecipeType<IronworksMk1Recipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.sylenix.category.ironworks_mk1"); }
    @Override public int getWidth() { return 138; }
    @Override public int getHeight() { return 76; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, IronworksMk1Recipe recipe, IFocusGroup focuses) {
        // Inputs — up to 3 vertical slots
        int[] rows = new int[] { ROW_TOP, ROW_MID, ROW_BOT };
        // Both bounds matter. A recipe with more than three inputs shows only the first three,
        // because rows has just three entries.
        for (int i = 0; i < recipe.itemInputs().size() && i < rows.length; i++) {
            SizedIngredient ing = recipe.itemInputs().get(i);
            // Each alternative item of the ingredient becomes one stack at the required count. An
            // ingredient needing 2 of any matching item shows each alternative as a stack of 2,
            // and JEI cycles through them in the one slot.
            List<ItemStack> stacks = ing.ingredient().items()
                    .map(h -> new ItemStack(h.value(), ing.count()))
                    .collect(Collectors.toList());
            // An ingredient with no matching items gets no slot, but its row is still used up. An
            // empty second input therefore leaves the middle row blank rather than moving the
            // third input up.
            if (!stacks.isEmpty()) {
                builder.addSlot(RecipeIngredientRole.INPUT, COL_LEFT, rows[i])
                        .addItemStacks(stacks);
            }
        }
        // Primary output
        ItemStack primary = recipe.itemOutput().resolve();
        if (!primary.isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_A, ROW_TOP).add(primary);
        }
        // Byproduct (optional)
        recipe.byproduct().ifPresent(bp -> {
            ItemStack bpStack = bp.resolve();
            if (!bpStack.isEmpty()) {
                // Sits at x 118, exactly one slot width to the right of the primary output at 100,
                // on the same top row.
                builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_B, ROW_TOP).add(bpStack);
            }
        });
    }

    @Override
    public void draw(IronworksMk1Recipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // A y of 60 puts the text just under the bottom input, which spans y 40 to 58. The second
        // line at 70 still fits within the 76-pixel height.
        int y = ROW_BOT + 20;
        String l1 = "process: " + recipe.processTimeTicks() + "t   "
                + "air: "     + recipe.airMbPerTick()      + " mB/t   "
                + "water: "   + recipe.waterMbPerTick()    + " mB/t";
        gfx.text(font, Component.literal(l1), COL_LEFT, y, 0xFF555555, false);
        // Unlike the first line, this text does not come from the recipe and reads the same on
        // every page.
        String l2 = "blast: piped air (2×) | bellows (1×)";
        gfx.text(font, Component.literal(l2), COL_LEFT, y + 10, 0xFF555555, false);
    }
}
