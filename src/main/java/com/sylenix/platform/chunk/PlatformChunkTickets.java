package com.sylenix.platform.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

import org.jetbrains.annotations.Nullable;

/** Sylenix-wide force-chunk registry: one shared {@link TicketController}, reconciliation on load
 *  ({@link #validateOnLoad}), and the AABB -> chunk span math. Call {@link #bootstrap} from the mod constructor so
 *  the controller is registered during the {@code RegisterTicketControllersEvent} dispatch. */
public final class PlatformChunkTickets {
    private PlatformChunkTickets() {}

    private static final Identifier CONTROLLER_ID = Identifier.fromNamespaceAndPath("sylenix", "zone_marker");
    /**
     * Null until the RegisterTicketControllersEvent listener runs; setChunk ignores calls until
     * then.
     */
    private static @Nullable TicketController controller;

    /** Registers the ticket controller on the mod bus. */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener((RegisterTicketControllersEvent event) -> {
            // NeoForge hands validateOnLoad the tickets restored from save for each level.
            controller = new TicketController(CONTROLLER_ID, PlatformChunkTickets::validateOnLoad);
            event.register(controller);
        });
    }

    /** Set or release one owner's chunk ticket. No-op before the controller registers. */
    public static void setChunk(ServerLevel level, BlockPos owner, long packedChunkPos, boolean add) {
        if (controller == null) return;
        // Tickets are keyed by the owner's block position; the final false requests a non-ticking
        // ticket, the same kind validateOnLoad inspects.
        controller.forceChunk(level, owner, ChunkPos.getX(packedChunkPos), ChunkPos.getZ(packedChunkPos), add, false);
    }

    /** On world load, drop all tickets of positions without an active {@link TicketOwner}, and drop tickets for
     *  chunks an active owner no longer wants. */
    private static void validateOnLoad(ServerLevel level, TicketHelper helper) {
        helper.getBlockTickets().forEach((pos, tickets) -> {
            if (level.getBlockEntity(pos) instanceof TicketOwner owner && owner.chunkTicketsActive()) {
                var desired = owner.desiredTicketChunks();
                // false selects the non-ticking tickets, the only kind setChunk creates.
                for (long chunk : tickets.getChunks(false)) {
                    if (!desired.contains(chunk)) helper.removeTicket(pos, chunk, false);
                }
                return;
            }

            // Reached when the block entity is gone, is not a TicketOwner, or reports tickets
            // inactive.
            helper.removeAllTickets(pos);
        });
    }

    /** Every chunk an AABB overlaps, plus the owner's own chunk. */
    public static LongSet chunkSpan(AABB zone, BlockPos anchorPos) {
        var chunks = new LongOpenHashSet();
        // Floor before the cast keeps negative coordinates in the right chunk: minX -0.5 floors to
        // -1, chunk -1, where a plain cast gives 0, chunk 0. Max bounds are inclusive, so maxX
        // 16.0 adds chunk 1.
        int minCX = SectionPos.blockToSectionCoord((int) Math.floor(zone.minX));
        int maxCX = SectionPos.blockToSectionCoord((int) Math.floor(zone.maxX));
        int minCZ = SectionPos.blockToSectionCoord((int) Math.floor(zone.minZ));
        int maxCZ = SectionPos.blockToSectionCoord((int) Math.floor(zone.maxZ));
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                chunks.add(ChunkPos.pack(cx, cz));
            }
        }
        // Added even when the anchor lies outside the zone, so the owner's chunk is always in the
        // set.
        chunks.add(ChunkPos.pack(anchorPos));
        return chunks;
    }

    /** The two questions chunk-ticket reconciliation asks an owner. */
    public interface TicketOwner {
        boolean chunkTicketsActive();
        LongSet desiredTicketChunks();
    }
}
