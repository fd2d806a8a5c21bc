/*
 * Shows a canning recipe in JEI as three inputs in a row (food, sugar and a can blank at x 4, 22
 * and 40), an output slot at x 110, and a line of process time below. Unlike the baking view, all
 * three inputs are read directly rather than as optional values. An input that matches no items
 * simply leaves a gap in the row. The same slot constants set both the slot positions and the size
 * returned by the getters.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.CanningRecipe;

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

public class CanningRecipeCategory implements IRecipeCategory<CanningRecipe> {
	public static final IRecipeType<CanningRecipe> TYPE = IRecipeType.create(
			"sylenix",
			"canning",
			CanningRecipe.class);

	private static final int SLOT = 18;
	private static final int COL_LEFT_A = 4;
	private static final int COL_LEFT_B = COL_LEFT_A + SLOT;
	private static final int COL_LEFT_C = COL_LEFT_B + SLOT;
	private static final int COL_RIGHT = 110;
	private static final int ROW_Y = 4;

	private final IDrawable icon;

	public CanningRecipeCategory(IGuiHelper gui) {
		this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Steam.CANNING_LINE_ITEM.get()));
	}

	@Override
	public IRecipeType<CanningRecipe> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("jei.sylenix.category.canning");
	}

	@Override
	public int getWidth() {
		// 110 + 18 + 10 = 138 pixels, the same width as the baking view.
		return COL_RIGHT + SLOT + 10;
	}

	@Override
	public int getHeight() {
		// 4 + 18 + 22 = 44 pixels, fitting the slot row and the text line at y 26.
		return ROW_Y + SLOT + 22;
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, CanningRecipe recipe, IFocusGroup focuses) {
		// The fixed order here sets the columns, so swapping calls moves ingredients to other
		// slots.
		addItemSlot(builder, recipe.food(), COL_LEFT_A, ROW_Y);
		addItemSlot(builder, recipe.sugar(), COL_LEFT_B, ROW_Y);
		addItemSlot(builder, recipe.canBlank(), COL_LEFT_C, ROW_Y);

		// An empty output gets no slot. Otherwise a copy is given to JEI, not the recipe's own
		// stack.
		if (!recipe.output().isEmpty()) {
			builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, ROW_Y)
					.add(recipe.output().copy());
		}
	}

	private static void addItemSlot(IRecipeLayoutBuilder builder, SizedIngredient sizedIngredient, int x, int y) {
		// Every matching item becomes a stack with the required count, and JEI rotates through
		// them in the slot. A match list that is empty adds no slot.
		List<ItemStack> stacks = sizedIngredient.ingredient().items()
				.map(holder -> new ItemStack(holder.value(), sizedIngredient.count()))
				.collect(Collectors.toList());

		if (!stacks.isEmpty()) {
			builder.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
		}
	}

	@Override
	public void draw(CanningRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		// Text starts at y 4 + 18 + 4 = 26, four pixels below the input row.
		int y = ROW_Y + SLOT + 4;
		gfx.text(
				font,
				Component.literal("process: " + recipe.processTimeTicks() + "t"),
				COL_LEFT_A,
				y,
				0xFF555555,
				false);
	}
}
