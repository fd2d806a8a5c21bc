package com.sylenix.codex.content.recipe;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Compiled, widget-ready recipe data, produced by {@link
 * com.sylenix.codex.content.recipe.RecipeResolver} for an {@code <Recipe>} tag and
 * carried by a {@link com.sylenix.codex.content.RecipeBlock}.
 *
 * <p>One {@code record} per widget layout inside a single {@code sealed interface}.
 */
public sealed interface RecipeWidget
		permits RecipeWidget.CraftingWidget, RecipeWidget.ProcessWidget,
				RecipeWidget.ChemistryWidget, RecipeWidget.DistillationWidget {

	/**
	 * A crafting table recipe: a {@code width} x {@code height} grid whose {@code cells}
	 * each list the candidate stacks for that slot, plus the output stack, which is
	 * rendered separately.
	 */
	record CraftingWidget(
			int width,
			int height,
			List<List<ItemStack>> cells,
			ItemStack output
	) implements RecipeWidget {
	}

	/**
	 * Milling, drying, or curing: input stacks in, a single item stack out.
	 */
	record ProcessWidget(ProcessKind kind, List<ItemStack> inputStacks, ItemStack output)
			implements RecipeWidget {
	}

	/**
	 * Chemistry bench, calciner, ironworks MK1, or cement mixer. The slot fields
	 * ({@code itemInputs}/{@code itemOutput}, {@code fluidInputs}/{@code
	 * fluidOutput}, {@code gasInput}/{@code gasOutput}) are empty/absent for slot-kinds
	 * this recipe does not use.
	 */
	record ChemistryWidget(
			ChemistryKind kind,
			List<List<ItemStack>> itemInputs,
			List<FluidStack> fluidInputs,
			Optional<GasSlot> gasInput,
			Optional<ItemStack> itemOutput,
			Optional<FluidStack> fluidOutput,
			Optional<GasSlot> gasOutput,
			Optional<ItemStack> byproduct,
			int processTimeTicks
	) implements RecipeWidget {
	}

	/** Distillation: one fluid in, difficulty-banded fluid fractions out, a steam-pressure gate. */
	record DistillationWidget(
			FluidStack fluidInput,
			List<BandedFluid> fractions,
			int minSteamPressureX10,
			int processTimeTicks
	) implements RecipeWidget {
	}

	// -------------------------------------------------------------------------
	// Supporting types
	// -------------------------------------------------------------------------

	enum ProcessKind {
		/**
		 * The type= attribute never selects a ProcessKind: RecipeTagCompiler accepts only
		 * "distillation" and the ChemistryKind names, so process widgets are reached only through
		 * an item= lookup.
		 */
		MILLING,
		DRYING,
		CURING
	}

	/**
	 * Each constant has a lower-case type= string in RecipeTagCompiler.parseChemistryKind and a
	 * label in RecipeInlineTagCompiler.humanizeType. A new constant needs a case in both, or the
	 * tag rejects it and the inline label reads "Recipe".
	 */
	enum ChemistryKind {
		CHEMISTRY_BENCH,
		CALCINER,
		IRONWORKS_MK1,
		CEMENT_MIXER
	}

	/** A gas slot: which gas, and how much. */
	record GasSlot(Identifier gasId, int volumeMl) {
	}

	/** A difficulty-banded fraction out of a distillation recipe. */
	record BandedFluid(Band band, FluidStack stack) {
	}

	/** Difficulty bands of a distillation fraction. */
	enum Band {
		/**
		 * Declaration order sets ordinal() and compareTo, so reordering changes how any code that
		 * sorts or compares bands sees them.
		 */
		LOW,
		MID,
		HIGH
	}
}
