/*
 * Answers whether an entity is wearing a given item, and which stack it is. When the Curios mod is
 * loaded, only its inventory is searched. Otherwise the entity's non-hand equipment slots are
 * searched instead. isWorn is a presence check over findFirstWornStack, and the nested Api class
 * holds the only CuriosApi calls, which are reached only after isPresent returns true.
 */
package com.sylenix.compat.curios;

import java.util.Optional;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class CuriosCompat {
	public static final String HEAD_SLOT = "head";

	private static final String MOD_ID = "curios";

	private CuriosCompat() {
	}

	public static boolean isPresent() {
		return ModList.get().isLoaded(MOD_ID);
	}

	public static boolean isWorn(LivingEntity entity, Item item) {
		return findFirstWornStack(entity, item).isPresent();
	}

	/**
	 * Returns the first match rather than all of them; if Curios is loaded, a matching item in an
	 * armor slot is not found here.
	 */
	public static Optional<ItemStack> findFirstWornStack(LivingEntity entity, Item item) {
		if (isPresent()) {
			return Api.findFirstWornStack(entity, item);
		}

		// Without Curios, only the non-hand equipment slots count as worn.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
				continue;
			}

			ItemStack inSlot = entity.getItemBySlot(slot);

			if (!inSlot.isEmpty() && inSlot.is(item)) {
				return Optional.of(inSlot);
			}
		}

		return Optional.empty();
	}

	private static final class Api {
		static Optional<ItemStack> findFirstWornStack(LivingEntity entity, Item item) {
			// An entity without a Curios inventory, or with no matching curio, yields an empty
			// Optional rather than an error.
			return CuriosApi.getCuriosInventory(entity)
					.flatMap(inv -> inv.findFirstCurio(item))
					.map(SlotResult::stack);
		}
	}
}
