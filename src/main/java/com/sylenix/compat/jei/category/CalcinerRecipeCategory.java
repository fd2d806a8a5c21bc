/*
 * Shows a calciner recipe in JEI as three rows: items at y 4, fluids at y 22 and gases at y 40.
 * Inputs go in the left column and outputs in two right columns at x 100 and 118. setRecipe adds a
 * slot only for parts the recipe has, and it shows only the first item input and the first
 * matching fluid. Gas slots are built by ChemistryBenchRecipeCategory.addGasIngredientById. draw
 * writes the process time, minimum steam pressure and heat source under the grid. A second line
 * for air is added when the recipe needs it.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.CalcinerRecipe;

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
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public class CalcinerRecipeCategory implements IRecipeCategory<CalcinerRecipe> {
	public static final IRecipeType<CalcinerRecipe> TYPE = IRecipeType.create(
			"sylenix",
			"calciner",
			CalcinerRecipe.class);

	private static final int SLOT = 18;
	private static final int COL_LEFT_A = 4;
	private static final int COL_LEFT_B = COL_LEFT_A + SLOT;
	private static final int COL_RIGHT_A = 100;
	private static final int COL_RIGHT_B = COL_RIGHT_A + SLOT;
	private static final int ROW_ITEMS = 4;
	private static final int ROW_FLUIDS = ROW_ITEMS + SLOT;
	private static final int ROW_GASES = ROW_FLUIDS + SLOT;

	private final IDrawable icon;

	public CalcinerRecipeCategory(IGuiHelper gui) {
		this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Steam.CALCINER_ITEM.get()));
	}

	@Override
	public IRecipeType<CalcinerRecipe> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("jei.sylenix.category.calciner");
	}

	@Override
	public int getWidth() {
		// 118 + 18 + 2 = 138 pixels, just past the byproduct column.
		return COL_RIGHT_B + SLOT + 2;
	}

	@Override
	public int getHeight() {
		// 40 + 18 + 18 = 76 pixels, which holds the gas row plus two text lines at y 60 and 70.
		return ROW_GASES + SLOT + 18;
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, CalcinerRecipe recipe, IFocusGroup focuses) {
		if (!recipe.itemInputs().isEmpty()) {
			// Only the first item input is displayed; any further entries in itemInputs are not
			// shown.
			SizedIngredient sizedIngredient = recipe.itemInputs().get(0);
			List<ItemStack> stacks = sizedIngredient.ingredient().items()
					.map(holder -> new ItemStack(holder.value(), sizedIngredient.count()))
					.collect(Collectors.toList());

			if (!stacks.isEmpty()) {
				builder.addSlot(RecipeIngredientRole.INPUT, COL_LEFT_A, ROW_ITEMS).addItemStacks(stacks);
			}
		}

		if (!recipe.fluidInputs().isEmpty()) {
			SizedFluidIngredient sized = recipe.fluidInputs().get(0);
			// From the first fluid input, only the first fluid it matches gets a slot, holding the
			// required amount. If it matches no fluid, nothing is added.
			List<Holder<Fluid>> fluids = sized.ingredient().fluids();

			if (!fluids.isEmpty()) {
				builder.addSlot(RecipeIngredientRole.INPUT, COL_LEFT_A, ROW_FLUIDS)
						.add(fluids.get(0).value(), sized.amount());
			}
		}

		// The input gas is taken from gasId(), and the output gas below from gas().
		recipe.gasInput().ifPresent(gas ->
				ChemistryBenchRecipeCategory.addGasIngredientById(
						builder,
						RecipeIngredientRole.INPUT,
						COL_LEFT_A,
						ROW_GASES,
						gas.gasId(),
						gas.volumeMl()));

		// Outputs are resolved to concrete stacks here. One that resolves to empty is skipped, not
		// shown as a blank slot.
		recipe.itemOutput().ifPresent(output -> {
			ItemStack stack = output.resolve();

			if (!stack.isEmpty()) {
				builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_A, ROW_ITEMS).add(stack);
			}
		});

		// The byproduct shares the item row and sits one slot to the right of the main output.
		recipe.byproduct().ifPresent(output -> {
			ItemStack stack = output.resolve();

			if (!stack.isEmpty()) {
				builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_B, ROW_ITEMS).add(stack);
			}
		});

		// A fluid output shares the fluid row's right column. It passes the resolved fluid and
		// amount, not the FluidStack itself.
		recipe.fluidOutput().ifPresent(output -> {
			FluidStack stack = output.resolve();

			if (!stack.isEmpty()) {
				builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT_A, ROW_FLUIDS)
						.add(stack.getFluid(), stack.getAmount());
			}
		});

		recipe.gasOutput().ifPresent(gas ->
				ChemistryBenchRecipeCategory.addGasIngredientById(
						builder,
						RecipeIngredientRole.OUTPUT,
						COL_RIGHT_A,
						ROW_GASES,
						gas.gas(),
						gas.volumeMl()));
	}

	@Override
	public void draw(CalcinerRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		int y = ROW_GASES + SLOT + 2;
		// Pressure is stored as ten times the bar value, so 25 is shown as "2.5 bar" with one
		// decimal place.
		String l1 = "process: " + recipe.processTimeTicks() + "t"
				+ "   min steam: " + String.format("%.1f", recipe.minSteamPressureX10() / 10.0) + " bar"
				+ "   heat: steam-heated";
		gfx.text(font, Component.literal(l1), COL_LEFT_A, y, 0xFF555555, false);

		if (recipe.airRequired().isPresent()) {
			int amount = recipe.airRequired().get();
			// A forced-draft-only recipe lists only path B, while any other lists B | C. The line
			// sits 10 px under the first.
			String badge = recipe.forcedDraftOnly() ? "B" : "B | C";
			String l2 = "air: " + amount + " mL   path: " + badge;
			gfx.text(font, Component.literal(l2), COL_LEFT_A, y + 10, 0xFF555555, false);
		}
	}
}
