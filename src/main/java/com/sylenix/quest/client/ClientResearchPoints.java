/*
 * Keeps the research-point balance last synced from the server; handleSync sets it on the client
 * thread and balance() reads it, returning 0 before any sync.
 */
package com.sylenix.quest.client;

import com.sylenix.quest.network.SyncResearchPointsPayload;

import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientResearchPoints {

    private ClientResearchPoints() {}

    private static final AtomicInteger BALANCE = new AtomicInteger();

    public static int balance() { return BALANCE.get(); }

    public static void handleSync(SyncResearchPointsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> BALANCE.set(payload.balance()));
    }
}
