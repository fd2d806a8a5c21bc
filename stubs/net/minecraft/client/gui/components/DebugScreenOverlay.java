// Stand-in for the host's net.minecraft.client.gui.components.DebugScreenOverlay, written from this project's calls.
package net.minecraft.client.gui.components;

/** The F3 overlay; closed unless toggled. */
public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }
}
