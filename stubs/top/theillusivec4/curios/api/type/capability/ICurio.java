// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICurio, written from this project's calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;

/** What Curios asks of an item that can be worn in a curio slot. */
public interface ICurio {
    ItemStack getStack();
}
