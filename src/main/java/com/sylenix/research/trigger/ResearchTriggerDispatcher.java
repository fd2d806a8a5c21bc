package com.sylenix.research.trigger;

import com.sylenix.Sylenix;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.ResearchUnlocker;
import com.sylenix.research.tree.ResearchNode;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Holds indexed unlock-trigger maps and exposes {@code on*} entry-point
 * methods that event listeners call when gameplay events fire.
 */
public final class ResearchTriggerDispatcher {

    /**
     * Single shared instance. The constructor is private so every listener sees the same indexes.
     */
    public static final ResearchTriggerDispatcher INSTANCE = new ResearchTriggerDispatcher();

    /** How often, in server ticks, each player's proximity triggers are evaluated. */
    private static final int PROXIMITY_INTERVAL_TICKS = 20;

    /**
     * Radius (in blocks) around a machine controller within which players are
     * credited with that machine's completion event — see
     * {@link #firePerNearbyPlayer}.
     */
    private static final double MACHINE_COMPLETION_RADIUS = 16.0;

    private Map<Identifier, List<Identifier>> breakIndex = Map.of();
    private Map<Identifier, List<Identifier>> placeIndex = Map.of();
    private Map<Identifier, List<Identifier>> pickupIndex = Map.of();
    /** Per-pickup co-possession requirements. Evaluated on {@code onItemPickedUp} and {@code onPlayerTick}. */
    private List<CoPossessionEntry> coPossessionEntries = List.of();
    private Map<Identifier, List<Identifier>> craftIndex = Map.of();
    private Map<Identifier, List<Identifier>> interactEntityIndex = Map.of();
    /** Indexed by ITEM — cooked/smelted output is reported via {@link #onItemSmelted}. */
    private Map<Identifier, List<Identifier>> smeltIndex = Map.of();
    private Map<Identifier, List<Identifier>> questCompleteIndex = Map.of();
    private Map<HammerMode, List<Identifier>> hammeringCompletedIndex = Map.of();
    private List<Identifier> cementationCompletedNodes = List.of();
    private Map<String, List<RecipeCompletedEntry>> recipeCompletedIndex = Map.of();
    private Map<Identifier, List<Identifier>> multiblockFormedIndex = Map.of();
    private List<Identifier> ghostProjectionStartedNodes = List.of();
    private List<Identifier> sketchbookCaptureNodes = List.of();
    private List<Identifier> windmillStartedTurningNodes = List.of();
    /** Block-tag break triggers — any of the indexed tags matches the broken block. */
    private List<BreakTagEntry> breakTagEntries = List.of();
    private List<ProximityEntry> proximityEntries = List.of();

    /**
     * Cooldown timestamps in <em>game ticks</em> keyed by player UUID. We throttle
     * proximity scanning to {@link #PROXIMITY_INTERVAL_TICKS} to avoid running
     * a 3D scan every single tick. Entries are cleared on player disconnect
     * via {@link #onPlayerLoggedOut} so the map stays bounded.
     */
    private final Map<UUID, Long> lastProximityCheckTick = new ConcurrentHashMap<>();

    private ResearchTriggerDispatcher() {}

    /**
     * Rebuilds all trigger indexes from the current node map.
     */
    @SuppressWarnings("java:S3776") // inherent: event-type × trigger-kind dispatch table
    public void rebuild(Map<Identifier, ResearchNode> nodes) {
        Map<Identifier, List<Identifier>> breaks = new HashMap<>();
        Map<Identifier, List<Identifier>> places = new HashMap<>();
        Map<Identifier, List<Identifier>> pickups = new HashMap<>();
        List<CoPossessionEntry> coPossession = new ArrayList<>();
        Map<Identifier, List<Identifier>> crafts = new HashMap<>();
        Map<Identifier, List<Identifier>> interactEntities = new HashMap<>();
        Map<Identifier, List<Identifier>> smelts = new HashMap<>();
        Map<Identifier, List<Identifier>> questCompletes = new HashMap<>();
        Map<HammerMode, List<Identifier>> hammeringCompleted = new EnumMap<>(HammerMode.class);
        List<Identifier> cementationCompleted = new ArrayList<>();
        Map<String, List<RecipeCompletedEntry>> recipeCompleted = new HashMap<>();
        Map<Identifier, List<Identifier>> multiblockFormed = new HashMap<>();
        List<Identifier> ghostProjectionStarted = new ArrayList<>();
        List<Identifier> sketchbookCapture = new ArrayList<>();
        List<Identifier> windmillStartedTurning = new ArrayList<>();
        List<BreakTagEntry> breakTags = new ArrayList<>();
        List<ProximityEntry> prox = new ArrayList<>();

        // Bucket order follows the iteration order of the nodes map. A node with several triggers
        // of one kind appears once per trigger.
        for (var e : nodes.entrySet()) {
            Identifier nodeId = e.getKey();
            for (ResearchTrigger trigger : e.getValue().triggers()) {
                switch (trigger) {
                    case ResearchTrigger.Break b -> breaks.computeIfAbsent(b.block(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.BreakTag bt -> breakTags.add(new BreakTagEntry(nodeId, bt.tag()));
                    case ResearchTrigger.Place p -> places.computeIfAbsent(p.block(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.Pickup p -> pickups.computeIfAbsent(p.item(), k -> new ArrayList<>()).add(nodeId);
                    // The item list is copied so the entry does not change if the trigger's list
                    // is changed later.
                    case ResearchTrigger.PickupCoPossession pc -> coPossession.add(
                            new CoPossessionEntry(nodeId, List.copyOf(pc.items())));
                    case ResearchTrigger.Craft c -> crafts.computeIfAbsent(c.item(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.InteractEntity ie -> interactEntities
                            .computeIfAbsent(ie.entity(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.Smelt s -> smelts.computeIfAbsent(s.item(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.Proximity p -> prox.add(new ProximityEntry(nodeId, p.block(), p.radius()));
                    case ResearchTrigger.QuestComplete q -> questCompletes
                            .computeIfAbsent(q.questId(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.HammeringCompleted hc -> hammeringCompleted
                            .computeIfAbsent(hc.mode(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.CementationCompleted cc -> cementationCompleted.add(nodeId);
                    case ResearchTrigger.RecipeCompleted rc -> recipeCompleted
                            .computeIfAbsent(rc.recipeType(), k -> new ArrayList<>())
                            .add(new RecipeCompletedEntry(nodeId, rc.recipeId().orElse(null)));
                    case ResearchTrigger.MultiblockFormed mf -> multiblockFormed
                            .computeIfAbsent(mf.multiblock(), k -> new ArrayList<>()).add(nodeId);
                    case ResearchTrigger.GhostProjectionStarted gps -> ghostProjectionStarted.add(nodeId);
                    case ResearchTrigger.SketchbookCapture sk -> sketchbookCapture.add(nodeId);
                    case ResearchTrigger.WindmillStartedTurning wt -> windmillStartedTurning.add(nodeId);
                    // Scan triggers are not dispatched from here.
                    case ResearchTrigger.Scan scan -> {}
                }
            }
        }

        // Every index is built in locals and then swapped in whole as an immutable copy. A
        // dispatch already iterating an old list keeps that list intact.
        breakIndex = freeze(breaks);
        placeIndex = freeze(places);
        pickupIndex = freeze(pickups);
        coPossessionEntries = List.copyOf(coPossession);
        craftIndex = freeze(crafts);
        interactEntityIndex = freeze(interactEntities);
        smeltIndex = freeze(smelts);
        questCompleteIndex = freeze(questCompletes);
        // Map.copyOf returns an immutable map, not an EnumMap. Lookups still key on HammerMode.
        hammeringCompletedIndex = freezeEnum(hammeringCompleted);
        cementationCompletedNodes = List.copyOf(cementationCompleted);
        // Built the same way as freeze, because this index holds entries rather than plain node
        // ids.
        Map<String, List<RecipeCompletedEntry>> rcFrozen = new HashMap<>(recipeCompleted.size());
        recipeCompleted.forEach((k, v) -> rcFrozen.put(k, List.copyOf(v)));
        recipeCompletedIndex = Map.copyOf(rcFrozen);
        multiblockFormedIndex = freeze(multiblockFormed);
        ghostProjectionStartedNodes = List.copyOf(ghostProjectionStarted);
        sketchbookCaptureNodes = List.copyOf(sketchbookCapture);
        windmillStartedTurningNodes = List.copyOf(windmillStartedTurning);
        breakTagEntries = List.copyOf(breakTags);
        proximityEntries = List.copyOf(prox);

        Sylenix.LOGGER.debug(
                "Research triggers indexed: break={}, break_tag={}, place={}, pickup={}, co_possession={}, craft={}, smelt={}, proximity={}, quest_complete={}, hammering_completed={}, cementation_completed={}, recipe_completed_types={}, multiblock_formed={}, ghost_projection_started={}, sketchbook_capture={}",
                breakIndex.size(), breakTagEntries.size(), placeIndex.size(), pickupIndex.size(),
                coPossessionEntries.size(), craftIndex.size(), smeltIndex.size(), proximityEntries.size(),
                questCompleteIndex.size(), hammeringCompletedIndex.size(), cementationCompletedNodes.size(),
                recipeCompletedIndex.size(), multiblockFormedIndex.size(), ghostProjectionStartedNodes.size(),
                sketchbookCaptureNodes.size());
    }

    /**
     * Copies each bucket and then the map, so no caller can add to or remove from an index.
     */
    private static Map<Identifier, List<Identifier>> freeze(Map<Identifier, List<Identifier>> src) {
        Map<Identifier, List<Identifier>> out = new HashMap<>(src.size());
        src.forEach((k, v) -> out.put(k, List.copyOf(v)));
        return Map.copyOf(out);
    }

    private static Map<HammerMode, List<Identifier>> freezeEnum(Map<HammerMode, List<Identifier>> src) {
        Map<HammerMode, List<Identifier>> out = new EnumMap<>(HammerMode.class);
        src.forEach((k, v) -> out.put(k, List.copyOf(v)));
        return Map.copyOf(out);
    }

    public void onBlockBroken(ServerPlayer player, BlockState state) {
        // History is recorded before unlock attempts for every break, whether or not any node is
        // indexed for this block.
        ResearchTriggerHistoryKeys.recordBreak(
                SylenixAttachments.get(player), state);
        // The exact-block index runs first, then every tag entry. A node with both kinds of
        // trigger can get two unlock attempts for one break.
        attemptAll(player, breakIndex, blockId(state));
        // Block-tag scan — only iterate the small tag table, not the full
        // node map.
        if (!breakTagEntries.isEmpty()) {
            for (BreakTagEntry entry : breakTagEntries) {
                if (state.is(entry.tag())) {
                    ResearchUnlocker.tryUnlock(player, entry.nodeId());
                }
            }
        }
    }

    public void onBlockPlaced(ServerPlayer player, BlockState state) {
        ResearchTriggerHistoryKeys.recordPlace(
                SylenixAttachments.get(player), state);
        attemptAll(player, placeIndex, blockId(state));
    }

    public void onItemPickedUp(ServerPlayer player, ItemStack stack) {
        ResearchTriggerHistoryKeys.recordPickup(
                SylenixAttachments.get(player), stack);
        attemptAll(player, pickupIndex, itemId(stack));
        // The picked-up stack may be what completes a set, so every co-possession entry is
        // re-checked, not only those naming this item.
        if (!coPossessionEntries.isEmpty()) {
            evaluateCoPossession(player);
        }
    }

    /** Checks whether the player's inventory contains ALL items in the entry. */
    private static void evaluateCoPossessionItems(ServerPlayer player, CoPossessionEntry entry) {
        for (Identifier required : entry.items()) {
            var item = BuiltInRegistries.ITEM.getValue(required);
            // Stops at the first required item that is missing or does not resolve. An entry with
            // an empty item list passes the loop and unlocks at once.
            if (item == null || !player.getInventory().contains(s -> !s.isEmpty() && s.is(item))) return;
        }
        ResearchUnlocker.tryUnlock(player, entry.nodeId());
    }

    private void evaluateCoPossession(ServerPlayer player) {
        for (CoPossessionEntry entry : coPossessionEntries) {
            evaluateCoPossessionItems(player, entry);
        }
    }

    public void onItemCrafted(ServerPlayer player, ItemStack result) {
        ResearchTriggerHistoryKeys.recordCraft(
                SylenixAttachments.get(player), result);
        attemptAll(player, craftIndex, itemId(result));
    }

    /**
     * Smelt trigger — records the smelted {@code result} and fires any node
     * indexed on its item.
     */
    public void onItemSmelted(ServerPlayer player, ItemStack result) {
        ResearchTriggerHistoryKeys.recordSmelt(
                SylenixAttachments.get(player), result);
        attemptAll(player, smeltIndex, itemId(result));
    }

    /**
     * Fires unlock attempts for any node with a {@code quest_complete} trigger
     * matching {@code questId}.
     */
    public void fireQuestComplete(ServerPlayer player, Identifier questId) {
        attemptAll(player, questCompleteIndex, questId);
    }

    /**
     * Fires unlock attempts for any {@code interact_entity} node matching
     * {@code entityId}.
     */
    public void fireInteractEntity(ServerPlayer player, Identifier entityId) {
        attemptAll(player, interactEntityIndex, entityId);
    }

    /**
     * Fires the {@code hammering_completed} trigger when a Mechanical Hammer
     * completes a cycle in the given mode. The index lookup is keyed on
     * {@link HammerMode}.
     */
    public void fireHammeringCompleted(ServerLevel level, BlockPos controllerPos, HammerMode mode) {
        // History is recorded before the index check, so nearby players get it even when no node
        // listens for this mode.
        recordRadiusHistory(level, controllerPos, p -> ResearchTriggerHistoryKeys.recordHammering(p, mode));
        List<Identifier> candidates = hammeringCompletedIndex.get(mode);
        if (candidates == null || candidates.isEmpty()) return;
        firePerNearbyPlayer(level, controllerPos, candidates);
    }

    /** Fires once per completed Cementation cycle. */
    public void fireCementationCompleted(ServerLevel level, BlockPos controllerPos) {
        // History is recorded for nearby players before the empty check, so it is kept even when
        // no node listens.
        recordRadiusHistory(level, controllerPos, ResearchTriggerHistoryKeys::recordCementation);
        if (cementationCompletedNodes.isEmpty()) return;
        firePerNearbyPlayer(level, controllerPos, cementationCompletedNodes);
    }

    /** Fires once per successfully-formed multiblock pattern instance. */
    public void fireMultiblockFormed(ServerLevel level, BlockPos controllerPos, Identifier patternId) {
        // History is keyed on the pattern id whether or not any node is indexed for that pattern.
        recordRadiusHistory(level, controllerPos, p -> ResearchTriggerHistoryKeys.recordMultiblockFormed(p, patternId));
        List<Identifier> candidates = multiblockFormedIndex.get(patternId);
        if (candidates == null || candidates.isEmpty()) return;
        firePerNearbyPlayer(level, controllerPos, candidates);
    }

    /** Fires when the Ghost Projection Board begins a layer placement queue. */
    public void fireGhostProjectionStarted(ServerPlayer player) {
        ResearchTriggerHistoryKeys.recordGhostProjection(
                SylenixAttachments.get(player));
        if (ghostProjectionStartedNodes.isEmpty()) return;
        // Only the acting player is credited here, not everyone within MACHINE_COMPLETION_RADIUS.
        for (Identifier nodeId : ghostProjectionStartedNodes) {
            ResearchUnlocker.tryUnlock(player, nodeId);
        }
    }

    /** Fires when the windmill's head transitions from stopped to rotating. */
    public void fireWindmillStartedTurning(ServerLevel level, BlockPos headPos) {
        // The radius is measured from the windmill head, not from a controller.
        recordRadiusHistory(level, headPos, ResearchTriggerHistoryKeys::recordWindmillStartedTurning);
        if (windmillStartedTurningNodes.isEmpty()) return;
        firePerNearbyPlayer(level, headPos, windmillStartedTurningNodes);
    }

    /** Fires when a Sketchbook capture writes a deposit. */
    public void fireSketchbookCapture(ServerPlayer player) {
        ResearchTriggerHistoryKeys.recordSketchbookCapture(
                SylenixAttachments.get(player));
        if (sketchbookCaptureNodes.isEmpty()) return;
        // Only the capturing player is credited, with no radius scan.
        for (Identifier nodeId : sketchbookCaptureNodes) {
            ResearchUnlocker.tryUnlock(player, nodeId);
        }
    }

    /**
     * Generic recipe completion.
     *
     * <p>{@code recipeType} is a free-form identifier string. {@code recipeId}
     * is the recipe's own id, or {@code null} when the source didn't carry one.
     *
     * <p>Per-cycle cost is a bucket lookup plus a linear pass over the matching
     * bucket. Per-player delivery uses {@link #MACHINE_COMPLETION_RADIUS}.
     */
    public void fireRecipeCompleted(ServerLevel level, BlockPos workstationPos, String recipeType, Identifier recipeId) {
        recordRadiusHistory(level, workstationPos, p -> ResearchTriggerHistoryKeys.recordRecipeCompleted(p, recipeType, recipeId));
        List<RecipeCompletedEntry> entries = recipeCompletedIndex.get(recipeType);
        if (entries == null || entries.isEmpty()) return;
        // Filter by recipe-id match before dispatching — null entry recipe-id
        // matches any source recipe id.
        List<Identifier> matched = new ArrayList<>();
        for (RecipeCompletedEntry entry : entries) {
            // A null recipe id on the entry is a wildcard. Otherwise the ids must be equal, and a
            // null source id matches only wildcard entries.
            if (entry.recipeId() == null || entry.recipeId().equals(recipeId)) {
                matched.add(entry.nodeId());
            }
        }
        // No matching entry means no player scan at all.
        if (matched.isEmpty()) return;
        firePerNearbyPlayer(level, workstationPos, matched);
    }

    /** Walks the level's player list once, firing every {@code nodeId} for each player within {@link #MACHINE_COMPLETION_RADIUS}. */
    private static void firePerNearbyPlayer(ServerLevel level, BlockPos pos, List<Identifier> nodeIds) {
        // AABB(pos) is the single block cube, so inflating by 16 gives a box 33 blocks wide. A
        // controller at x=0 covers x from -16 to 17. A player only has to overlap it, not stand
        // fully inside, to be credited.
        AABB box = new AABB(pos).inflate(MACHINE_COMPLETION_RADIUS);
        for (ServerPlayer player : level.players()) {
            if (player.getBoundingBox().intersects(box)) {
                for (Identifier nodeId : nodeIds) {
                    ResearchUnlocker.tryUnlock(player, nodeId);
                }
            }
        }
    }

    /**
     * Uses the same box as firePerNearbyPlayer, so the players whose history is recorded are the
     * same players who get unlock attempts.
     */
    private static void recordRadiusHistory(ServerLevel level, BlockPos pos,
                                          Consumer<PlayerResearchProgress> recorder) {
        AABB box = new AABB(pos).inflate(MACHINE_COMPLETION_RADIUS);
        for (ServerPlayer player : level.players()) {
            if (player.getBoundingBox().intersects(box)) {
                recorder.accept(SylenixAttachments.get(player));
            }
        }
    }

    /**
     * Per-tick player tick handler — evaluates {@link ResearchTrigger.Proximity}
     * entries, inventory pickups and co-possession entries. Throttled to
     * {@link #PROXIMITY_INTERVAL_TICKS} per player so the 3D scan cost is
     * amortised.
     */
    public void onPlayerTick(ServerPlayer player) {
        // Returning here also leaves the player's timestamp untouched, so the first tick after a
        // rebuild that adds entries is checked at once.
        if (proximityEntries.isEmpty() && coPossessionEntries.isEmpty() && pickupIndex.isEmpty()) return;
        long tick = player.level().getGameTime();
        long last = lastProximityCheckTick.getOrDefault(player.getUUID(), 0L);
        // A stored tick of 0 counts as "never checked", so a check made at game time 0 is followed
        // by another on the next tick. If game time moves backwards, the difference goes negative
        // and checks pause until time passes the stored tick again.
        if (last != 0L && tick - last < PROXIMITY_INTERVAL_TICKS) return;
        lastProximityCheckTick.put(player.getUUID(), tick);

        for (ProximityEntry entry : proximityEntries) {
            if (isBlockInRange(player, entry.blockId(), entry.radius())) {
                ResearchUnlocker.tryUnlock(player, entry.nodeId());
            }
        }

        // Pickup trigger — also satisfied by items already held in the inventory.
        if (!pickupIndex.isEmpty()) {
            evaluateInventoryPickups(player);
        }
        if (!coPossessionEntries.isEmpty()) {
            evaluateCoPossession(player);
        }
    }

    /** Scans the player's inventory for items with a registered {@link ResearchTrigger.Pickup}. */
    private void evaluateInventoryPickups(ServerPlayer player) {
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        for (var entry : pickupIndex.entrySet()) {
            var item = BuiltInRegistries.ITEM.getValue(entry.getKey());
            // Ids that do not resolve to an item are skipped, not treated as held.
            if (item == null) continue;
            ItemStack probe = new ItemStack(item);
            // Only record history for items actually in the inventory.
            if (!player.getInventory().contains(s -> !s.isEmpty() && s.is(item))) continue;
            ResearchTriggerHistoryKeys.recordPickup(progress, probe);
            for (Identifier nodeId : entry.getValue()) {
                ResearchUnlocker.tryUnlock(player, nodeId);
            }
        }
    }

    /**
     * Drops the tick-throttle bookkeeping for a player who has logged out, so
     * the per-player {@code lastProximityCheckTick} map does not keep one
     * entry per disconnect.
     */
    public void onPlayerLoggedOut(ServerPlayer player) {
        // Removal by UUID. A player who logs back in starts unthrottled.
        lastProximityCheckTick.remove(player.getUUID());
    }

    /**
     * Clears all per-player tick bookkeeping.
     */
    public void clearProximityCache() {
        // After clearing, every player is evaluated on its next tick.
        lastProximityCheckTick.clear();
    }

    /** Attempts unlock for every node that has a trigger matching {@code key}. */
    private static void attemptAll(ServerPlayer player,
                                   Map<Identifier, List<Identifier>> index,
                                   Identifier key) {
        List<Identifier> candidates = index.get(key);
        // A key with no bucket is a no-op. Buckets are never empty, since one is created only when
        // a node is added.
        if (candidates == null) return;
        for (Identifier nodeId : candidates) {
            ResearchUnlocker.tryUnlock(player, nodeId);
        }
    }

    /**
     * Scans a small cube of side {@code 2r + 1} centred on the player for any
     * block whose {@link BuiltInRegistries#BLOCK} key matches {@code targetBlock}.
     * A single mutable cursor is reused for every lookup.
     */
    private static boolean isBlockInRange(ServerPlayer player, Identifier targetBlock, int radius) {
        Block block = BuiltInRegistries.BLOCK.getOptional(targetBlock).orElse(null);
        // An unresolved block id never matches, and the cube is not scanned.
        if (block == null) return false;
        ServerLevel level = player.level();
        BlockPos origin = player.blockPosition();
        // Radius 0 or below is raised to 1, giving at least a 3x3x3 scan of 27 blocks. Radius 4
        // gives 9^3 = 729 block lookups per entry per check. The scan stops at the first match.
        int r = Math.max(1, radius);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.getBlockState(cursor).is(block)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Registry key of the block, used as the lookup key in breakIndex and placeIndex.
     */
    private static Identifier blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock());
    }

    /**
     * Registry key of the item, used as the lookup key in the pickup, craft and smelt indexes.
     */
    private static Identifier itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * Radius is kept as given from the trigger. Clamping happens only in isBlockInRange.
     */
    private record ProximityEntry(Identifier nodeId, Identifier blockId, int radius) {
    }

    private record BreakTagEntry(Identifier nodeId, TagKey<Block> tag) {
    }

    /**
     * A null recipeId means any recipe of the bucket's type.
     */
    private record RecipeCompletedEntry(Identifier nodeId, Identifier recipeId) {
    }

    /**
     * Every listed item must be in the inventory at the same time for the node to unlock.
     */
    private record CoPossessionEntry(Identifier nodeId, List<Identifier> items) {
    }
}
