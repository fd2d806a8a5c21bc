// Stand-in for NeoForge's TicketController, written from this project's calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Keeps chunks loaded for owners (block positions). The stand-in's level is all in memory, so a
 * ticket only records that the chunk is forced; {@link #isChunkForced} answers from the records.
 */
public class TicketController {
    private final Identifier id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<BlockPos, TicketSet>> tickets = new WeakHashMap<>();

    public TicketController(Identifier id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public Identifier id() {
        return id;
    }

    /** Adds or removes the owner's ticket for chunk (x, z); returns true if anything changed. */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        long chunk = ChunkPos.pack(chunkX, chunkZ);
        Map<BlockPos, TicketSet> byOwner = tickets.computeIfAbsent(level, l -> new LinkedHashMap<>());
        BlockPos key = owner.immutable();
        if (add) {
            TicketSet set = byOwner.computeIfAbsent(key, k -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
            return set.getChunks(ticking).add(chunk);
        }
        TicketSet set = byOwner.get(key);
        if (set == null) {
            return false;
        }
        boolean changed = set.getChunks(ticking).remove(chunk);
        if (set.isEmpty()) {
            byOwner.remove(key);
        }
        return changed;
    }

    /** Host method: runs the validation callback over this level's tickets (as on a world load). */
    public void validateTickets(ServerLevel level) {
        if (callback != null) {
            callback.validateTickets(level, new TicketHelper(tickets.computeIfAbsent(level, l -> new LinkedHashMap<>())));
        }
    }

    /** Checks the tickets restored for a level. */
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }
}
