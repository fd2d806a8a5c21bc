// Stand-in for NeoForge's AddServerReloadListenersEvent, written from this project's calls.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/**
 * Posted on NeoForge.EVENT_BUS when the server collects its data reload listeners:
 * new AddServerReloadListenersEvent(). Afterwards the host runs getListeners() in order.
 */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddServerReloadListenersEvent() {
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("Duplicate reload listener " + id);
        }
        standin.Joined.add("reload listeners", id);
    }

    /** The listeners added, in the order they were added. */
    public Map<Identifier, PreparableReloadListener> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }
}
