package com.sylenix.codex.client;

import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.attachment.PlayerCodexState;
import com.sylenix.codex.network.SyncPlayerCodexStatePayload;
import com.sylenix.codex.network.UpdatePlayerCodexStatePayload;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side mirror of {@link PlayerCodexState}.
 *
 * <p>Populated from an incoming {@link SyncPlayerCodexStatePayload}. Updated
 * locally on navigation / scroll events, then flushed to the server via
 * {@link UpdatePlayerCodexStatePayload}:
 *
 * <ul>
 *   <li>{@linkplain #writeImmediate(PlayerCodexState) Non-scroll changes} —
 *       written immediately.</li>
 *   <li>{@linkplain #writeScrollDebounced(int) Scroll} — debounced at
 *       {@value #SCROLL_DEBOUNCE_MS} ms idle, to avoid one packet per
 *       scroll event.</li>
 * </ul>
 */
public final class ClientCodexState {

    /**
     * Shared by scroll and map-camera changes. Each change pushes the deadline out again: changes
     * at 1000 ms and 1500 ms flush no earlier than 3500 ms.
     */
    private static final long SCROLL_DEBOUNCE_MS = 2_000L;

    /**
     * Starts at DEFAULT so get() never returns null before the first sync. The loaded flag tells
     * callers whether server data has arrived yet.
     */
    private static volatile PlayerCodexState state = PlayerCodexState.DEFAULT;
    private static volatile boolean loaded = false;
    private static volatile long pendingScrollFlushAt = 0L;
    private static volatile boolean scrollDirty = false;

    private ClientCodexState() {}

    public static PlayerCodexState get() {
        return state;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** Replaces the local mirror from a server sync. */
    public static void apply(SyncPlayerCodexStatePayload payload) {
        state = payload.state();
        loaded = true;
        // The HUD reads the navigation state before any codex screen opens, so seed it here too.
        if (!CodexNavState.INSTANCE.isRestored()) CodexNavState.INSTANCE.restoreFromSync(state);
        // A server sync replaces any unsent local change, so the pending flush is cancelled rather
        // than sending the synced state back.
        scrollDirty = false;
    }

    /** Resets to defaults. Called on logout. */
    public static void clear() {
        state = PlayerCodexState.DEFAULT;
        loaded = false;
        scrollDirty = false;
    }

    // ----- Mutators -----------------------------------------------------------

    /**
     * Writes {@code next} as the full state and flushes immediately to the server.
     * Use for any non-scroll mutation (navigation, bookmark, back-stack push).
     */
    public static void writeImmediate(PlayerCodexState next) {
        // Unchanged state sends no packet.
        if (next.equals(state)) return;
        state = next;
        // The full state sent here already carries any pending scroll or camera change, so the
        // debounced flush is no longer needed.
        scrollDirty = false;
        sendToServer(new UpdatePlayerCodexStatePayload(next));
    }

    /**
     * Updates the local mirror with a new scroll offset and arms the debounced
     * flush. The server sees only one write per
     * {@value #SCROLL_DEBOUNCE_MS} ms idle window.
     */
    public static void writeScrollDebounced(int scrollY) {
        // Keeps the current page and replaces only the scroll offset.
        PlayerCodexState updated = state.withPage(state.lastPageId(), scrollY);
        if (updated.equals(state)) return;
        state = updated;
        scrollDirty = true;
        // Every call restarts the window, so the flush waits for 2 s with no further scrolling.
        pendingScrollFlushAt = System.currentTimeMillis() + SCROLL_DEBOUNCE_MS;
    }

    /**
     * Drains a pending debounced write if the idle window has elapsed. Hooked from
     * {@code ClientTickEvent.Post}.
     */
    public static void tick() {
        if (!scrollDirty) return;
        // Still inside the idle window; checked again next tick.
        if (System.currentTimeMillis() < pendingScrollFlushAt) return;
        scrollDirty = false;
        // Sends the whole current state, so a camera change armed by writeMapCameraDebounced goes
        // out in the same packet.
        sendToServer(new UpdatePlayerCodexStatePayload(state));
    }

    /**
     * Updates the local mirror with a new map-camera and arms the debounced
     * flush, collapsing rapid camera changes into one wire write per
     * {@value #SCROLL_DEBOUNCE_MS} ms idle.
     */
    public static void writeMapCameraDebounced(double panX, double panY, double zoom) {
        PlayerCodexState updated = state.withMapCamera(panX, panY, zoom);
        if (updated.equals(state)) return;
        state = updated;
        // Reuses the scroll flag and deadline, so scroll and camera changes collapse into one
        // flush.
        scrollDirty = true;
        pendingScrollFlushAt = System.currentTimeMillis() + SCROLL_DEBOUNCE_MS;
    }

    /**
     * Writes the map-pinned node immediately. Pass {@code null} to clear.
     */
    public static void writeMapPinImmediate(@Nullable Identifier pinnedNode) {
        PlayerCodexState updated = state.withMapPin(pinnedNode);
        if (updated.equals(state)) return;
        state = updated;
        scrollDirty = false;
        sendToServer(new UpdatePlayerCodexStatePayload(updated));
    }

    /**
     * Writes the map filter UI state immediately.
     */
    public static void writeMapFiltersImmediate(
            boolean expanded, Set<Integer> tiers, Set<String> states, boolean showBands) {
        PlayerCodexState updated = state.withMapFilters(expanded, tiers, states, showBands);
        if (updated.equals(state)) return;
        state = updated;
        scrollDirty = false;
        sendToServer(new UpdatePlayerCodexStatePayload(updated));
    }

    private static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        // With no connection the update is dropped, not queued. The local mirror still holds it
        // until the next write or sync.
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(payload));
        }
    }
}
