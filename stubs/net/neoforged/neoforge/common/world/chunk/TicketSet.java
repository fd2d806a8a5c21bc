// Stand-in for NeoForge's TicketSet, written from this project's calls.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

/** The chunks one owner keeps loaded: the non-ticking and the ticking ones (packed ChunkPos). */
public record TicketSet(LongSet nonTicking, LongSet ticking) {
    public LongSet getChunks(boolean ticking) {
        return ticking ? this.ticking : this.nonTicking;
    }

    public boolean isEmpty() {
        return nonTicking.isEmpty() && ticking.isEmpty();
    }
}
