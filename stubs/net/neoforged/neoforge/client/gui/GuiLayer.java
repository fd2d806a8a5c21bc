// Stand-in for the host's net.neoforged.neoforge.client.gui.GuiLayer, written from this project's calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** One layer of the in-game HUD. */
@FunctionalInterface
public interface GuiLayer {
    void render(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker);
}
