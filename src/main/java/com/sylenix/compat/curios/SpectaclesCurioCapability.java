/*
 * Registers the Curios item capability for EngineersToolkit.ENGINEERS_SPECTACLES, so that Curios
 * accepts that item as a curio. Nothing is registered when Curios is not loaded.
 */
package com.sylenix.compat.curios;

import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.type.capability.ICurio;

public final class SpectaclesCurioCapability {
	private SpectaclesCurioCapability() {
	}

	public static void register(RegisterCapabilitiesEvent event) {
		if (!CuriosCompat.isPresent()) {
			return;
		}

		event.registerItem(
				CuriosCapability.ITEM,
				(ItemStack stack, Void ctx) -> new SpectaclesCurio(stack),
				EngineersToolkit.ENGINEERS_SPECTACLES.get());
	}

	/**
	 * A fresh wrapper is made for each stack and only reports that stack back, leaving every other
	 * ICurio behaviour to the interface defaults.
	 */
	private record SpectaclesCurio(ItemStack stack) implements ICurio {
		@Override
		public ItemStack getStack() {
			return stack;
		}
	}
}
