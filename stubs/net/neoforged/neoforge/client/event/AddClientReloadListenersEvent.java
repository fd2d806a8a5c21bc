// Stand-in for the host's net.neoforged.neoforge.client.event.AddClientReloadListenersEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event: the mod adds reload listeners for the client's resources. The launcher
 * constructs it with {@code new AddClientReloadListenersEvent()}, posts it, and feeds
 * {@link #getListeners()} (or {@link #allListeners()}) the client resource manager.
 */
public class AddClientReloadListenersEvent extends Event {
    private static final Map<Identifier, PreparableReloadListener> ALL = new LinkedHashMap<>();

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddClientReloadListenersEvent() {
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        listeners.put(id, listener);
        synchronized (ALL) {
            ALL.put(id, listener);
        }
        standin.Joined.add("client reload listeners", id);
    }

    public Map<Identifier, PreparableReloadListener> getListeners() {
        return java.util.Collections.unmodifiableMap(new LinkedHashMap<>(listeners));
    }

    /** Host lookup: every client reload listener added so far, in order. */
    public static List<PreparableReloadListener> allListeners() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }
}
