/*
 * Shows smokehouse smoking recipes in JEI as a 138×44 panel. The meat and fuel inputs sit side by
 * side at the left, the output sits at the right, and a process-time label in ticks appears below
 * them. The constructor builds the smokehouse item icon once from the IGuiHelper. setRecipe lays
 * out the slots for each recipe, and draw adds the label.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.SmokingRecipe;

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
 * JEI category for {@link SmokingRecipe} (Smokehouse). Three slots: meat input, fuel
 * input, output. Below the slots it shows the process duration.
 */
public class SmokingRecipeCategory implements IRecipeCategory<SmokingRecipe> {

    /**
     * Recipes are registered and looked up under this type, whose id is sylenix:smoking.
     */
    public static final IRecipeType<SmokingRecipe> TYPE = IRecipeType.create(
            "sylenix", "smoking", SmokingRecipe.class);

    /**
     * Slot pitch in pixels. The fuel column starts one slot right of the meat column, at x = 4 +
     * 18 = 22, so the two input slots sit flush.
     */
    private static final int SLOT = 18;
    private static final int COL_LEFT_A = 4;
    private static final int COL_LEFT_B = COL_LEFT_A + SLOT;
    private static final int COL_RIGHT = 110;
    private static final int ROW_Y = 4;

    private final IDrawable icon;

    public SmokingRecipeCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Steam.SMOKEHOUSE_ITEM.get()));
    }

    @Override public IRecipeType<SmokingRecipe> getRecipeType() { return TYPE; }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.sylenix.category.smoking");
    }

    @Override public int getWidth() { return 138; }
    @Override public int getHeight() { return 44; }

    @Override public IDrawable getIcon() { return this.icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, SmokingRecipe recipe, IFocusGroup focuses) {
        addItemSlot(b, recipe.meat(), COL_LEFT_A, ROW_Y);
        addItemSlot(b, recipe.fuel(), COL_LEFT_B, ROW_Y);
        // A recipe with an empty output gets no output slot, and JEI receives a copy rather than
        // the recipe's own stack.
        if (!recipe.output().isEmpty()) {
            b.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, ROW_Y).add(recipe.output().copy());
        }
    }

    /**
     * Expands the sized ingredient into one stack per matching item, each carrying the required
     * count, so a count of 3 shows every option as a stack of 3. An ingredient that matches no
     * items gets no slot at all.
     */
    private static void addItemSlot(IRecipeLayoutBuilder b, SizedIngredient ing, int x, int y) {
        List<ItemStack> stacks = ing.ingredient().items()
                .map(holder -> new ItemStack(holder.value(), ing.count()))
                .collect(Collectors.toList());
        if (!stacks.isEmpty()) {
            b.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
        }
    }

    @Override
    public void draw(SmokingRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx,
                     double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // The label starts 4 px below the slot row, at y = 4 + 18 + 4 = 30, which keeps it inside
        // the 44 px height. It is drawn in opaque dark gray without shadow.
        int y = ROW_Y + SLOT + 4;
        gfx.text(font, Component.literal("process: " + recipe.processTimeTicks() + "t"),
                COL_LEFT_A, y, 0xFF555555, false);
    }
}
