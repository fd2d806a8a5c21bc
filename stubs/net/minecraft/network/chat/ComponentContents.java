// Stand-in for the host's net.minecraft.network.chat.ComponentContents, written from this project's calls.
package net.minecraft.network.chat;

/** What one component node holds itself (literal text, a translation key, ...), without siblings. */
public interface ComponentContents {
    /** The text of this node alone. */
    String text();
}
