// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event: the mod adds its key mappings and key categories. The launcher constructs it with
 * {@code new RegisterKeyMappingsEvent()} (or with the client's key-mapping list to add to), posts
 * it, and reads {@link #getKeyMappings()}.
 */
public class RegisterKeyMappingsEvent extends Event {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final List<KeyMapping> target;
    private final List<KeyMapping> mappings = new ArrayList<>();
    private final List<KeyMapping.Category> categories = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
        this(null);
    }

    /** @param target a list (e.g. the client's options key list) every registered mapping is also added to */
    public RegisterKeyMappingsEvent(List<KeyMapping> target) {
        this.target = target;
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
        synchronized (ALL) {
            ALL.add(mapping);
        }
        if (target != null) {
            target.add(mapping);
        }
        standin.Joined.add("key mappings", mapping.getName());
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
        standin.Joined.add("key categories", category.id());
    }

    public List<KeyMapping> getKeyMappings() {
        return List.copyOf(mappings);
    }
}
