// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.IItemDecorator;

/**
 * Mod-bus event: the mod adds decorators drawn over item slots. The launcher constructs it with
 * {@code new RegisterItemDecorationsEvent()}.
 */
public class RegisterItemDecorationsEvent extends Event {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new LinkedHashMap<>();

    public RegisterItemDecorationsEvent() {
    }

    public void register(ItemLike item, IItemDecorator decorator) {
        Item key = item.asItem();
        synchronized (DECORATORS) {
            DECORATORS.computeIfAbsent(key, k -> new ArrayList<>()).add(decorator);
        }
        standin.Joined.add("item decorations", ClientNames.of(BuiltInRegistries.ITEM, key));
    }

    /** Host lookup: the decorators registered for an item (empty if none). */
    public static List<IItemDecorator> decorators(Item item) {
        synchronized (DECORATORS) {
            return List.copyOf(DECORATORS.getOrDefault(item, List.of()));
        }
    }
}
