// Stand-in for the host's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Client connection events, posted on NeoForge.EVENT_BUS. */
public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    /** Posted when the client player logs in: {@code new ClientPlayerNetworkEvent.LoggingIn()}. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn() {
        }
    }

    /** Posted when the client player leaves the world: {@code new ClientPlayerNetworkEvent.LoggingOut()}. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }
}
