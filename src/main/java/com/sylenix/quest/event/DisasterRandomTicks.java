package com.sylenix.quest.event;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestLifecycle;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.registry.QuestRegistry;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.tier.t1_mechanical.block.WindmillBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Rare random disasters, rolled once per second on the overworld for each
 * eligible player.
 *
 * <ul>
 *   <li><b>Storm</b> — while thundering, the first undamaged windmill found
 *       near the player is flipped to {@code WindmillBlock.DAMAGED}.</li>
 *   <li><b>Pressure spike</b> — otherwise, the first assembled, running brass
 *       boiler found near the player is pushed into overpressure.</li>
 * </ul>
 *
 * <p>Each fired disaster auto-accepts its quest and enqueues a letter via
 * {@link LetterDelivery}. A per-player throttle spaces disasters apart.</p>
 */
public final class DisasterRandomTicks {

    /**
     * Horizontal reach, in blocks.
     */
    private static final int TARGET_SEARCH_RADIUS = 64;

    private DisasterRandomTicks() {}

    /**
     * Stateless cadence selector. Returns the inverse-probability dice and the
     * per-player throttle depending on whether the player has completed a
     * {@code disaster_pressure_spike}; afterwards disasters become rarer.
     */
    static Cadence cadenceFor(boolean hasCompletedPressureDisaster) {
        // Rolls happen once per second, so 1 in 600 means about one success per 10 minutes, with a
        // 12000-tick (10 minute) throttle after a fire. After a completed pressure quest it
        // becomes 1 in 7200 (about 2 hours) with a 72000-tick (1 hour) throttle.
        return hasCompletedPressureDisaster
                ? new Cadence(7200, 72000L)
                : new Cadence(600, 12000L);
    }

    /** Pair of (probability-inverse, throttle-ticks). */
    record Cadence(int probabilityInverse, long throttleTicks) {}

    public static final Identifier QUEST_DISASTER_STORM =
            Identifier.fromNamespaceAndPath("sylenix", "disaster_storm_sails");
    public static final Identifier QUEST_DISASTER_PRESSURE =
            Identifier.fromNamespaceAndPath("sylenix", "disaster_pressure_spike");

    private static final Identifier RESEARCH_GATE =
            Identifier.fromNamespaceAndPath("sylenix", "boiler_construction");

    /** Per-player throttle in game time ticks. */
    private static final Map<UUID, Long> NEXT_ELIGIBLE_TICK = new HashMap<>();

    /**
     * One generator shared by every player and both disaster kinds.
     */
    private static final Random RNG = new Random();

    /** Subscribe to overworld level tick events. Fires once per second. */
    public static void bootstrap() {
        PlatformEvents.onServerLevelTick(level -> {
            if (level.dimension() != Level.OVERWORLD) return;
            // The overworld is 20 ticks per second, so this runs every 20th tick. Only players in
            // the overworld are rolled for.
            if (level.getGameTime() % 20L != 0L) return;
            tickOncePerSecond(level);
        });
    }

    private static void tickOncePerSecond(ServerLevel level) {
        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            if (!isEligible(player)) continue;
            // With no entry the default is 0, so a player with no throttle recorded may roll at
            // once.
            long next = NEXT_ELIGIBLE_TICK.getOrDefault(player.getUUID(), 0L);
            if (now < next) continue;
            // Once the player has completed a disaster_pressure_spike,
            // the recurrence cadence slows down.
            Cadence cadence = cadenceFor(
                    QuestAttachments.get(player).state(QUEST_DISASTER_PRESSURE)
                            == QuestState.COMPLETE);
            // nextInt(n) returns 0 with probability 1/n, so the roll succeeds once in
            // probabilityInverse tries.
            if (RNG.nextInt(cadence.probabilityInverse()) != 0) continue;

            boolean fired;
            // Either disaster: pick by the weather.
            if (level.isThundering()) {
                fired = maybeFireStormDisaster(level, player);
            } else {
                fired = maybeFireBoilerDisaster(level, player);
            }
            // The throttle is set only when a disaster actually fired. A successful roll that
            // finds no target leaves the player rolling again next second.
            if (fired) NEXT_ELIGIBLE_TICK.put(player.getUUID(), now + cadence.throttleTicks());
        }
    }

    private static boolean isEligible(ServerPlayer player) {
        PlayerResearchProgress research = SylenixAttachments.get(player);
        // Research is checked first, so players without it never touch quest state here.
        if (!research.isUnlocked(RESEARCH_GATE)) return false;
        PlayerQuestProgress progress = QuestAttachments.get(player);
        // Player must not already have an in-progress disaster.
        if (progress.state(QUEST_DISASTER_STORM).isInProgress()) return false;
        if (progress.state(QUEST_DISASTER_PRESSURE).isInProgress()) return false;
        return true;
    }

    /**
     * Scan ±64 blocks horizontally and -16..+32 blocks vertically around the
     * player and return the first matching block.
     */
    private static BlockPos findNearestMatching(ServerLevel level, ServerPlayer player,
                                                  Predicate<BlockState> predicate) {
        // The match returned is the first in scan order: lowest layer first, then x, then z. It is
        // not the closest by distance. The worst case reads 129 × 129 × 49 = 815,409 block states.
        // Returns null when nothing matches.
        BlockPos origin = player.blockPosition();
        int radius = TARGET_SEARCH_RADIUS;
        int yRadius = 16;
        for (int dy = -yRadius; dy <= 32; dy++) {
            int y = origin.getY() + dy;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                    BlockState state = level.getBlockState(p);
                    if (predicate.test(state)) return p;
                }
            }
        }
        return null;
    }

    private static boolean maybeFireStormDisaster(ServerLevel level, ServerPlayer player) {
        // The sky check uses the block above the player, not the windmill, so a player under cover
        // gets no storm disaster. hasProperty comes before getValue because getValue throws on a
        // state without that property.
        BlockPos windmill = findNearestMatching(level, player,
                state -> state.getBlock() instanceof WindmillBlock
                        && state.hasProperty(WindmillBlock.DAMAGED)
                        && !state.getValue(WindmillBlock.DAMAGED)
                        && level.canSeeSky(player.blockPosition().above()));
        if (windmill == null) return false;
        BlockState state = level.getBlockState(windmill);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(windmill, state.setValue(WindmillBlock.DAMAGED, true), 3);
        // Mark the shaft network dirty so it gets recomputed.
        ShaftNetworkManager.get(level).markDirty(windmill);
        autoAcceptAndDeliver(player, QUEST_DISASTER_STORM);
        return true;
    }

    private static boolean maybeFireBoilerDisaster(ServerLevel level, ServerPlayer player) {
        // Only the first controller in scan order is examined. If it is unassembled, off or
        // already overpressured, nothing fires, even if another boiler qualifies.
        BlockPos boilerPos = findNearestMatching(level, player,
                state -> state.getBlock() instanceof BrassBoilerControllerBlock);
        if (boilerPos == null) return false;
        BlockEntity be = level.getBlockEntity(boilerPos);
        if (!(be instanceof BrassBoilerControllerBlockEntity controller)) return false;
        if (!controller.isAssembled() || !controller.isOn()) return false;
        // Don't fire if already overpressure.
        if (controller.isOverpressure()) return false;
        controller.triggerOverpressure();
        autoAcceptAndDeliver(player, QUEST_DISASTER_PRESSURE);
        return true;
    }

    /**
     * Accept the disaster quest if it is registered, then enqueue its letter
     * via {@link LetterDelivery}.
     */
    private static void autoAcceptAndDeliver(ServerPlayer player, Identifier questId) {
        // The letter is enqueued even when the quest id is not registered; only the auto-accept is
        // skipped.
        Quest quest = QuestRegistry.get(questId).orElse(null);
        if (quest != null) {
            QuestLifecycle.autoAccept(player, questId);
        }
        LetterDelivery.enqueue(player, questId);
    }

    /** Strip per-player disaster throttle on logout. */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        // Relogging clears the throttle, so the player can roll again on the next second.
        NEXT_ELIGIBLE_TICK.remove(player.getUUID());
    }
}
