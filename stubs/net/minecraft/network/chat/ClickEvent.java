// Stand-in for the host's net.minecraft.network.chat.ClickEvent, written from this project's calls.
package net.minecraft.network.chat;

import java.net.URI;

/** What clicking a piece of chat text does. */
public interface ClickEvent {
    /** Runs a command as the player. */
    record RunCommand(String command) implements ClickEvent {
    }

    /** Puts a command into the chat box. */
    record SuggestCommand(String command) implements ClickEvent {
    }

    record OpenUrl(URI uri) implements ClickEvent {
    }

    record CopyToClipboard(String value) implements ClickEvent {
    }

    record ChangePage(int page) implements ClickEvent {
    }
}
