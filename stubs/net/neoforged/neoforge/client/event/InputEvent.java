// Stand-in for the host's net.neoforged.neoforge.client.event.InputEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Raw input events, posted on NeoForge.EVENT_BUS. */
public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /**
     * The mouse wheel turned while in game: {@code new InputEvent.MouseScrollingEvent(dx, dy)}.
     * Cancelling it keeps the game from using the scroll.
     */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX;
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY) {
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }
    }
}
