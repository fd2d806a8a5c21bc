/*
 * Builds the JEI page for mash fermentation on a 138×44 panel. Two input slots sit side by side at
 * the top left, an output slot sits at the top right, and a fermentation-time line runs below
 * them. setRecipe uses the helper addItemSlot for both inputs, so each slot shows every matching
 * item at the required count. draw then adds the text.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.MashFermentationRecipe;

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

public class MashFermentationRecipeCategory implements IRecipeCategory<MashFermentationRecipe> {

    public static final IRecipeType<MashFermentationRecipe> TYPE = IRecipeType.create(
            "sylenix", "mash_fermentation", MashFermentationRecipe.class);

    private static final int SLOT = 18;
    private static final int COL_LEFT_A = 4;
    private static final int COL_LEFT_B = 22;
    /**
     * The output sits at x 110, well to the right of the inputs at 4 and 22, which are exactly one
     * slot width apart.
     */
    private static final int COL_RIGHT = 110;
    private static final int ROW_Y = 4;

    private final IDrawable icon;

    public MashFermentationRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Steam.FERMENTER_ITEM.get()));
    }

    @Override public IRecipeType<MashFermentationRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() {
        return Component.translatable("jei.sylenix.category.mash_fermentation");
    }
    @Override public int getWidth() { return 138; }
    @Override public int getHeight() { return 44; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MashFermentationRecipe recipe, IFocusGroup focuses) {
        // Sugar and yeast inputs side by side; each slot cycles through all matching items.
        addItemSlot(builder, recipe.sugar(), COL_LEFT_A, ROW_Y);
        addItemSlot(builder, recipe.yeast(), COL_LEFT_B, ROW_Y);
        // Output shown as an ethanol bucket.
        builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, ROW_Y)
                .add(new ItemStack(SylenixFluids.ETHANOL_BUCKET.get()));
    }

    private static void addItemSlot(IRecipeLayoutBuilder builder,
                                    SizedIngredient ing,
                                    int x, int y) {
        // Every item matching the ingredient becomes a stack of the required count. With a count
        // of 3, each alternative appears as a stack of 3 and they cycle in the one slot.
        List<ItemStack> stacks = ing.ingredient().items()
                .map(h -> new ItemStack(h.value(), ing.count()))
                .collect(Collectors.toList());
        // If no item matches, no slot is added at all, and that input position stays empty.
        if (!stacks.isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
        }
    }

    @Override
    public void draw(MashFermentationRecipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // Places the text 4 pixels below the slot row, at y 26. A 400-tick recipe reads "ferment:
        // 400t".
        int y = ROW_Y + SLOT + 4;
        gfx.text(font, Component.literal("ferment: " + recipe.processTimeTicks() + "t"),
                COL_LEFT_A, y, 0xFF555555, false);
    }
}
