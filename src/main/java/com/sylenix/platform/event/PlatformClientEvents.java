package com.sylenix.platform.event;

import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only event subscription helpers.
 */
public final class PlatformClientEvents {

    private PlatformClientEvents() {}

    // ── Rendering ─────────────────────────────────────────────────────────────

    /**
     * Carries the rendering state passed to a {@link #onRenderGui} handler.
     *
     * @param gfx          the graphics context to draw with
     * @param deltaTracker the current partial-tick delta, used for interpolation
     */
    public record GuiRenderInfo(
            GuiGraphicsExtractor gfx,
            DeltaTracker deltaTracker
    ) {}

    /**
     * Registers a handler called every time the game renders a HUD frame.
     *
     * <p>The handler is invoked after Minecraft draws its own GUI layer, on the
     * same render call, so drawing here appears on top of the vanilla HUD.</p>
     *
     * @param handler receives a {@link GuiRenderInfo} containing the
     *                {@link GuiGraphicsExtractor} and current {@link DeltaTracker}
     */
    public static void onRenderGui(Consumer<GuiRenderInfo> handler) {
        // Each call adds a separate listener that is never removed, so calling this twice runs the
        // handler twice per frame. The lambda's parameter type selects the post-GUI event. The
        // partial tick is passed on as the DeltaTracker.
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) ->
                handler.accept(new GuiRenderInfo(event.getGuiGraphics(), event.getPartialTick()))
        );
    }
}
