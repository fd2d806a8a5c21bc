package com.sylenix.construction.client;

import com.sylenix.construction.network.BlueprintAuthorNamesPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side filing-cabinet UUID → display-name cache. Populated by
 * {@link BlueprintAuthorNamesPayload}. The cache is cleared whenever it reaches
 * its cap, keeping it bounded across long sessions.
 */
public final class ClientBlueprintFilingCabinet {
    private static final int MAX_ENTRIES = 512;
    private static final Map<UUID, String> CACHE = new HashMap<>();

    private ClientBlueprintFilingCabinet() {}

    public static void handleAuthorNames(BlueprintAuthorNamesPayload payload, IPayloadContext ctx) {
        // The map is touched on the client work thread here. The cap is checked once per payload,
        // so a large payload can push the map past 512 entries until the next payload arrives.
        ctx.enqueueWork(() -> {
            if (CACHE.size() >= MAX_ENTRIES) CACHE.clear();
            for (BlueprintAuthorNamesPayload.Entry e : payload.entries()) {
                CACHE.put(e.uuid(), e.name());
            }
        });
    }

    public static Optional<String> nameFor(UUID uuid) {
        // Empty when the name has not arrived yet or was dropped by a clear.
        return Optional.ofNullable(CACHE.get(uuid));
    }
}
