// Stand-in for Curios' top.theillusivec4.curios.api.CuriosCapability, written from this project's calls.
package top.theillusivec4.curios.api;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.ItemCapability;
import top.theillusivec4.curios.api.type.capability.ICurio;

/** Curios' capabilities. */
public final class CuriosCapability {
    /** An item's curio behaviour. */
    public static final ItemCapability<ICurio, Void> ITEM =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("curios", "item"), ICurio.class);

    private CuriosCapability() {
    }
}
