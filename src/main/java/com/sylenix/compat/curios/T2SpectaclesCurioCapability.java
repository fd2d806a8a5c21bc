/*
 * Registers the Curios item capability for Tier2Steam.T2_BRASS_SPECTACLES, so that Curios accepts
 * that item as a curio. Nothing is registered when Curios is not loaded.
 */
package com.sylenix.compat.curios;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.type.capability.ICurio;

public final class T2SpectaclesCurioCapability {
	private T2SpectaclesCurioCapability() {
	}

	public static void register(RegisterCapabilitiesEvent event) {
		if (!CuriosCompat.isPresent()) {
			return;
		}

		event.registerItem(
				CuriosCapability.ITEM,
				(ItemStack stack, Void ctx) -> new T2SpectaclesCurio(stack),
				Tier2Steam.T2_BRASS_SPECTACLES.get());
	}

	/**
	 * Each stack gets its own wrapper that only returns the stack, so all other ICurio behaviour
	 * comes from the interface defaults.
	 */
	private record T2SpectaclesCurio(ItemStack stack) implements ICurio {
		@Override
		public ItemStack getStack() {
			return stack;
		}
	}
}
