package com.sylenix.npc.zone;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Armed zone-marker pick state per player. Consumed by the next right-click
 * on a {@code ZoneMarkerBlock} (one-shot). Auto-clears after
 * 30 s × 20 tps = 600 ticks.
 */
public final class ArmedZonePickState {

    /** 30 s @ 20 tps. */
    public static final int DEFAULT_TICKS = 600;

    /**
     * One entry per player UUID. Arming again replaces the earlier pick and restarts the countdown
     * at DEFAULT_TICKS.
     */
    private static final Map<UUID, ArmedZonePickState> STATE = new HashMap<>();

    private final UUID workerId;
    private int ticksLeft;

    private ArmedZonePickState(UUID workerId, int ticksLeft) {
        this.workerId = workerId;
        this.ticksLeft = ticksLeft;
    }

    public UUID workerId() {
        return workerId;
    }

    public int ticksLeft() {
        return ticksLeft;
    }

    /** Arm {@code player} targeting {@code workerId}. DEFAULT_TICKS auto-clear. */
    public static void arm(ServerPlayer player, UUID workerId) {
        STATE.put(player.getUUID(), new ArmedZonePickState(workerId, DEFAULT_TICKS));
    }

    /** Clear the armed state for {@code player}. Idempotent. */
    public static void clear(ServerPlayer player) {
        STATE.remove(player.getUUID());
    }

    /** Raw UUID-keyed clear. */
    public static void clearByUuid(UUID playerId) {
        STATE.remove(playerId);
    }

    public static Optional<ArmedZonePickState> lookup(ServerPlayer player) {
        return Optional.ofNullable(STATE.get(player.getUUID()));
    }

    /**
     * Per-player tick handler. Decrements {@code ticksLeft} and clears the
     * state when it hits zero.
     */
    public static void tickPlayer(ServerPlayer player) {
        ArmedZonePickState s = STATE.get(player.getUUID());
        if (s == null) return;
        // Pre-decrement: a pick armed with 600 ticks is removed on the 600th call. Using <= 0 also
        // drops a pick armed with zero or negative ticks on its first tick.
        if (--s.ticksLeft <= 0) {
            STATE.remove(player.getUUID());
        }
    }

    public static void resetForTests() {
        STATE.clear();
    }

    /**
     * Sets an arbitrary tick count instead of DEFAULT_TICKS, so expiry can be tested in a few
     * calls.
     */
    static void armForTests(UUID playerId, UUID workerId, int ticks) {
        STATE.put(playerId, new ArmedZonePickState(workerId, ticks));
    }

    /**
     * Mirrors tickPlayer without needing a ServerPlayer, and must keep the same countdown rule.
     */
    static void tickByUuid(UUID playerId) {
        ArmedZonePickState s = STATE.get(playerId);
        if (s == null) return;
        if (--s.ticksLeft <= 0) {
            STATE.remove(playerId);
        }
    }

    static Optional<ArmedZonePickState> lookupByUuid(UUID playerId) {
        return Optional.ofNullable(STATE.get(playerId));
    }
}
