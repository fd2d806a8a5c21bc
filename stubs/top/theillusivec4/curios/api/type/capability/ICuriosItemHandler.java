// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, written from this project's calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

/** The curio slots of one entity, by slot id. Plain: slots are lists of stacks, grown on demand. */
public class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
    }

    public Optional<SlotResult> findFirstCurio(Item item) {
        for (Map.Entry<String, List<ItemStack>> entry : slots.entrySet()) {
            List<ItemStack> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty() && stack.is(item)) {
                    return Optional.of(new SlotResult(entry.getKey(), i, stack));
                }
            }
        }
        return Optional.empty();
    }
}
