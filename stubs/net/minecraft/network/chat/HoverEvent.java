// Stand-in for the host's net.minecraft.network.chat.HoverEvent, written from this project's calls.
package net.minecraft.network.chat;

/** What hovering a piece of chat text shows. */
public interface HoverEvent {
    /** Shows a text. */
    record ShowText(Component value) implements HoverEvent {
    }
}
