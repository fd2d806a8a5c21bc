/*
 * Drives a mounted postman through four phases stored as Brain Activities: ride to the letterbox,
 * deliver, ride home and despawn. makeBrain builds a brain whose activities carry no behaviors and
 * starts it in the ride-to-box phase. update, called per tick, reads the active phase, steers the
 * mount's navigation, and switches phases on arrival or when a timer runs out. While riding, a
 * stuck check can teleport the mount near its target. The first delivery tick applies the manifest
 * to the matching player's mail state and lowers letterbox flags.
 */
package com.sylenix.correspondence.entity;

import com.sylenix.correspondence.SylenixCarrier;
import com.sylenix.correspondence.PostmanService;
import com.sylenix.correspondence.attachment.OutboundMailState;
import com.sylenix.platform.registry.PlatformRegistries;
import com.google.common.collect.ImmutableList;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.ActivityData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.schedule.Activity;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Postman behavior as data. Phases are Brain Activities. The ridden mount's navigation
 * does the transport; the Brain only decides what to do next.
 */
public final class PostmanBrain {

    private PostmanBrain() {}

    /**
     * Has no body, but calling it still forces class initialization, which runs the static
     * Activity registrations below.
     */
    public static void touch() {}

    /**
     * Each phase is registered through the ACTIVITIES deferred register. Its get() is only called
     * inside methods, after registration has run, never at class load.
     */
    public static final DeferredHolder<Activity, Activity> ACT_RIDE_TO_BOX =
            PlatformRegistries.ACTIVITIES.register("postman_ride_to_box",
                    () -> new Activity("sylenix:postman_ride_to_box"));
    public static final DeferredHolder<Activity, Activity> ACT_DELIVER =
            PlatformRegistries.ACTIVITIES.register("postman_deliver",
                    () -> new Activity("sylenix:postman_deliver"));
    public static final DeferredHolder<Activity, Activity> ACT_RIDE_HOME =
            PlatformRegistries.ACTIVITIES.register("postman_ride_home",
                    () -> new Activity("sylenix:postman_ride_home"));
    public static final DeferredHolder<Activity, Activity> ACT_DESPAWN =
            PlatformRegistries.ACTIVITIES.register("postman_despawn",
                    () -> new Activity("sylenix:postman_despawn"));

    /**
     * No memory types are declared, and each Activity gets an empty behavior list at priority 0.
     * The brain therefore only records which phase is active, and update does all the work.
     */
    public static final Brain.Provider<PostmanEntity> BRAIN_PROVIDER =
            Brain.provider(Set.of(), PostmanBrain::createActivities);

    private static java.util.List<ActivityData<PostmanEntity>> createActivities(PostmanEntity e) {
        return java.util.List.of(
                ActivityData.create(ACT_RIDE_TO_BOX.get(), 0, ImmutableList.of()),
                ActivityData.create(ACT_DELIVER.get(), 0, ImmutableList.of()),
                ActivityData.create(ACT_RIDE_HOME.get(), 0, ImmutableList.of()),
                ActivityData.create(ACT_DESPAWN.get(), 0, ImmutableList.of())
        );
    }

    /**
     * With no core activities, getActiveNonCoreActivity returns the phase itself. The brain starts
     * in the ride-to-box phase, which is also its default.
     */
    public static Brain<PostmanEntity> makeBrain(PostmanEntity postman, Brain.Packed packed) {
        Brain<PostmanEntity> brain = BRAIN_PROVIDER.makeBrain(postman, packed);
        brain.setCoreActivities(Set.of());
        brain.setDefaultActivity(ACT_RIDE_TO_BOX.get());
        brain.useDefaultActivity();
        return brain;
    }

    /**
     * Phase ticker. Decides the active Activity based on (a) distance to the
     * target, (b) DELIVER timer, (c) SAFETY timer.
     *
     * <p>Stuck detection: while riding, sample position every {@link #TARGET_REFRESH_TICKS}.
     * If the postman moved less than {@link #STUCK_MIN_MOVE_SQR} blocks² between samples for
     * {@link #STUCK_THRESHOLD_WINDOWS} windows, snap the postman + horse to the nearest open
     * spot within {@link #STUCK_TELEPORT_RADIUS} of the target. Permissive — does not verify
     * directional progress.
     */
    public static void update(PostmanEntity postman) {
        // Runs only on the server. A postman missing its manifest or letterbox target cannot
        // finish a route, so it and its mount are removed at once.
        if (!(postman.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (postman.manifest() == null || postman.letterboxPos() == null) {
            Entity v = postman.getVehicle();
            postman.discard();
            if (v != null) v.discard();
            return;
        }
        // Every branch below compares against the phase read here, so a switch made in one branch
        // takes effect on the next tick. For example, arriving sets DELIVER with 40 ticks left,
        // and the DELIVER branch first runs on the following tick.
        long t = postman.tickCount;
        Brain<PostmanEntity> brain = postman.getBrain();
        Activity active = brain.getActiveNonCoreActivity().orElse(ACT_RIDE_TO_BOX.get());

        if (active == ACT_RIDE_TO_BOX.get()) {
            BlockPos box = postman.letterboxPos();
            Entity vehicle = postman.getVehicle();
            // Re-pathing and the stuck check run only on every 40th tick and only when the vehicle
            // is a Mob. The arrival test still runs every tick.
            if (vehicle instanceof net.minecraft.world.entity.Mob horse && t % TARGET_REFRESH_TICKS == 0) {
                horse.getNavigation().moveTo(box.getX() + 0.5, box.getY(), box.getZ() + 0.5, RIDE_SPEED);
                tickStuckDetection(postman, box);
            }
            // Distance is measured to the block's center, and under 4.0 squared means closer than
            // 2 blocks.
            double distSqr = postman.distanceToSqr(box.getX() + 0.5, box.getY() + 0.5, box.getZ() + 0.5);
            if (distSqr < ARRIVAL_DIST_SQR) {
                brain.setActiveActivityIfPossible(ACT_DELIVER.get());
                postman.setDeliverTicksLeft(DELIVER_TICKS);
                postman.resetStuckTracking();
            }
        }
        if (active == ACT_DELIVER.get()) {
            // The timer equals DELIVER_TICKS only on the first DELIVER tick, before the decrement
            // below, so the manifest is applied once per visit.
            if (postman.deliverTicksLeft() == DELIVER_TICKS) {
                performDeliveryAt(postman);
            }
            Entity vehicle = postman.getVehicle();
            if (vehicle instanceof net.minecraft.world.entity.Mob horse) {
                horse.getNavigation().stop();
            }
            postman.setDeliverTicksLeft(postman.deliverTicksLeft() - 1);
            // After 40 decrements the phase moves home and the safety timer starts at 1200 ticks,
            // which caps how long the ride home can last.
            if (postman.deliverTicksLeft() <= 0) {
                brain.setActiveActivityIfPossible(ACT_RIDE_HOME.get());
                postman.setSafetyTimer(SAFETY_TIMER_TICKS);
            }
        }
        if (active == ACT_RIDE_HOME.get()) {
            BlockPos home = postman.spawnPos();
            // With no recorded spawn position the postman is not steered home, and only the safety
            // timer below can end this phase.
            if (home != null) {
                Entity vehicle = postman.getVehicle();
                if (vehicle instanceof net.minecraft.world.entity.Mob horse && t % TARGET_REFRESH_TICKS == 0) {
                    horse.getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, RIDE_SPEED);
                    tickStuckDetection(postman, home);
                }
                if (postman.distanceToSqr(home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5) < ARRIVAL_DIST_SQR) {
                    brain.setActiveActivityIfPossible(ACT_DESPAWN.get());
                    postman.resetStuckTracking();
                }
            }
            // The timer is decremented only while it is positive, so the step from 1 to 0 is seen
            // once and forces despawn, even if arrival already chose it this tick.
            if (postman.safetyTimer() > 0) {
                postman.setSafetyTimer(postman.safetyTimer() - 1);
                if (postman.safetyTimer() == 0) {
                    brain.setActiveActivityIfPossible(ACT_DESPAWN.get());
                }
            }
        }
        if (active == ACT_DESPAWN.get()) {
            Entity vehicle = postman.getVehicle();
            postman.discard();
            if (vehicle != null) vehicle.discard();
        }
    }

    /**
     * Called once per refresh window, so samples are 40 ticks apart, and only horizontal movement
     * counts. Moving 0.8 blocks gives 0.64, below 1.0, and adds a still window, while any window
     * with enough movement sets the count back to 0.
     */
    private static void tickStuckDetection(PostmanEntity postman, BlockPos dest) {
        double curX = postman.getX();
        double curZ = postman.getZ();
        double lastX = postman.stuckLastX();
        double lastZ = postman.stuckLastZ();
        // A NaN last sample means there is no baseline yet, so the position is only recorded and
        // no window is counted.
        if (Double.isNaN(lastX)) {
            postman.setStuckLast(curX, curZ);
            return;
        }
        double dx = curX - lastX;
        double dz = curZ - lastZ;
        if (dx * dx + dz * dz < STUCK_MIN_MOVE_SQR) {
            postman.setStuckWindowCounter(postman.stuckWindowCounter() + 1);
        } else {
            postman.setStuckWindowCounter(0);
        }
        postman.setStuckLast(curX, curZ);
        // Five consecutive still windows, about 200 ticks without progress, trigger the move.
        // Tracking is reset afterwards even when no spot was found.
        if (postman.stuckWindowCounter() >= STUCK_THRESHOLD_WINDOWS) {
            unstickViaTeleport(postman, dest);
            postman.resetStuckTracking();
        }
    }

    /**
     * Teleport the postman + horse to the nearest open spot within
     * {@link #STUCK_TELEPORT_RADIUS} of the destination. Scans the square around it and picks
     * the closest column whose 2-tall column at the surface height is collision-free.
     * If no spot in radius (deeply-enclosed pen), gives up silently — counter resets and
     * we try again after another threshold round.
     */
    private static void unstickViaTeleport(PostmanEntity postman, BlockPos dest) {
        if (!(postman.level() instanceof ServerLevel serverLevel)) return;
        Entity vehicle = postman.getVehicle();
        BlockPos best = null;
        int bestDistSqr = Integer.MAX_VALUE;
        // A radius of 3 scans a 7 by 7 square, which is 48 columns once the destination's own
        // column is skipped.
        int r = STUCK_TELEPORT_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx == 0 && dz == 0) continue;
                int x = dest.getX() + dx;
                int z = dest.getZ() + dz;
                // The heightmap gives the first position above the topmost motion-blocking,
                // non-leaf block, so each candidate stands on the surface of its column.
                int y = serverLevel.getHeight(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos cand = new BlockPos(x, y, z);
                if (!hasClearAirColumn(serverLevel, cand)) continue;
                int distSqr = dx * dx + dz * dz;
                // Strict less-than keeps the first column found among equally distant ones, in
                // scan order from the lowest x and z offsets upward.
                if (distSqr < bestDistSqr) {
                    bestDistSqr = distSqr;
                    best = cand;
                }
            }
        }
        if (best == null) return;
        // When mounted, only the vehicle is teleported, and its path is cleared so the next
        // refresh re-paths from the new spot. An unmounted postman is moved itself.
        if (vehicle != null) {
            vehicle.teleportTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5);
            if (vehicle instanceof net.minecraft.world.entity.Mob horse) {
                horse.getNavigation().stop();
            }
        } else {
            postman.teleportTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5);
        }
    }

    /** True if the two blocks at and above {@code pos} have empty collision shapes. */
    private static boolean hasClearAirColumn(ServerLevel serverLevel, BlockPos pos) {
        // betweenClosed from pos to one above yields exactly two positions: the feet block and the
        // head block.
        for (BlockPos p : BlockPos.betweenClosed(pos, pos.offset(0, 1, 0))) {
            if (!serverLevel.getBlockState(p).getCollisionShape(serverLevel, p).isEmpty()) return false;
        }
        return true;
    }

    /**
     * Targets the first player in the postman's level whose letterbox position equals the
     * postman's. Without such a player or a manifest, nothing is delivered, nothing is marked
     * drained, and in-flight state is left alone. update still moves on to the ride home when the
     * timer ends.
     */
    private static void performDeliveryAt(PostmanEntity postman) {
        if (!(postman.level() instanceof ServerLevel serverLevel)) return;
        ServerPlayer target = null;
        for (ServerPlayer p : serverLevel.players()) {
            var cs = com.sylenix.correspondence.attachment.CorrespondenceAttachments
                    .correspondence(p);
            if (cs.letterboxPos().isPresent() && cs.letterboxPos().get().equals(postman.letterboxPos())) {
                target = p;
                break;
            }
        }
        if (target == null) return;
        var manifest = postman.manifest();
        if (manifest == null) return;
        var in = com.sylenix.correspondence.attachment.CorrespondenceAttachments.inboundMail(target);
        var out = com.sylenix.correspondence.attachment.CorrespondenceAttachments.outboundMail(target);

        // The swing, particles and sound play only once a target player and manifest were found.
        postman.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        BlockPos boxTop = postman.letterboxPos().above();
        serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                boxTop.getX() + 0.5, boxTop.getY() + 0.1, boxTop.getZ() + 0.5,
                6, 0.25, 0.1, 0.25, 0);
        serverLevel.playSound(null, postman.letterboxPos(),
                net.minecraft.sounds.SoundEvents.CHEST_CLOSE,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.1f);

        // Each manifest category changes the target's inbound or outbound state. Letters are
        // queued and removed, quest returns pay out and are removed, pickups are replaced by a
        // picked-up copy, and trade goods are handed over and removed.
        for (var l : manifest.deliveries()) {
            com.sylenix.correspondence.LetterDelivery.enqueueImmediately(target, l.letterId());
            in.remove(l);
        }
        // Each flag check runs after that entry's state change, so it sees the outbound state with
        // the entry already removed or marked.
        for (var p : manifest.returns()) {
            com.sylenix.quest.QuestLifecycle.deliverRewardsFromCarrier(target, p.questId());
            out.remove(p);
            maybeFlipFlagDown(serverLevel, p.originBoxPos(), out);
        }
        for (var p : manifest.pickups()) {
            out.replace(p, p.withPickedUp(true));
            maybeFlipFlagDown(serverLevel, p.originBoxPos(), out);
        }
        for (var p : manifest.tradeDeliveries()) {
            SylenixCarrier.deliverTradeGoods(target, p);
            out.remove(p);
            maybeFlipFlagDown(serverLevel, p.originBoxPos(), out);
        }
        // The postman is marked drained, and the target's in-flight record is cleared by UUID,
        // only after every manifest entry has been applied.
        postman.markDrained();
        PostmanService.INSTANCE.clearInFlight(target.getUUID());
    }

    /** If no unpicked outbound remains for {@code boxPos}, flip the flag DOWN. */
    private static void maybeFlipFlagDown(ServerLevel level, BlockPos boxPos, OutboundMailState state) {
        // Lowers the flag only from UP to DOWN, and only when the block at boxPos is still a
        // letterbox carrying the flag property. Any other state is left untouched, so no block
        // update is sent.
        if (state.hasUnpickedPackageFromBox(boxPos)) return;
        net.minecraft.world.level.block.state.BlockState s = level.getBlockState(boxPos);
        if (!(s.getBlock() instanceof com.sylenix.correspondence.block.LetterboxBlock)) return;
        if (!s.hasProperty(com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG)) return;
        if (s.getValue(com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG)
                != com.sylenix.correspondence.block.OutboundFlag.UP) return;
        // setBlockAndUpdate notifies neighbours and clients of the new flag state.
        level.setBlockAndUpdate(boxPos, s.setValue(
                com.sylenix.correspondence.block.LetterboxBlock.OUTBOUND_FLAG,
                com.sylenix.correspondence.block.OutboundFlag.DOWN));
    }

    /**
     * A squared radius, so arrival means being within 2 blocks of the target's center.
     */
    public static final double ARRIVAL_DIST_SQR = 4.0;
    public static final double RIDE_SPEED = 1.2;
    /** Rider periodically re-paths to follow a moving target. */
    public static final int TARGET_REFRESH_TICKS = 40;
    /**
     * The length of the delivery pause in ticks, and also the value update uses to spot the first
     * DELIVER tick.
     */
    public static final int DELIVER_TICKS = 40;
    /**
     * The number of ticks allowed for the ride home before despawn is forced.
     */
    public static final int SAFETY_TIMER_TICKS = 1200;
    /** Stuck detection: minimum per-window squared XZ delta to be considered "moving". */
    public static final double STUCK_MIN_MOVE_SQR = 1.0;
    /** Stuck detection: consecutive non-moving windows required to trigger teleport. */
    public static final int STUCK_THRESHOLD_WINDOWS = 5;
    /** Unstick: search radius around dest for a clear-air column. */
    public static final int STUCK_TELEPORT_RADIUS = 3;
}
