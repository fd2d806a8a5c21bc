// Stand-in for Curios' top.theillusivec4.curios.api.SlotResult, written from this project's calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

/** A stack found in a curio slot, with the slot it sits in. */
public record SlotResult(String slotId, int index, ItemStack stack) {
}
