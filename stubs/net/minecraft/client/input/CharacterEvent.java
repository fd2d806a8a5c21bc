// Stand-in for the host's net.minecraft.client.input.CharacterEvent, written from this project's calls.
package net.minecraft.client.input;

/** A typed character (Unicode code point) with modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }
}
