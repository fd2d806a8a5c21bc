package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.attachment.InboundLetter;
import com.sylenix.correspondence.attachment.InboundMailState;
import com.sylenix.correspondence.attachment.OutboundMailState;
import com.sylenix.correspondence.attachment.OutboundPackage;
import com.sylenix.correspondence.entity.PostmanEntity;
import com.sylenix.correspondence.entity.PostmanHorse;
import com.sylenix.correspondence.entity.PostmanManifest;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.QuestLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side singleton driving Postman sortie timing + lifecycle. Runs at the start of each overworld
 * {@code ServerLevel} tick.
 *
 * <p>Responsibilities:</p>
 * <ol>
 *   <li>Every 20 ticks, scan each player in the level for due letters/packages.</li>
 *   <li>If anything's due AND no in-flight postman exists for this player AND the player is observable
 *       (in range of their letterbox, with it loaded), spawn a mounted postman.</li>
 *   <li>On despawn, hand over whatever the postman was still carrying.</li>
 * </ol>
 */
public final class PostmanService {

    public static final PostmanService INSTANCE = new PostmanService();

    private PostmanService() {}

    /**
     * In-flight postman manifest by player UUID. At most one sortie per player: while an entry exists,
     * deliveries keep accumulating in the player's mail queues but no new sortie spawns.
     */
    private final Map<UUID, PostmanManifest> inFlight = new HashMap<>();

    /** Squared maximum distance between player and letterbox for the box to count as observable. */
    private static final double OBSERVABLE_RANGE_SQR = 64.0 * 64.0;
    /** Spawn radius around the letterbox. */
    private static final int SPAWN_RADIUS = 32;
    /** Minimum distance from the letterbox (sq) so the postman visibly approaches the house. */
    private static final double MIN_SPAWN_DIST_SQR = 16.0 * 16.0;
    /** Number of random spawn-position attempts before we give up and try again at the next scan. */
    private static final int SPAWN_ATTEMPTS = 10;

    public static void bootstrap() {
        PlatformEvents.onServerLevelTickPre(INSTANCE::onLevelTickPre);
    }

    private final Random random = new Random();

    private void onLevelTickPre(ServerLevel level) {
        // Players in other dimensions are never scanned here, so they get no sortie while away.
        if (level.dimension() != Level.OVERWORLD) {
            return; // Postman lives in the overworld only
        }
        long now = level.getGameTime();
        // One scan every 20 game ticks, i.e. once a second at the normal 20 ticks per second.
        if (now % 20L != 0L) {
            return; // scan once per 20 ticks
        }

        for (ServerPlayer player : level.players()) {
            // Already has a sortie out? Defer until it despawns.
            if (inFlight.containsKey(player.getUUID())) {
                continue;
            }
            // Player must have a letterbox to send to.
            CorrespondenceState state = CorrespondenceAttachments.correspondence(player);
            if (state.letterboxPos().isEmpty()) {
                continue;
            }
            BlockPos boxPos = state.letterboxPos().get();
            // Player must be observable: in range of their letterbox, with it loaded.
            if (!isObservable(player, boxPos)) {
                continue;
            }
            // Mail is scanned only after the cheaper checks pass. The manifest holds only what is
            // due at this tick.
            PostmanManifest manifest = scanDue(player, now);
            if (manifest.isEmpty()) {
                continue;
            }
            maybeSpawnFor(level, player, boxPos, manifest);
        }

    }

    private void maybeSpawnFor(ServerLevel level, ServerPlayer player, BlockPos letterboxPos,
                               PostmanManifest manifest) {
        // Nothing is recorded in inFlight on failure. The next scan builds a fresh manifest and
        // tries again.
        BlockPos spawnPos = findSpawnPositionNear(level, letterboxPos);
        if (spawnPos == null) {
            return; // try again at the next scan
        }
        // Spawn horse first so we can mount the postman immediately.
        PostmanHorse horse = CorrespondenceFacade.POSTMAN_HORSE.get().spawn(level, spawnPos, EntitySpawnReason.EVENT);
        if (horse == null) {
            return;
        }
        PostmanEntity postman = CorrespondenceFacade.POSTMAN.get().spawn(level, spawnPos, EntitySpawnReason.EVENT);
        if (postman == null) {
            // Discarding the horse keeps a failed spawn from leaving a riderless horse behind.
            horse.discard();
            return;
        }
        postman.startRiding(horse, true, true);
        postman.initFromManifest(manifest, letterboxPos, spawnPos);
        // The sortie is recorded only once both entities exist and the postman carries the
        // manifest.
        inFlight.put(player.getUUID(), manifest);
    }

    /**
     * Pick a random surface position within {@link #SPAWN_RADIUS} of the letterbox, but not closer than
     * {@link #MIN_SPAWN_DIST_SQR}, where the postman may spawn and has room. Null when every attempt fails.
     */
    @Nullable
    private BlockPos findSpawnPositionNear(ServerLevel level, BlockPos ref) {
        SpawnPlacementType placementType = SpawnPlacements.getPlacementType(
                CorrespondenceFacade.POSTMAN.get());
        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            // Offsets range from -32 to 31 on each axis.
            int dx = random.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS;
            int dz = random.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS;
            int x = ref.getX() + dx;
            int z = ref.getZ() + dz;
            // Surface height per the postman's own spawn heightmap.
            int y = level.getHeight(SpawnPlacements.getHeightmapType(CorrespondenceFacade.POSTMAN.get()), x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            // Horizontal distance only. For dx=10, dz=12 it is 244, under 256, so the candidate is
            // rejected.
            double distSqr = (double) dx * dx + (double) dz * dz;
            if (distSqr < MIN_SPAWN_DIST_SQR) {
                continue;
            }
            if (placementType.isSpawnPositionOk(level, candidate, CorrespondenceFacade.POSTMAN.get())
                    && hasEnoughSpace(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Room for a mounted {@link PostmanEntity} at {@code pos}: the 2×3×2 block volume starting at
     * {@code pos} must have no collision.
     */
    private boolean hasEnoughSpace(ServerLevel level, BlockPos pos) {
        // Covers x..x+1, y..y+2, z..z+1: 12 blocks, all of which must be free of collision.
        for (BlockPos p : BlockPos.betweenClosed(
                new BlockPos(pos.getX(), pos.getY(), pos.getZ()),
                new BlockPos(pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1))) {
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * "Observable" = the player is within range of the letterbox AND the letterbox position is loaded.
     */
    private boolean isObservable(ServerPlayer player, BlockPos letterboxPos) {
        if (player.level() instanceof ServerLevel sl) {
            if (player.distanceToSqr(letterboxPos.getX() + 0.5, letterboxPos.getY() + 0.5,
                    letterboxPos.getZ() + 0.5) > OBSERVABLE_RANGE_SQR) {
                return false;
            }
            // Out of range or in an unloaded chunk, the box is not observable and no sortie
            // spawns.
            return sl.isLoaded(letterboxPos);
        }
        return false;
    }

    /**
     * Scan player's inbound + outbound mail for items whose time has come. Returns a manifest with the
     * matching subsets. TRADE_ORDER packages are routed to their own bucket on the same sortie.
     */
    private PostmanManifest scanDue(ServerPlayer player, long now) {
        InboundMailState in = CorrespondenceAttachments.inboundMail(player);
        OutboundMailState out = CorrespondenceAttachments.outboundMail(player);

        List<InboundLetter> deliveries = new ArrayList<>();
        for (InboundLetter l : in.letters()) {
            // Letters not yet due stay queued for a later sortie. Activators queued with
            // deliveryTime == now qualify on the next scan.
            if (l.deliveryGameTime() <= now) {
                deliveries.add(l);
            }
        }
        List<OutboundPackage> returns = new ArrayList<>();
        List<OutboundPackage> pickups = new ArrayList<>();
        List<OutboundPackage> tradeDeliveries = new ArrayList<>();
        for (OutboundPackage p : out.packages()) {
            if (p.kind() == OutboundPackage.Kind.TRADE_ORDER) {
                // Trade orders never go into the returns/pickups buckets; they ride along once due.
                if (p.deliveryGameTime() <= now) {
                    tradeDeliveries.add(p);
                }
            } else if (p.deliveryGameTime() <= now && p.pickedUp()) {
                // Returned and arrived
                returns.add(p);
            } else if (p.pickupTime() <= now && !p.pickedUp()) {
                // Outbound, ready for pickup
                pickups.add(p);
            }
        }
        return PostmanManifest.of(deliveries, returns, pickups, tradeDeliveries);
    }

    /**
     * Whether the postman is in flight for this player AND carrying a specific delivery.
     */
    public boolean isHandling(UUID playerUuid, InboundLetter letter) {
        PostmanManifest m = inFlight.get(playerUuid);
        // Only true while a sortie is out for this player; after clearInFlight both overloads
        // return false.
        return m != null && m.deliveries().contains(letter);
    }

    /** Same as {@link #isHandling(UUID, InboundLetter)} but for a staged package. */
    public boolean isHandling(UUID playerUuid, OutboundPackage pkg) {
        PostmanManifest m = inFlight.get(playerUuid);
        return m != null && (m.returns().contains(pkg)
                || m.pickups().contains(pkg)
                || m.tradeDeliveries().contains(pkg));
    }

    /**
     * Whether the carrier could visit the player right now: a letterbox is bound and observable.
     */
    public boolean canVisiblyDeliver(ServerPlayer player) {
        CorrespondenceState state = CorrespondenceAttachments.correspondence(player);
        return state.letterboxPos().isPresent()
                && isObservable(player, state.letterboxPos().get());
    }

    /** Drop this player from the in-flight map so the next scan may spawn a new sortie. */
    public void clearInFlight(UUID playerUuid) {
        if (playerUuid == null) {
            return;
        }
        inFlight.remove(playerUuid);
    }

    /**
     * Final delivery trigger: when a postman despawns without having been drained, hand everything in its
     * manifest to the owner of its letterbox and release the in-flight slot.
     */
    public void onPostmanDespawn(PostmanEntity postman, ServerLevel level) {
        PostmanManifest manifest = postman.manifest();
        // The drained flag keeps a second despawn call from handing the same manifest over twice.
        if (manifest == null || postman.drained()) {
            return; // already drained (or no manifest)
        }
        if (postman.letterboxPos() == null) {
            // No home box → just drop the in-flight entry so the next scan can re-spawn.
            clearInFlightByManifest(manifest);
            return;
        }
        // Find the player who owns this letterbox — could have logged out / changed dimension.
        ServerPlayer owner = null;
        // Only players in the given level are searched, and the first whose bound box matches the
        // postman's wins.
        for (ServerPlayer p : level.players()) {
            CorrespondenceState s = CorrespondenceAttachments.correspondence(p);
            if (s.letterboxPos().isPresent()
                    && s.letterboxPos().get().equals(postman.letterboxPos())) {
                owner = p;
                break;
            }
        }
        if (owner == null) {
            // Owner not here → leave the mail queued for a later sortie.
            clearInFlightByManifest(manifest);
            return;
        }
        InboundMailState in = CorrespondenceAttachments.inboundMail(owner);
        OutboundMailState out = CorrespondenceAttachments.outboundMail(owner);
        for (InboundLetter l : manifest.deliveries()) {
            // Each letter goes down the box, inventory, log ladder before leaving the inbound
            // queue.
            LetterDelivery.enqueueImmediately(owner, l.letterId());
            in.remove(l);
        }
        for (OutboundPackage p : manifest.returns()) {
            QuestLifecycle.deliverRewardsFromCarrier(owner, p.questId());
            out.remove(p);
        }
        for (OutboundPackage p : manifest.pickups()) {
            // Pickups stay in the outbound queue marked picked up. Once their deliveryGameTime
            // passes, a later scan treats them as returns.
            out.replace(p, p.withPickedUp(true));
        }
        for (OutboundPackage p : manifest.tradeDeliveries()) {
            SylenixCarrier.deliverTradeGoods(owner, p);
            out.remove(p);
        }
        // Marked drained before the slot is released, so a repeat despawn event returns early.
        postman.markDrained();
        clearInFlight(owner.getUUID());
    }

    /** Helper: clear the in-flight slot by manifest identity (used when we can't identify the owner). */
    private void clearInFlightByManifest(PostmanManifest manifest) {
        UUID match = null;
        for (Map.Entry<UUID, PostmanManifest> e : inFlight.entrySet()) {
            // Reference comparison: only the exact manifest instance stored at spawn time matches.
            if (e.getValue() == manifest) {
                match = e.getKey();
                break;
            }
        }
        if (match != null) {
            inFlight.remove(match);
        }
    }
}
