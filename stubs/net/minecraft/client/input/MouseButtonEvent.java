// Stand-in for the host's net.minecraft.client.input.MouseButtonEvent, written from this project's calls.
package net.minecraft.client.input;

/** A mouse button press or release at a screen position (GUI pixels). */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }
}
