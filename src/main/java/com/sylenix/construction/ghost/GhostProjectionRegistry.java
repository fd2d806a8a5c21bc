package com.sylenix.construction.ghost;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side authoritative registry of active ghost projections. One global singleton.
 * Cap of 4 per player: when a 5th projection lands, the oldest is dropped and a dispel-all
 * packet follows so the client renderer drops it.
 *
 * <p>Stored as a {@link ConcurrentHashMap} + a {@link List} per owner; each per-owner list is
 * guarded by synchronizing on it.</p>
 */
public final class GhostProjectionRegistry {

    public static final int MAX_PROJECTIONS_PER_PLAYER = 4;

    private final Map<UUID, List<GhostProjection>> byOwner = new ConcurrentHashMap<>();
    /** Reverse index for O(1) lookup and unregister by id. */
    private final Map<UUID, GhostProjection> byProjectionId = new ConcurrentHashMap<>();

    private static final GhostProjectionRegistry SERVER_INSTANCE = new GhostProjectionRegistry();

    public static GhostProjectionRegistry server() { return SERVER_INSTANCE; }

    private GhostProjectionRegistry() { }

    /**
     * Register a new projection for {@code owner}. If at {@link #MAX_PROJECTIONS_PER_PLAYER},
     * the oldest is dropped (server-side + a dispel-all packet to the client for cleanup).
     *
     * @return the new {@link GhostProjection}; a start packet is also sent to the owner.
     */
    public GhostProjection register(ServerPlayer owner,
                                    BlueprintData blueprint,
                                    BlockPos anchor,
                                    Identifier label) {
        UUID ownerId = owner.getUUID();
        UUID projectionId = UUID.randomUUID();
        GhostProjection proj = new GhostProjection(projectionId, blueprint, anchor, ownerId, label);

        // An owner's list stays in the map even when emptied by unregister; only clearForPlayer
        // removes it.
        List<GhostProjection> list = byOwner.computeIfAbsent(ownerId, k -> new ArrayList<>());
        synchronized (list) {
            // Cap active projections per player — evict oldest if at cap.
            while (list.size() >= MAX_PROJECTIONS_PER_PLAYER) {
                GhostProjection evicted = list.remove(0);
                byProjectionId.remove(evicted.id());
                ConstructionNetworking.sendDispelAll(owner, evicted.id());
            }
            list.add(proj);
        }
        // This is added to the id index after the lock. Until then the projection is invisible to
        // get and activeProjectionsNear.
        byProjectionId.put(projectionId, proj);

        ConstructionNetworking.sendStart(owner, proj);
        ResearchTriggerDispatcher.INSTANCE.fireGhostProjectionStarted(owner);
        return proj;
    }

    /** Looks up an active projection by its id. */
    public Optional<GhostProjection> get(UUID projectionId) {
        return Optional.ofNullable(byProjectionId.get(projectionId));
    }

    public List<GhostProjection> projectionsFor(UUID ownerId) {
        List<GhostProjection> list = byOwner.get(ownerId);
        if (list == null) return List.of();
        // The list is copied under the lock so callers can iterate without holding it.
        synchronized (list) { return List.copyOf(list); }
    }

    /** Remove a single projection and notify the client. */
    public void unregister(UUID projectionId, ServerPlayer owner) {
        // Removing by id first makes a repeated call return early, so only one dispel packet is
        // sent.
        GhostProjection proj = byProjectionId.remove(projectionId);
        if (proj == null) return;
        List<GhostProjection> list = byOwner.get(proj.ownerId());
        if (list != null) {
            synchronized (list) { list.removeIf(p -> p.id().equals(projectionId)); }
        }
        ConstructionNetworking.sendDispelAll(owner, projectionId);
    }

    /**
     * Variant of {@link #unregister(UUID, ServerPlayer)} for callers that don't have the owning
     * {@link ServerPlayer} handle. Looks up the online player by the projection's own
     * {@link GhostProjection#ownerId}; if they're offline, removes server-side state only.
     */
    public void unregisterFromServer(UUID projectionId, MinecraftServer server) {
        // This uses get rather than remove, because unregister does its own removal when the owner
        // is online.
        GhostProjection proj = byProjectionId.get(projectionId);
        if (proj == null) return;
        ServerPlayer owner = server.getPlayerList().getPlayer(proj.ownerId());
        if (owner != null) {
            unregister(projectionId, owner);
        } else {
            // Offline owner — server-side cleanup only, no packet sent.
            byProjectionId.remove(projectionId);
            List<GhostProjection> list = byOwner.get(proj.ownerId());
            if (list != null) {
                synchronized (list) { list.removeIf(p -> p.id().equals(projectionId)); }
            }
        }
    }

    /** Remove every projection for {@code owner} server-side; no packet is sent. */
    public void clearForPlayer(ServerPlayer owner) {
        // The whole list is detached first, then its ids are purged from the reverse index.
        List<GhostProjection> list = byOwner.remove(owner.getUUID());
        if (list == null) return;
        synchronized (list) {
            for (GhostProjection p : list) byProjectionId.remove(p.id());
        }
    }

    /**
     * Find projections whose anchor lies within {@code radius + 32} blocks of {@code worldPos}
     * (used by the matcher).
     */
    public List<GhostProjection> activeProjectionsNear(BlockPos worldPos, int radius) {
        List<GhostProjection> out = new ArrayList<>();
        // The range is inclusive squared distance to the anchor. For example, radius 32 gives
        // (32+32)² = 4096, so dx=dy=dz=36 (3888) is in range.
        int rangeSq = (radius + 32) * (radius + 32);
        // This scans every player's projections; ownership filtering is left to the caller.
        for (GhostProjection p : byProjectionId.values()) {
            BlockPos a = p.anchor();
            int dx = a.getX() - worldPos.getX();
            int dy = a.getY() - worldPos.getY();
            int dz = a.getZ() - worldPos.getZ();
            if (dx * dx + dy * dy + dz * dz <= rangeSq) {
                out.add(p);
            }
        }
        return out;
    }

    /** Wipe everything. */
    public void clearAll() {
        // No packets are sent, so clients must be cleared separately.
        byOwner.clear();
        byProjectionId.clear();
    }
}
