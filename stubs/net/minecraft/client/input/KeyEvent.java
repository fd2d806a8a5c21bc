// Stand-in for the host's net.minecraft.client.input.KeyEvent, written from this project's calls.
package net.minecraft.client.input;

/** A key press: GLFW key code, scancode and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }

    public boolean isEscape() {
        return key == 256;
    }
}
