package com.sylenix.npc.client;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;

/**
 * Client-side map UUID → expiry game-time. Populated from {@code WorkerLocatePayload},
 * purged and pulsed by {@link #tick} each client tick.
 */
public final class WorkerHighlightTracker {

    private static final int DURATION_TICKS = 100;

    /**
     * Plain HashMap; the shown callers reach it only on the client thread (add through
     * enqueueWork, tick from the client tick).
     */
    private static final Map<UUID, Long> ENTRIES = new HashMap<>();

    private WorkerHighlightTracker() {}

    public static void add(UUID workerId, long nowTick) {
        // A repeat locate for the same worker replaces the expiry, restarting the full 100-tick
        // window.
        ENTRIES.put(workerId, nowTick + DURATION_TICKS);
    }

    public static boolean isEmpty() { return ENTRIES.isEmpty(); }

    /** Remove expired entries; spawn END_ROD pulse particles above highlighted workers in view. */
    public static void tick(long nowTick) {
        if (ENTRIES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        var it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // Expiry is exclusive: an entry added at tick T pulses through T+99 and is dropped at
            // T+100.
            if (e.getValue() <= nowTick) { it.remove(); continue; }

            // Find the entity by UUID with a linear scan.
            for (var ent : mc.level.entitiesForRendering()) {
                if (ent instanceof SylenixWorker w
                        && w.getUUID().equals(e.getKey())) {
                    // Four particles sit 90° apart on a 0.5-block circle, 0.3 blocks above the
                    // hitbox, and the circle rotates 0.3 rad per tick.
                    double cy = w.getY() + w.getBbHeight() + 0.3;
                    for (int i = 0; i < 4; i++) {
                        double angle = (nowTick * 0.3) + (i * Math.PI / 2.0);
                        double dx = Math.cos(angle) * 0.5;
                        double dz = Math.sin(angle) * 0.5;
                        mc.level.addParticle(ParticleTypes.END_ROD,
                                w.getX() + dx, cy, w.getZ() + dz, 0, 0.05, 0);
                    }
                    // Stops at the first match. A worker not being rendered gets no particles but
                    // keeps its entry until expiry.
                    break;
                }
            }
        }
    }
}
