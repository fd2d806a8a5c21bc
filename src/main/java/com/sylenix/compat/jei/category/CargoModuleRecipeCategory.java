/*
 * Shows a TransportCraftingEntry in JEI as a 3x3 input grid, a drawn arrow and one output slot.
 * setRecipe reads the nine grid cells row by row and places each at its matching grid position.
 * draw adds only the arrow, since the slots come from the builder. OUTPUT_X is 4 + 54 + 24 = 82
 * and OUTPUT_Y is 22, so the output lines up with the middle grid row.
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

public class CargoModuleRecipeCategory implements IRecipeCategory<TransportCraftingEntry> {
	public static final IRecipeType<TransportCraftingEntry> TYPE = IRecipeType.create(
			"sylenix",
			"cargo_module_recipes",
			TransportCraftingEntry.class);

	private static final int SLOT = 18;
	private static final int GRID_X = 4;
	private static final int GRID_Y = 4;
	private static final int OUTPUT_X = GRID_X + SLOT * 3 + 24;
	private static final int OUTPUT_Y = GRID_Y + SLOT;

	private final IDrawable icon;

	public CargoModuleRecipeCategory(IGuiHelper gui) {
		this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Transport.CARGO_CAR_STANDARD.get()));
	}

	@Override
	public IRecipeType<TransportCraftingEntry> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("jei.sylenix.category.cargo_module_recipes");
	}

	@Override
	public int getWidth() {
		// 82 + 18 + 4 = 104 pixels.
		return OUTPUT_X + SLOT + 4;
	}

	@Override
	public int getHeight() {
		// 4 + 54 + 4 = 62 pixels: the three grid rows plus a 4 px margin above and below.
		return GRID_Y + SLOT * 3 + 4;
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, TransportCraftingEntry recipe, IFocusGroup focuses) {
		// grid() must hold at least nine cells, since indices 0 to 8 are read unconditionally.
		for (int i = 0; i < 9; i++) {
			Ingredient cell = recipe.grid().get(i);

			// A null cell means that grid position is empty, so no slot is added and the position
			// stays blank.
			if (cell == null) {
				continue;
			}

			// Each matching item is shown as a single item, with no count taken from the
			// ingredient.
			List<ItemStack> stacks = cell.items()
					.map(holder -> new ItemStack(holder.value()))
					.collect(Collectors.toList());

			if (stacks.isEmpty()) {
				continue;
			}

			// The index maps to row i / 3 and column i % 3. For example, i = 5 gives row 1, column
			// 2, so the slot lands at x 40, y 22.
			int row = i / 3;
			int col = i % 3;
			int x = GRID_X + col * SLOT;
			int y = GRID_Y + row * SLOT;
			builder.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
		}

		// An empty output gets no slot. Otherwise a copy is added, so the entry's own stack stays
		// with the entry.
		if (!recipe.output().isEmpty()) {
			builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
					.add(recipe.output().copy());
		}
	}

	@Override
	public void draw(TransportCraftingEntry recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
		// The arrow starts at x 62, 4 px after the grid's right edge, and at y 28, inside the
		// middle row.
		int arrowX = GRID_X + SLOT * 3 + 4;
		int arrowY = OUTPUT_Y + 6;
		int arrowColor = 0xFF555555;

		// Shaft runs 16 px from x 62 to 78 and is 4 px tall, so the head columns begin right where
		// it ends.
		gfx.fill(arrowX, arrowY, arrowX + 16, arrowY + 4, arrowColor);

		// Arrow head, widening one pixel per column.
		for (int t = 0; t < 6; t++) {
			gfx.fill(arrowX + 16 + t, arrowY - t, arrowX + 17 + t, arrowY + 4 + t, arrowColor);
		}
	}

}
