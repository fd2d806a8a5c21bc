package com.sylenix.construction.ghost.client;

import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.platform.client.SylenixKeybinds;

import java.util.function.IntPredicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only Z-layer filter for blueprint ghost preview. While holding
 * the {@link #CYCLE_LAYER} key and scrolling the mouse wheel, the player
 * changes a per-client mode that filters which Y layers of an active
 * blueprint render as ghosts. Useful in dense industrial builds where the
 * full 3D model shows too much stuff at once and the player only cares
 * about one floor at a time.
 *
 * <p>Modes:
 * <ul>
 *   <li>{@link Mode#ALL} — every Y layer renders (default).</li>
 *   <li>{@link Mode#SINGLE} — only {@link #activeLayer} is visible.</li>
 *   <li>{@link Mode#AT_OR_BELOW} — Y &lt;= activeLayer renders.</li>
 *   <li>{@link Mode#AT_OR_ABOVE} — Y &gt;= activeLayer renders.</li>
 * </ul>
 *
 * <p>Interaction:
 * <ul>
 *   <li>Hold the key + scroll wheel — activeLayer +/- by 1, clamped to
 *       the height of the tallest active blueprint.</li>
 *   <li>Hold the key + Shift + scroll wheel — cycle mode forward / backward.</li>
 * </ul>
 *
 * <p>State is per-client and isn't persisted.
 */
public final class BlueprintZLayerFilter {

    /**
     * Filter mode cycled with Shift + key + wheel. Display names are the
     * lang keys {@code sylenix.ghost.zlayer.<name>}.
     */
    public enum Mode {
        /**
         * Declaration order is the Shift+scroll cycle order, because the scroll handler steps
         * through Mode.values() by ordinal.
         */
        ALL("sylenix.ghost.zlayer.all"),
        SINGLE("sylenix.ghost.zlayer.single"),
        AT_OR_BELOW("sylenix.ghost.zlayer.at_or_below"),
        AT_OR_ABOVE("sylenix.ghost.zlayer.at_or_above");

        private final String langKey;
        Mode(String langKey) { this.langKey = langKey; }
        public String langKey() { return langKey; }
    }

    /**
     * Key that must be held while scrolling to adjust the filter. Shown in
     * the Controls menu so players can rebind it.
     */
    public static final KeyMapping CYCLE_LAYER = new KeyMapping(
            "key.sylenix.blueprint_zlayer_cycle",
            341,  // left Control by default
            SylenixKeybinds.MAIN);

    private static Mode mode = Mode.ALL;
    /** Local Y layer (within a blueprint) that the SINGLE / AT_OR_BELOW / AT_OR_ABOVE modes key off. */
    private static int activeLayer = 0;

    private BlueprintZLayerFilter() {}

    /**
     * The key mapping is registered on the mod bus, but scroll events are game events, so that
     * listener goes on NeoForge.EVENT_BUS.
     */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(BlueprintZLayerFilter::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(BlueprintZLayerFilter::onMouseScroll);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CYCLE_LAYER);
    }

    private static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Scrolling while a GUI is open belongs to that screen, and with no player there is
        // nothing to preview.
        if (mc.player == null || mc.screen != null) return;
        if (!CYCLE_LAYER.isDown()) return;
        // Only intercept scroll when at least one ghost projection is
        // active; otherwise the filter does nothing visible and
        // swallowing scroll would be rude.
        if (!ClientGhostProjections.instance().activeProjections().iterator().hasNext()) return;
        // Only the sign of the delta is used, so one wheel notch moves exactly one step whatever
        // its size.
        double scroll = event.getScrollDeltaY();
        if (scroll == 0) return;

        int delta = scroll > 0 ? 1 : -1;
        if (mc.player.isShiftKeyDown()) {
            // Shift+Scroll cycles mode forward/back.
            Mode[] modes = Mode.values();
            // Adding modes.length keeps the operand non-negative when stepping back. For example,
            // from ALL: (0 - 1 + 4) % 4 = 3, which is AT_OR_ABOVE.
            int idx = (mode.ordinal() + delta + modes.length) % modes.length;
            // Changing the mode leaves activeLayer as it is; it is only re-clamped on a bare
            // scroll.
            mode = modes[idx];
        } else {
            // Bare scroll adjusts activeLayer by one.
            activeLayer = clampLayer(activeLayer + delta);
        }
        showStatusActionbar(mc);
        // Cancelling keeps the same scroll from also switching the hotbar slot. The early returns
        // above leave vanilla scrolling untouched.
        event.setCanceled(true);
    }

    /**
     * Bound the active layer to {@code [0, top]}, where top is the highest
     * local Y of the tallest active blueprint.
     */
    private static int clampLayer(int layer) {
        int max = 0;
        for (GhostProjection p : ClientGhostProjections.instance().activeProjections()) {
            // Size is a count, so the top local Y is size - 1. A blueprint 5 high allows layers
            // 0..4.
            int top = p.blueprint().size().getY() - 1;
            if (top > max) max = top;
        }
        // With no active projections, max stays 0 and the layer clamps to 0.
        return Math.max(0, Math.min(layer, max));
    }

    private static void showStatusActionbar(Minecraft mc) {
        if (mc.player == null) return;
        Component msg = Component.translatable(
                "sylenix.ghost.zlayer.status",
                Component.translatable(mode.langKey()),
                activeLayer);
        // sendOverlayMessage places the text above the hotbar (action bar).
        mc.player.sendOverlayMessage(msg);
    }

    /**
     * @return predicate over local Y (within a blueprint) that decides
     *         whether a ghost block at that Y should render, given the
     *         current mode + activeLayer. {@link
     *         com.sylenix.construction.ghost.client.GhostBlockRenderer}
     *         consults this per entry per frame.
     */
    public static IntPredicate allowPredicate(GhostProjection projection) {
        // The mode is fixed when the predicate is built, while activeLayer is read each time
        // test() runs.
        return switch (mode) {
            case ALL -> y -> true;
            case SINGLE -> y -> y == activeLayer;
            case AT_OR_BELOW -> y -> y <= activeLayer;
            case AT_OR_ABOVE -> y -> y >= activeLayer;
        };
    }

    /** Currently active filter mode. */
    public static Mode currentMode() { return mode; }

    /** Currently active Y layer value (local to the blueprint). */
    public static int currentLayer() { return activeLayer; }
}
