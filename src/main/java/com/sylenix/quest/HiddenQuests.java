package com.sylenix.quest;

import com.sylenix.quest.attachment.MilestoneCounters;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.MilestoneId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Hidden achievement quests, each one driven by a {@link MilestoneId} counter.
 *
 * <p>Every hidden quest is paired with a milestone counter and a threshold. While
 * the quest is still {@link QuestState#LOCKED}, a watcher is registered with the
 * {@link HiddenQuestListenerHub}, which reacts once the counter reaches the
 * threshold.
 *
 * <p>Hidden quest ids live under the {@code sylenix:hidden_*} prefix.
 */
public final class HiddenQuests {

    private HiddenQuests() {}

    // --- Quest id constants -------------------------------------------------

    /** "Master Miller" — 1,000 ingots milled in total. */
    public static final Identifier MILL_1000 =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_master_miller");

    /** "Pneumatic Postman" — 256 capsules pushed through pneumatic tubes. */
    public static final Identifier PUSH_256_CAPSULES =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_pneumatic_postman");

    /** "Steady Hand" — 60 RPM held for 10 minutes. */
    public static final Identifier RPM_60_FOR_10_MIN =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_steady_hand");

    /** "Pipe Layer" — a pipe network of 50 segments. */
    public static final Identifier PIPE_50_SEGMENTS =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_pipe_layer");

    /** "Clean Smelt" — steel produced without bellows. */
    public static final Identifier STEEL_NO_BELLOWS =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_clean_smelt");

    /** "Long Haul" — 10,000 units of cumulative ride distance. */
    public static final Identifier LONG_HAUL =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_long_haul");

    /** "Storage Hoard" — 5,000 items in storage. */
    public static final Identifier STORAGE_HOARD =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_storage_hoard");

    /** "Blueprint Built" — 500 blueprint blocks built in total. */
    public static final Identifier BLUEPRINTS_BUILT =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_blueprint_built");

    /** "Household Grown" — five workers hired in total. */
    public static final Identifier HOUSEHOLD_GROWN =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_household_grown");

    /** "Well Preserved" — 50 preserved goods in total. */
    public static final Identifier WELL_PRESERVED =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_well_preserved");

    /** "Ironworks Throughput" — 50 steel from the ironworks in total. */
    public static final Identifier IRONWORKS_THROUGHPUT =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_ironworks_throughput");

    /** "Oil Yield" — 25,000 barrels extracted in total. */
    public static final Identifier OIL_YIELD =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_oil_yield");

    /** "Boiler Cascade" — two boilers in one network. */
    public static final Identifier BOILER_CASCADE =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_boiler_cascade");

    /** "Near Rupture" — 600 ticks (30 s) of overpressure hold. */
    public static final Identifier NEAR_RUPTURE =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_near_rupture");

    /** "Reagent Inventory" — five distinct reagents held. */
    public static final Identifier REAGENT_INVENTORY =
            Identifier.fromNamespaceAndPath("sylenix", "hidden_reagent_inventory");

    // --- Watcher subscriptions ---------------------------------------------

    /**
     * Pairs a hidden quest with the milestone counter it watches and the
     * threshold at which the watcher triggers.
     */
    private record Mapping(Identifier questId, Identifier milestoneId, long threshold) {}

    /**
     * Each threshold is in the milestone counter's own units. The RPM entry's 12000 must equal
     * RPM60_THRESHOLD_TICKS, because sampleRpm60 sets the counter to exactly that value.
     */
    private static final List<Mapping> MAPPINGS = List.of(
        new Mapping(MILL_1000, MilestoneId.MILL_INGOTS_TOTAL, 1000L),
        new Mapping(PUSH_256_CAPSULES, MilestoneId.CAPSULES_THROUGH_TUBE, 256L),
        new Mapping(RPM_60_FOR_10_MIN, MilestoneId.RPM_60_TICKS, 12000L), // 10 min @ 20 t/s
        new Mapping(PIPE_50_SEGMENTS, MilestoneId.PIPE_NETWORK_SIZE, 50L),
        new Mapping(STEEL_NO_BELLOWS, MilestoneId.STEEL_NO_BELLOWS, 1L),
        new Mapping(LONG_HAUL, MilestoneId.RIDE_DISTANCE_TOTAL, 10_000L),
        new Mapping(STORAGE_HOARD, MilestoneId.STORAGE_ITEMS_TOTAL, 5_000L),
        new Mapping(BLUEPRINTS_BUILT, MilestoneId.BLUEPRINT_BLOCKS_BUILT_TOTAL, 500L),
        new Mapping(HOUSEHOLD_GROWN, MilestoneId.WORKERS_HIRED_TOTAL, 5L),
        new Mapping(WELL_PRESERVED, MilestoneId.PRESERVED_GOODS_TOTAL, 50L),
        new Mapping(IRONWORKS_THROUGHPUT, MilestoneId.STEEL_FROM_IRONWORKS_TOTAL, 50L),
        new Mapping(OIL_YIELD, MilestoneId.BARRELS_EXTRACTED_TOTAL, 25_000L),
        new Mapping(BOILER_CASCADE, MilestoneId.BOILERS_IN_NETWORK_MAX, 2L),
        new Mapping(NEAR_RUPTURE, MilestoneId.OVERPRESSURE_HOLD_TICKS, 600L), // 30 s
        new Mapping(REAGENT_INVENTORY, MilestoneId.MAX_DISTINCT_REAGENTS_HELD, 5L)
    );

    /**
     * Subscribe the per-milestone watchers for {@code player}.
     *
     * <p>Watchers whose quest is already past {@link QuestState#LOCKED} are
     * skipped. For every watcher that is registered, a zero-delta milestone
     * event is fired right away so counters already at or above the threshold
     * are picked up without waiting for a fresh event.
     */
    public static void subscribeWatchers(ServerPlayer player) {
        PlayerQuestProgress progress = QuestAttachments.get(player);

        for (Mapping m : MAPPINGS) {
            QuestState state = progress.state(m.questId());
            // Only LOCKED quests get a watcher, so calling this again after a quest has moved on
            // registers nothing for it.
            if (state != QuestState.LOCKED) continue;

            // Subscribe the watcher, then fire onMilestone(player, milestone, 0)
            // once in case the counter already reached the threshold from saved data.
            HiddenQuestListenerHub.watch(player, m.questId(), m.milestoneId(), m.threshold());
            // The watch must be registered first; a delta of 0 adds nothing and only re-checks a
            // saved count that may already be at or past the threshold.
            HiddenQuestListenerHub.onMilestone(player, m.milestoneId(), 0L);
        }
    }

    // --- Emitter helpers ----------------------------------------------------

    /**
     * Convenience: report a milestone increase of {@code delta} for the player
     * nearest to {@code pos}. Only players whose bounding box intersects the box
     * around {@code pos} inflated by {@code radius} are considered; no-ops if
     * there is none or if {@code delta} is not positive.
     */
    public static void fireForNearestPlayer(
        ServerLevel level,
        BlockPos pos,
        double radius,
        Identifier milestoneId,
        long delta
    ) {
        // Zero and negative deltas are dropped, so this helper can only raise counters.
        if (delta <= 0L) return;
        // new AABB(pos) is the one-block cube, and inflate grows every side by radius; radius 8
        // gives a 17-block cube.
        AABB box = new AABB(pos).inflate(radius);
        ServerPlayer closest = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer p : level.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            // This measures to the block centre. Squared distances compare the same as real ones,
            // and the strict < keeps the first player found on a tie.
            double dSq = p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            if (dSq < bestSq) {
                bestSq = dSq;
                closest = p;
            }
        }
        // With no player in range the milestone is lost, not queued.
        if (closest != null) {
            HiddenQuestListenerHub.onMilestone(closest, milestoneId, delta);
        }
    }

    /**
     * High-water-mark variant for max-counters (boiler network size, reagent
     * inventory, etc). Only fires the watcher chain when {@code newValue}
     * exceeds the current stored value.
     */
    public static void recordMaxFor(
        ServerPlayer player,
        Identifier milestoneId,
        long newValue
    ) {
        MilestoneCounters counters = QuestAttachments.milestoneCounters(player);
        // Equal or lower values return without writing or firing, so the stored value never drops.
        // With 3 stored, reporting 2 or 3 does nothing.
        if (counters.get(milestoneId) >= newValue) return;
        counters.set(milestoneId, newValue);
        // The counter was already set directly, so delta 0 only triggers the threshold check.
        HiddenQuestListenerHub.onMilestone(player, milestoneId, 0L);
    }

    // --- RPM_60_FOR_10_MIN consecutive-tick tracker -------------------------
    //
    // The RPM milestone counts consecutive ticks near an active network. Each
    // sample stands for RPM60_POLL_INCREMENT ticks.

    private static final Map<UUID, Long> RPM60_CONSECUTIVE = new HashMap<>();
    /**
     * Callers must sample once every 20 ticks, or the streak runs faster or slower than real time.
     */
    private static final long RPM60_POLL_INCREMENT = 20L;
    /**
     * 10 × 60 × 20 = 12,000 ticks, which is 600 consecutive samples.
     */
    private static final long RPM60_THRESHOLD_TICKS = 10L * 60L * 20L; // 10 min @ 20 t/s

    /**
     * Consecutive-time observer, sampled once every {@link #RPM60_POLL_INCREMENT}
     * ticks. State resets when {@code nearActiveNetwork} is false; once the
     * threshold is reached the milestone counter is set and the per-player
     * state is cleared.
     *
     * @param player the player to credit
     * @param nearActiveNetwork true if the player is near an active network,
     *                          false to reset
     */
    public static void sampleRpm60(ServerPlayer player, boolean nearActiveNetwork) {
        // The streak lives only in this static map and is not saved with the player.
        UUID id = player.getUUID();
        if (!nearActiveNetwork) {
            RPM60_CONSECUTIVE.remove(id);
            return;
        }
        // A missing entry counts as a fresh streak starting at 0.
        long next = RPM60_CONSECUTIVE.getOrDefault(id, 0L) + RPM60_POLL_INCREMENT;
        if (next >= RPM60_THRESHOLD_TICKS) {
            MilestoneCounters counters = QuestAttachments.milestoneCounters(player);
            // The counter is set to the threshold rather than incremented, and the entry is
            // removed so the next streak starts at 0.
            counters.set(MilestoneId.RPM_60_TICKS, RPM60_THRESHOLD_TICKS);
            HiddenQuestListenerHub.onMilestone(player, MilestoneId.RPM_60_TICKS, 0L);
            RPM60_CONSECUTIVE.remove(id);
        } else {
            RPM60_CONSECUTIVE.put(id, next);
        }
    }

    /** Drop a player's per-tick state on logout. */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        // Without this the map keeps entries for departed players; a reconnect always restarts the
        // streak.
        RPM60_CONSECUTIVE.remove(player.getUUID());
    }
}
