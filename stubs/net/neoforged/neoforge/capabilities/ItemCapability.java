// Stand-in for NeoForge's ItemCapability, written from this project's calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A capability item stacks can give. Providers registered through RegisterCapabilitiesEvent are
 * kept here; {@link #getCapability(ItemStack, Object)} asks them.
 */
public final class ItemCapability<T, C> extends BaseCapability<T, C> {
    private static final Map<Identifier, ItemCapability<?, ?>> ALL = new ConcurrentHashMap<>();

    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> byItem = new ConcurrentHashMap<>();

    private ItemCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        super(name, typeClass, contextClass);
    }

    @SuppressWarnings("unchecked")
    public static <T, C> ItemCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        ItemCapability<?, ?> cap = ALL.computeIfAbsent(name, n -> new ItemCapability<>(n, typeClass, contextClass));
        if (cap.typeClass() != typeClass || cap.contextClass() != contextClass) {
            throw new IllegalArgumentException("Capability " + name + " already exists with other types");
        }
        return (ItemCapability<T, C>) cap;
    }

    public static <T> ItemCapability<T, Void> createVoid(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        byItem.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    /** Asks the providers registered for the stack's item; null when none answers. */
    public T getCapability(ItemStack stack, C context) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        List<ICapabilityProvider<ItemStack, C, T>> providers = byItem.get(stack.getItem());
        if (providers == null) {
            return null;
        }
        for (ICapabilityProvider<ItemStack, C, T> provider : providers) {
            T found = provider.getCapability(stack, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
