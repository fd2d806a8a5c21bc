package com.sylenix.compat.jei;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IJeiRuntime;

/**
 * The item catalog the notepad's item picker draws from: JEI's full ingredient list while a JEI
 * runtime is live, otherwise the default stack of every registered item. Loads without JEI: the
 * runtime is held as a plain {@code Object} and JEI types are only touched inside {@link Api}.
 */
public final class JeiCatalog {

	private static volatile Object runtime;

	private JeiCatalog() {
	}

	/** Called by {@link SylenixJeiPlugin#onRuntimeAvailable}. */
	public static void setRuntime(IJeiRuntime jeiRuntime) {
		runtime = jeiRuntime;
	}

	/** Called by {@link SylenixJeiPlugin#onRuntimeUnavailable}. */
	public static void clearRuntime() {
		runtime = null;
	}

	public static List<ItemStack> getAllItems() {
		Object live = runtime;
		if (live != null) {
			return Api.getAllItems(live);
		}
		List<ItemStack> out = new ArrayList<>();
		for (Item item : BuiltInRegistries.ITEM) {
			out.add(item.getDefaultInstance());
		}
		return out;
	}

	private static final class Api {
		static List<ItemStack> getAllItems(Object runtime) {
			return new ArrayList<>(((IJeiRuntime) runtime)
					.getIngredientManager()
					.getAllIngredients(VanillaTypes.ITEM_STACK));
		}
	}
}
