// Stand-in for NeoForge's TicketHelper, written from this project's calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** What a controller's validation callback sees of its tickets in one level, and may remove. */
public final class TicketHelper {
    private final Map<BlockPos, TicketSet> blockTickets;

    TicketHelper(Map<BlockPos, TicketSet> blockTickets) {
        this.blockTickets = blockTickets;
    }

    /** The tickets by owner position (a snapshot: removing while iterating is safe). */
    public Map<BlockPos, TicketSet> getBlockTickets() {
        return Collections.unmodifiableMap(new java.util.LinkedHashMap<>(blockTickets));
    }

    public void removeTicket(BlockPos owner, long chunk, boolean ticking) {
        TicketSet set = blockTickets.get(owner);
        if (set != null) {
            set.getChunks(ticking).remove(chunk);
            if (set.isEmpty()) {
                blockTickets.remove(owner);
            }
        }
    }

    public void removeAllTickets(BlockPos owner) {
        blockTickets.remove(owner);
    }
}
