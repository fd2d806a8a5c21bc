// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, written from this project's calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

/** The curio slots of one entity, by slot id: one stack each, for the slots its type was assigned. */
public class ICuriosItemHandler {
    private final Map<String, ItemStack> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(List<String> slotIds) {
        slotIds.forEach(id -> slots.put(id, ItemStack.EMPTY));
    }

    public Optional<SlotResult> findFirstCurio(Item item) {
        for (Map.Entry<String, ItemStack> entry : slots.entrySet()) {
            ItemStack stack = entry.getValue();
            if (!stack.isEmpty() && stack.is(item)) {
                return Optional.of(new SlotResult(entry.getKey(), 0, stack));
            }
        }
        return Optional.empty();
    }

    /**
     * Host method, as a click on a slot of the Curios screen: puts the stack into the slot and
     * returns what was there. Null (nothing changes) when the entity has no such slot or the stack
     * is not in the slot's item tag (curios:&lt;slot&gt;).
     */
    public ItemStack standinSwap(String slotId, ItemStack stack) {
        if (!slots.containsKey(slotId) || !stack.isEmpty()
                && !stack.is(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("curios", slotId)))) {
            return null;
        }
        return slots.put(slotId, stack);
    }
}
