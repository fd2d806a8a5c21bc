package com.sylenix.notepad.locate;

import com.sylenix.platform.event.PlatformEvents;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side iterative chunk scanner. Caps at
 * {@value #BLOCKS_PER_TICK} cells per tick so as not to time out;
 * accumulates matching (pos, count) pairs until the iterator drains
 * and then sends the top 16 results back to the requesting player.
 */
public final class LocateScanner {

    private LocateScanner() {}

    /** Hard-clamped on the server side regardless of packet contents. */
    public static final int MAX_RADIUS = 128;
    /** Maximum results returned in a scan-result packet. */
    public static final int MAX_RESULTS = 16;
    /** Cells examined per server tick. */
    public static final int BLOCKS_PER_TICK = 16384;
    /** How often (in scanned blocks) we emit an actionbar progress update. */
    public static final long PROGRESS_ANNOUNCE_EVERY = 250_000L;

    /**
     * Keyed by player UUID, so each player has at most one scan. A concurrent map lets the tick
     * loop remove entries while it iterates without throwing.
     */
    private static final Map<java.util.UUID, ActiveScan> ACTIVE = new ConcurrentHashMap<>();

    private static boolean tickRegistered = false;

    /**
     * Synchronized and guarded so that repeated calls add only one level-tick listener.
     */
    public static synchronized void register() {
        if (tickRegistered) return;
        // Per-dimension tick: each scan only advances in the dimension
        // the player was in when it was enqueued.
        PlatformEvents.onServerLevelTick(LocateScanner::onServerLevelTick);
        tickRegistered = true;
    }

    /** Enqueue a fresh scan for {@code player}. Replaces any in-flight scan. */
    public static void enqueue(ServerPlayer player, ItemStack target, int radius) {
        // An empty target returns early and leaves any running scan untouched.
        if (target == null || target.isEmpty()) return;
        // Clamps the radius into [1, MAX_RADIUS]; for example, 0 becomes 1 and 500 becomes 128.
        int clamped = Math.max(1, Math.min(MAX_RADIUS, radius));
        net.minecraft.core.BlockPos center = player.blockPosition();
        // The cube has side 2r+1. At r=128 that is 257^3 = 16,974,593 cells, which takes about
        // 1037 ticks at BLOCKS_PER_TICK. immutable() is needed because betweenClosed reuses one
        // mutable cursor.
        java.util.Iterator<net.minecraft.core.BlockPos> iter =
            net.minecraft.core.BlockPos.betweenClosedStream(
                center.offset(-clamped, -clamped, -clamped),
                center.offset( clamped,  clamped,  clamped))
                  .map(net.minecraft.core.BlockPos::immutable)
                  .iterator();
        // The target is copied so that later changes to the caller's stack cannot alter what is
        // matched or reported.
        ActiveScan scan = new ActiveScan(
            player.getUUID(),
            target.copy(),
            center,
            clamped,
            iter,
            new java.util.ArrayList<>(),
            System.nanoTime(),
                    0,
                    player.level().dimension()
        );
        // Replaces any earlier scan for this player, which is dropped without a result.
        ACTIVE.put(player.getUUID(), scan);
    }

    /** Cancel a player's in-flight scan without sending a result. */
    public static void cancel(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
    }

    private static void onServerLevelTick(ServerLevel level) {
        if (ACTIVE.isEmpty()) return;
        for (var e : ACTIVE.entrySet()) {
            ActiveScan scan = e.getValue();
            // The scan advances only in the level it started in, even if the player has since
            // changed dimension.
            if (!scan.dimension().equals(level.dimension())) continue;
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(e.getKey());
            // If the player is offline, the scan is discarded and no result is sent.
            if (player == null) {
                ACTIVE.remove(e.getKey());
                continue;
            }
            advance(level, player, scan);
        }
    }

    private static void advance(ServerLevel level, ServerPlayer player, ActiveScan scan) {
        Item targetItem = scan.target().getItem();
        long previousScanned = scan.scanned();
        int budget = BLOCKS_PER_TICK;
        java.util.Iterator<net.minecraft.core.BlockPos> iter = scan.remaining();
        while (budget-- > 0 && iter.hasNext()) {
            net.minecraft.core.BlockPos pos = iter.next();
            // Every cell counts against the budget and the progress total, including cells in
            // unloaded chunks.
            scan.incrementScanned();
            // We only care about block positions that hold an inventory.
            if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) continue;
            if (!level.getBlockState(pos).hasBlockEntity()) continue;
            int found = countAt(level, pos, targetItem);
            if (found > 0) {
                // The offset is from the cell centre to the centre block's integer corner. The
                // player's own block gives about 0.87.
                double dx = (pos.getX() + 0.5) - scan.center().getX();
                double dy = (pos.getY() + 0.5) - scan.center().getY();
                double dz = (pos.getZ() + 0.5) - scan.center().getZ();
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                scan.partial().add(new LocateResult(pos.immutable(), found, dist));
            }
        }
        long total = scan.totalCells();
        long scanned = scan.scanned();
        // Progress is announced each time scanned crosses a multiple of 250,000. At 16384 cells
        // per tick, that is roughly every 15 to 16 ticks.
        long previousAnnounce = previousScanned / PROGRESS_ANNOUNCE_EVERY;
        long currentAnnounce = scanned / PROGRESS_ANNOUNCE_EVERY;
        if (iter.hasNext() && currentAnnounce > previousAnnounce) {
            // Math.max guards a zero total, and the count is shown in thousands.
            int pct = (int) Math.min(100, scanned * 100 / Math.max(1, total));
            player.connection.send(new ClientboundSetActionBarTextPacket(
                Component.translatable("sylenix.notepad.locate.progress",
                    pct, scanned / 1000)));
        }
        // Finished: the nearest 16 results are kept. An empty list is still sent so the client
        // learns the scan ended.
        if (!iter.hasNext()) {
            List<LocateResult> results = scan.partial().stream()
                .sorted(Comparator.comparingDouble(LocateResult::distance))
                .limit(MAX_RESULTS)
                .toList();
            // Removed before sending, so a completed scan never runs again.
            ACTIVE.remove(scan.player());
            PacketDistributor.sendToPlayer(player, new LocateScanResultPayload(scan.target(), results));
        }
    }

    /**
     * Returns how many of {@code target} the inventory at {@code pos}
     * contains. Counts stack counts on positive matches; matches by item
     * only, ignoring NBT differences.
     */
    private static int countAt(ServerLevel level, net.minecraft.core.BlockPos pos, Item target) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        // Both halves of a double chest expose the combined inventory, so only one half is counted.
        if (state.hasProperty(net.minecraft.world.level.block.ChestBlock.TYPE)
                && state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                    == net.minecraft.world.level.block.state.properties.ChestType.LEFT) return 0;
        net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> handler =
                level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.Item.BLOCK, pos, null);
        // The item capability is tried first. Blocks that expose only Container fall through.
        if (handler != null) return countResourceHandler(handler, target);
        // Fall back to scanning via the container interface for hopper-like blocks.
        net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof net.minecraft.world.Container c) return countContainer(c, target);
        return 0;
    }

    private static int countResourceHandler(
        net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> handler,
        Item target) {
        int count = 0;
        int slots = handler.size();
        for (int i = 0; i < slots; i++) {
            net.neoforged.neoforge.transfer.item.ItemResource res = handler.getResource(i);
            // Matches by Item identity only, so stacks that differ in components are counted
            // together.
            if (res != null && !res.isEmpty() && res.getItem() == target) {
                count += handler.getAmountAsInt(i);
            }
        }
        return count;
    }

    private static int countContainer(net.minecraft.world.Container c, Item target) {
        int count = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack stack = c.getItem(i);
            if (!stack.isEmpty() && stack.getItem() == target) count += stack.getCount();
        }
        return count;
    }
}
