package com.sylenix.npc.data;

import com.sylenix.npc.api.WorkerStatus;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.menu.JobOfficeMenu;
import com.sylenix.npc.network.JobOfficeRosterPayload;
import com.sylenix.npc.zone.ZoneMarkerBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Builds a {@link JobOfficeRosterPayload} for a given office + player by joining the
 *  player's employment list, live worker entities, and the lastKnown cache on
 *  {@link EmployerRosterAttachment}. Lives server-side. */
public final class RosterBuilder {
    private RosterBuilder() {}

    /** Maximum roster entries per payload. Anything past this is dropped from the list. */
    public static final int MAX_ENTRIES = 64;
    /** How long a DEAD worker stays in the roster post-death (in ticks; 600 = 30s). */
    public static final int DEAD_RETENTION_TICKS = 600;
    /** Search radius for "near" labels (workstations / buildings within this many blocks
     *  of the worker's last known position). */
    public static final int NEAR_LABEL_RADIUS = 16;
    /** Workstation tag — server-side mirror of {@code sylenix:workstation}. */
    public static final TagKey<Block> WORKSTATION_TAG =
        TagKey.create(Registries.BLOCK, Identifier.parse("sylenix:workstation"));

    /** Builds a roster payload for {@code player} from the office at {@code officePos}.
     *  Joins attachment data with live entities; mutates the attachment to drop
     *  dead-and-stale-too-long entries. Carries the player's current reputation and
     *  bond cooldown for client-side dialog rendering.
     *
     *  <p>Live entity → name/class/pos/needs come from the actual entity, status from the
     *  snapshot (IDLE if there is none). Entity missing but lastKnown present → snapshot
     *  data (OFFLINE by default; DEAD if snapshot says so). Entity missing AND no
     *  snapshot → skipped (entry is unrecoverable). */
    public static JobOfficeRosterPayload buildFor(ServerPlayer player, BlockPos officePos, JobOfficeMenu menu) {
        EmployerRosterAttachment roster = EmployerRosterAttachment.get(player);
        MinecraftServer server = player.level().getServer();
        Identifier officeDim = player.level().dimension().identifier();
        // This tick drives both the pending-fire expiry and the DEAD retention window below.
        long now = player.level().getGameTime();

        // Auto-clear an expired pending-fire so the payload never carries a stale arm.
        if (menu != null && menu.pendingFireWorker() != null && now > menu.pendingFireExpiresAtTick()) {
            menu.clearPendingFire();
        }

        List<WorkerRosterEntry> entries = new ArrayList<>();
        List<UUID> dropAfter = new ArrayList<>();

        // The list is only read here. IDs to remove are collected in dropAfter and removed after
        // the loop.
        for (UUID workerId : roster.employed()) {
            // 1. Resolve live entity (or null).
            SylenixWorker live = null;
            // With no server, no live entity is found, so every worker falls through to its
            // snapshot.
            if (server != null) {
                // A worker may be in any dimension, so every level is searched. The first match
                // wins.
                for (ServerLevel dim : server.getAllLevels()) {
                    if (dim.getEntity(workerId) instanceof SylenixWorker w) {
                        live = w;
                        break;
                    }
                }
            }

            // 2. Resolve snapshot fallback.
            WorkerSnapshot snap = roster.lastKnown().get(workerId);

            // 3. Compose display fields from whichever source we have.
            String name;
            Identifier classId;
            WorkerStatus status;
            Identifier dimId;
            int x, y, z;
            int food, sleep, wages;
            // An entity that is still returned but already removed counts as missing and uses the
            // snapshot path.
            if (live != null && !live.isRemoved()) {
                name = live.getName().getString();
                classId = live.workerClass().id();
                // Status comes from the snapshot even for a live worker. If there is no snapshot
                // it defaults to IDLE.
                status = snap != null ? snap.status() : WorkerStatus.IDLE;
                dimId = live.level().dimension().identifier();
                x = live.getBlockX(); y = live.getBlockY(); z = live.getBlockZ();
                food = live.needs().food(); sleep = live.needs().sleep(); wages = live.needs().wages();
            } else if (snap != null) {
                // 4. Worker offline / dead. Apply retention policy for DEAD.
                if (snap.status() == WorkerStatus.DEAD) {
                    // Strictly greater, so with lastUpdatedTick 1000 a DEAD row still shows at
                    // tick 1600 and is pruned at 1601.
                    if (now - snap.lastUpdatedTick() > DEAD_RETENTION_TICKS) {
                        dropAfter.add(workerId);
                        continue;
                    }
                    status = WorkerStatus.DEAD;
                } else {
                    status = WorkerStatus.OFFLINE;
                }
                name = snap.name();
                classId = snap.classId();
                dimId = snap.dimensionId();
                x = snap.x(); y = snap.y(); z = snap.z();
                food = snap.food(); sleep = snap.sleep(); wages = snap.wages();
            } else {
                // Neither live nor snapshot — drop silently rather than ship a broken row.
                continue;
            }

            // This scans 33 x 33 x 5 = 5445 positions for every listed worker on each build.
            String nearLabel = resolveNearLabel(server, dimId, new BlockPos(x, y, z));
            int distance;
            if (officeDim.equals(dimId)) {
                // Integer block offsets are used. Office (0,64,0) and worker (3,64,4) give 25,
                // which rounds to 5 blocks.
                double dx = officePos.distSqr(new BlockPos(x, y, z));
                distance = (int) Math.round(Math.sqrt(dx));
            } else {
                // -1 marks another dimension. The sort below maps it to Integer.MAX_VALUE so these
                // rows go last.
                distance = -1;
            }
            // workerId is never null, so a null pendingFireWorker yields false.
            boolean pending = menu != null && workerId.equals(menu.pendingFireWorker());
            long expiresAt = pending ? menu.pendingFireExpiresAtTick() : 0L;

            // Resolve the worker's current zone-marker assignment (if any): look up the
            // workstation block and confirm it's still a ZoneMarkerBlock — empty if the
            // block was broken/replaced or the worker has no live entity.
            Optional<BlockPos> zonePos = resolveCurrentZoneMarker(live);

            entries.add(new WorkerRosterEntry(workerId, name, classId, status, dimId, x, y, z,
                nearLabel, distance, pending, expiresAt, zonePos, food, sleep, wages));
        }

        // Side-effect: prune dropped IDs from the roster attachment. Done after the loop
        // so iteration over roster.employed() above doesn't throw CME.
        if (!dropAfter.isEmpty()) {
            // The attachment is written back only when something was pruned.
            for (UUID u : dropAfter) roster.remove(u);
            EmployerRosterAttachment.set(player, roster);
        }

        // Sort: status priority asc, then distance asc (workers off-dim sort last).
        entries.sort(Comparator
            .comparingInt((WorkerRosterEntry e) -> e.status().priority())
            .thenComparingInt(e -> e.distanceBlocksOrNeg1() < 0 ? Integer.MAX_VALUE : e.distanceBlocksOrNeg1())
        );

        // Taken before truncation, so the client can tell how many rows were cut.
        int total = entries.size();
        if (entries.size() > MAX_ENTRIES) {
            // Truncation happens after sorting, so the rows kept are the highest-priority and
            // nearest ones.
            entries.subList(MAX_ENTRIES, entries.size()).clear();
        }

        // Apply pending drift to the player's reputation. Persist if drift fired.
        PlayerReputation playerRep = ReputationAttachment.get(player);
        if (playerRep.applyDrift(player.level().getGameTime())) {
            ReputationAttachment.set(player, playerRep);
        }
        int reputation = playerRep.getReputation();
        // The long remainder is narrowed to int for the payload.
        int bondCooldownRemaining = (int) playerRep.bondCooldownRemaining(now);

        return new JobOfficeRosterPayload(List.copyOf(entries), total, reputation, bondCooldownRemaining);
    }

    /** Defensive read of a worker's currently-assigned zone-marker workstation.
     *  Returns the marker's {@link BlockPos} only if the chunk is loaded and the block
     *  at that pos is still a {@link ZoneMarkerBlock}. Returns empty for null/unloaded
     *  inputs or when the worker has no workstation. */
    private static Optional<BlockPos> resolveCurrentZoneMarker(SylenixWorker live) {
        if (live == null) return Optional.empty();
        BlockPos ws = live.workstation();
        if (ws == null) return Optional.empty();
        // Checking isLoaded first keeps the getBlockState call from touching an unloaded chunk.
        if (!(live.level() instanceof ServerLevel sl) || !sl.isLoaded(ws)) return Optional.empty();
        if (sl.getBlockState(ws).getBlock() instanceof ZoneMarkerBlock) {
            return Optional.of(ws);
        }
        return Optional.empty();
    }

    /** Scans the dimension around {@code pos} (±NEAR_LABEL_RADIUS horizontally, ±2
     *  vertically) for blocks tagged {@link #WORKSTATION_TAG}. Returns the name of the
     *  closest by squared distance. Returns empty-string when nothing matches or when
     *  the dim isn't currently loaded. */
    private static String resolveNearLabel(MinecraftServer server, Identifier dimId, BlockPos pos) {
        if (server == null) return "";
        // The dimension comes from the entry, which may be a snapshot. An unknown or unloaded id
        // yields null.
        ServerLevel lvl = server.getLevel(ResourceKey.create(
            Registries.DIMENSION, dimId));
        if (lvl == null) return "";
        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -NEAR_LABEL_RADIUS; dx <= NEAR_LABEL_RADIUS; dx++) {
            for (int dz = -NEAR_LABEL_RADIUS; dz <= NEAR_LABEL_RADIUS; dz++) {
                // Light vertical search (cliffs / buildings spanning multiple Y).
                for (int dy = -2; dy <= 2; dy++) {
                    mutable.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    // Unloaded positions are skipped, so the scan never forces chunk loads.
                    if (!lvl.isLoaded(mutable)) continue;
                    BlockState state = lvl.getBlockState(mutable);
                    if (!state.is(WORKSTATION_TAG)) continue;
                    double sq = pos.distSqr(mutable);
                    // A strict less-than keeps the first of equally close matches, in dx, dz, dy
                    // loop order.
                    if (sq < bestSq) {
                        bestSq = sq;
                        // mutable is reused every iteration, so the best hit must be copied.
                        best = mutable.immutable();
                    }
                }
            }
        }
        if (best == null) return "";
        return lvl.getBlockState(best).getBlock().getName().getString();
    }
}
