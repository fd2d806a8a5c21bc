// Stand-in for the host's net.neoforged.neoforge.client.event.ClientTickEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on NeoForge.EVENT_BUS around each client tick. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Before the client ticks: {@code new ClientTickEvent.Pre()}. */
    public static class Pre extends ClientTickEvent {
        public Pre() {
        }
    }

    /** After the client ticked: {@code new ClientTickEvent.Post()}. */
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
