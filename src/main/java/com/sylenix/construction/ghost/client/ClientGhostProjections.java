package com.sylenix.construction.ghost.client;

import com.sylenix.construction.ghost.GhostProjection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Client-side registry of currently-visible projections. One instance per
 * client. Driven by {@link ClientGhostNetwork} payload handlers.
 *
 * <p>Each dispelled block fades out over {@link #FADE_TICKS} client ticks —
 * once the animation completes, the fade animator marks the position as
 * dispelled on its projection. Keeps the visual satisfying without requiring
 * the server to roundtrip each tick.
 */
public final class ClientGhostProjections {
    /**
     * Fade length in client ticks. It is also the divisor the renderer uses to scale alpha during
     * a fade.
     */
    public static final int FADE_TICKS = 10;

    private static final ClientGhostProjections INSTANCE = new ClientGhostProjections();

    private final Map<UUID, GhostProjection> active = new HashMap<>();
    /** Per-projection map of block positions actively fading, with their
     *  remaining tick counter. When the counter runs out the position is
     *  stamped into the projection's dispelled set and no longer animated. */
    private final Map<UUID, Map<BlockPos, Integer>> fadingByProjection = new HashMap<>();

    private ClientGhostProjections() {}

    public static ClientGhostProjections instance() {
        return INSTANCE;
    }

    public void addProjection(GhostProjection projection) {
        // The map is keyed by id, so a repeated id replaces the earlier projection. Any fades
        // under that id carry over to the replacement.
        active.put(projection.id(), Objects.requireNonNull(projection));
    }

    public void removeProjection(UUID projectionId) {
        active.remove(projectionId);
        fadingByProjection.remove(projectionId);
    }

    public void clear() {
        active.clear();
        fadingByProjection.clear();
    }

    public void beginFade(UUID projectionId, BlockPos relativePos) {
        // Calling this again for a position already fading restarts its counter at FADE_TICKS.
        // Fades may be queued for ids that are not active yet.
        fadingByProjection
                .computeIfAbsent(projectionId, k -> new HashMap<>())
                .put(relativePos.immutable(), FADE_TICKS);
    }

    public void tickFades() {
        for (Map.Entry<UUID, Map<BlockPos, Integer>> e : fadingByProjection.entrySet()) {
            UUID projId = e.getKey();
            Map<BlockPos, Integer> fades = e.getValue();
            GhostProjection proj = active.get(projId);
            // Fades whose projection is gone are discarded without being marked dispelled. The
            // empty inner map remains.
            if (proj == null) {
                fades.clear();
                continue;
            }
            fades.entrySet().removeIf(entry -> {
                int remaining = entry.getValue() - 1;
                // Starting at FADE_TICKS = 10, the position is marked dispelled on the 10th call
                // to tickFades.
                if (remaining <= 0) {
                    proj.markDispelled(entry.getKey());
                    return true;
                }
                entry.setValue(remaining);
                return false;
            });
        }
    }

    public Iterable<GhostProjection> activeProjections() {
        // This is a read-only live view, so callers see later additions but cannot remove entries
        // through it.
        return Collections.unmodifiableCollection(active.values());
    }

    /** Remaining fade ticks per block of a projection; empty if nothing is fading. */
    public Map<BlockPos, Integer> fadingFor(UUID projectionId) {
        Map<BlockPos, Integer> m = fadingByProjection.get(projectionId);
        // Map.of() is immutable, so callers must not write into the returned map.
        return m != null ? m : Map.of();
    }
}
