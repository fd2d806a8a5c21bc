package com.sylenix.pollution;

import net.neoforged.bus.api.IEventBus;

/**
 * Wires the pollution subsystem: air, water and soil counters share the
 * {@link PollutionAttachments#CHUNK_POLLUTION} chunk attachment.
 */
public final class SylenixPollution {

    private SylenixPollution() {}

    /**
     * Loading PollutionAttachments runs its static registration of the chunk attachment.
     */
    public static void bootstrap(IEventBus modEventBus) {
        PollutionAttachments.touch();
    }
}
