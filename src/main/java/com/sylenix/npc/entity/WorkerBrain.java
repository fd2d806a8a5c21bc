package com.sylenix.npc.entity;

import com.sylenix.npc.api.WorkerStatus;
import com.sylenix.npc.block.HousingControllerBlockEntity;
import com.sylenix.npc.block.PantryBlockEntity;
import com.sylenix.npc.block.PantryRegistry;
import com.sylenix.npc.data.PlayerReputation;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.data.WorkerSnapshot;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.infirmary.InfirmaryRegistry;
import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Factory + tick driver for a SyleNix worker's Brain. The Brain itself stores activities;
 * per-tick logic is handled in a single update() call.
 *
 * Brain is used for the Activity scheduler (priority swapping when a need arises), while
 * movement and effects are driven directly per tick.
 */
public final class WorkerBrain {
    /** Below this much food value, the worker heads for a pantry. */
    public static final int FOOD_THRESHOLD = 30;
    /** Below this, the worker heads for housing and sleeps. */
    public static final int SLEEP_THRESHOLD = 30;
    /** Below this, an "unpaid" particle cue shows every 2s while wages stay below. */
    public static final int WAGES_THRESHOLD = 30;
    /** Neighborhood scan radius for housing. */
    private static final int SCAN_RADIUS = 32;
    /** Maximum search radius for a pantry — farther than this and we don't bother. */
    private static final double MAX_PANTRY_DISTANCE = 128.0;
    /** Range scanned for an infirmary. */
    private static final double INFIRMARY_RANGE = 128.0;
    /** Worker considered to have "arrived" within this squared distance. */
    private static final double ARRIVAL_DIST_SQR = 4.0;
    /** Walk speed multiplier passed to the pathfinder. */
    private static final double WALK_SPEED = 0.5;
    /** Re-check target only every N ticks to avoid CPU burn. */
    private static final int TARGET_REFRESH_TICKS = 40;
    /** Grace period after quitting. */
    public static final int LEAVE_GRACE_TICKS = 600;
    /** A quitting worker only despawns once no player is within this radius. */
    private static final double LEAVE_DESPAWN_RADIUS = 24.0;

    private WorkerBrain() {}

    /** Forces class loading so the ACT_* activities are registered. */
    public static void touch() {}

    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_IDLE_AT_JOB_OFFICE = PlatformRegistries.ACTIVITIES.register("idle_at_job_office",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:idle_at_job_office"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_EAT_AT_PANTRY = PlatformRegistries.ACTIVITIES.register("eat_at_pantry",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:eat_at_pantry"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_SLEEP_AT_HOUSING = PlatformRegistries.ACTIVITIES.register("sleep_at_housing",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:sleep_at_housing"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_RECEIVE_PAYMENT = PlatformRegistries.ACTIVITIES.register("receive_payment",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:receive_payment"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_WORK_AT_ZONE = PlatformRegistries.ACTIVITIES.register("work_at_zone",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:work_at_zone"));
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_TEND_STATION = PlatformRegistries.ACTIVITIES.register("tend_station",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:tend_station"));
    /** An expedition worker is away on an expedition. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.entity.schedule.Activity, net.minecraft.world.entity.schedule.Activity>
            ACT_ON_EXPEDITION = PlatformRegistries.ACTIVITIES.register("on_expedition",
            () -> new net.minecraft.world.entity.schedule.Activity("sylenix:on_expedition"));

    /**
     * No memory types are registered because every activity has an empty behavior list.
     */
    public static final net.minecraft.world.entity.ai.Brain.Provider<SylenixWorker> BRAIN_PROVIDER =
            net.minecraft.world.entity.ai.Brain.provider(
                    java.util.Set.of(), // no memory types
                    WorkerBrain::createActivities);

    private static java.util.List<
            net.minecraft.world.entity.ai.ActivityData<SylenixWorker>> createActivities(
            SylenixWorker worker) {
        // ActivityData.create(Activity, order, behaviors). Behaviors lists are empty — update()
        // drives movement and effects. All activities are registered so
        // setActiveActivityIfPossible can switch to them.
        return java.util.List.of(
                net.minecraft.world.entity.ai.ActivityData.create(ACT_IDLE_AT_JOB_OFFICE.get(),
                        0, com.google.common.collect.ImmutableList.of()),
                net.minecraft.world.entity.ai.ActivityData.create(ACT_EAT_AT_PANTRY.get(),
                        0, com.google.common.collect.ImmutableList.of()),
                net.minecraft.world.entity.ai.ActivityData.create(ACT_SLEEP_AT_HOUSING.get(),
                        0, com.google.common.collect.ImmutableList.of()),
                net.minecraft.world.entity.ai.ActivityData.create(ACT_RECEIVE_PAYMENT.get(),
                        0, com.google.common.collect.ImmutableList.of()),
                net.minecraft.world.entity.ai.ActivityData.create(ACT_WORK_AT_ZONE.get(),
                        0, com.google.common.collect.ImmutableList.of()),
                net.minecraft.world.entity.ai.ActivityData.create(ACT_TEND_STATION.get(),
                        0, com.google.common.collect.ImmutableList.of()),
                net.minecraft.world.entity.ai.ActivityData.create(ACT_ON_EXPEDITION.get(),
                        0, com.google.common.collect.ImmutableList.of()));
    }

    /** Install our Brain on a fresh worker entity. */
    public static net.minecraft.world.entity.ai.Brain<SylenixWorker> makeBrain(
            SylenixWorker worker, net.minecraft.world.entity.ai.Brain.Packed packed) {
        net.minecraft.world.entity.ai.Brain<SylenixWorker> brain =
                BRAIN_PROVIDER.makeBrain(worker, packed);
        // No core activities, so only the single active activity set by update() is in effect.
        brain.setCoreActivities(java.util.Set.of());
        brain.setDefaultActivity(ACT_IDLE_AT_JOB_OFFICE.get());
        // Switches to idle right away, so a new brain has an active activity before the first
        // update.
        brain.useDefaultActivity();
        return brain;
    }

    public static void update(SylenixWorker worker) {
        // Client copies never run worker logic; every state change below happens on the server.
        if (!(worker.level() instanceof ServerLevel server)) return;
        // A quitting worker doesn't do anything except walk away and despawn.
        if (worker.isLeaving()) {
            // Leaving, then injured, then expedition: each early return skips every later step,
            // including eating, warnings and roster snapshots.
            tickLeaving(server, worker);
            return;
        }
        // An injured worker ignores every other priority and heads for an infirmary.
        if (worker.isInjured()) {
            tickInjured(server, worker);
            return;
        }
        // While on an expedition, skip all need / pathfinding logic.
        if (worker.isOnExpedition()) {
            // The profession host drives the expedition tick.
            if (worker.workstation() != null
                    && server.getBlockEntity(worker.workstation()) instanceof com.sylenix.npc.profession.ProfessionHost h) {
                // While away, the worker skips needs, eating, cue particles, warnings and
                // snapshots. If the workstation is gone or no longer a ProfessionHost, the else
                // branch ends the expedition at once.
                h.tickProfession(server, worker);
            } else {
                // No host — end the expedition.
                worker.returnFromExpedition();
            }
            return;
        }
        // tickCount drives every cadence below: 20 ticks is one second, 40 is two, 100 is five.
        long t = worker.tickCount;
        Needs n = worker.needs();
        boolean night = server.isDarkOutside();
        long dayTime = server.getOverworldClockTime();

        // -- Activity selection — pick what the worker should be doing based on needs, the
        //    host's shift and whether they have a workstation. Runs once per second.
        if (t % 20 == 0L) {
            var brain = worker.getBrain();
            // Hunger outranks the host's shift, so a hungry worker is switched to eating even
            // while on shift. Every activity has an empty behavior list, so switching moves
            // nothing by itself.
            if (n.food() < FOOD_THRESHOLD) {
                brain.setActiveActivityIfPossible(ACT_EAT_AT_PANTRY.get());
            } else if (worker.workstation() != null
                    && server.getBlockEntity(worker.workstation())
                            instanceof com.sylenix.npc.profession.ProfessionHost h) {
                // An on-shift worker is never sent to sleep here, even at night.
                if (h.shift().isOnShift(dayTime)) {
                    if (h.profession().engine() ==
                            com.sylenix.npc.profession.ProfessionEngine.ZONE) {
                        brain.setActiveActivityIfPossible(ACT_WORK_AT_ZONE.get());
                    } else if (h.profession().engine() ==
                            com.sylenix.npc.profession.ProfessionEngine.EXPEDITION) {
                        brain.setActiveActivityIfPossible(ACT_ON_EXPEDITION.get());
                    } else {
                        brain.setActiveActivityIfPossible(ACT_TEND_STATION.get());
                    }
                } else if (night) {
                    brain.setActiveActivityIfPossible(ACT_SLEEP_AT_HOUSING.get());
                } else {
                    brain.setActiveActivityIfPossible(ACT_IDLE_AT_JOB_OFFICE.get());
                }
            } else if (night) {
                brain.setActiveActivityIfPossible(ACT_SLEEP_AT_HOUSING.get());
            } else {
                brain.setActiveActivityIfPossible(ACT_IDLE_AT_JOB_OFFICE.get());
            }
        }

        // -- Host duties. A fit, on-shift worker bound to a workstation hands off to the host's
        //    profession tick. Otherwise the host may serve a hungry worker, and a zone marker is
        //    told why the worker is blocked.
        boolean hostHandledHunger = false;
        // Must run before the movement step: hostHandledHunger set here keeps the worker from
        // pathing to a pantry or provision stand later in this same tick.
        if (worker.workstation() != null
                && server.getBlockEntity(worker.workstation())
                        instanceof com.sylenix.npc.profession.ProfessionHost h) {
            boolean onShift = h.shift().isOnShift(dayTime);
            // Both needs must be at 30 or more; 29 in either makes the worker unfit.
            boolean fitToWork = n.food() >= WorkerBrain.FOOD_THRESHOLD
                    && n.sleep() >= WorkerBrain.SLEEP_THRESHOLD
                    && !worker.isSleeping();
            // A sleeping worker is never fit, so a worker in bed during its shift does no
            // profession work until it wakes.
            if (fitToWork && onShift) {
                h.tickProfession(server, worker);
            } else {
                // Let the host handle a hungry, non-camping worker.
                if (n.food() < FOOD_THRESHOLD && !worker.isCamping()) {
                    // True means the host dealt with the hungry worker this tick.
                    hostHandledHunger = h.tickHungry(server, worker);
                }
                if (h instanceof ZoneMarkerBlockEntity zm && !worker.isCamping()) {
                    zm.setBlockedStatus(ZoneMarkerStatus.forBlockedWorker(
                            worker.isInjured(),
                            worker.isSleeping(),
                            n.food() < FOOD_THRESHOLD,
                            n.sleep() < SLEEP_THRESHOLD,
                            !onShift,
                            night));
                }
            }
        }

        // -- Manage target-walking on a slower cadence than the tick rate. Keeps CPU/path cost low.
        if (t % TARGET_REFRESH_TICKS == 0L) {
            // Off-shift workstation workers should walk home; on-shift ones get no movement
            // target here so the navigation doesn't thrash.
            com.sylenix.npc.profession.ProfessionHost navHost =
                    (worker.workstation() != null
                            && server.getBlockEntity(worker.workstation())
                                    instanceof com.sylenix.npc.profession.ProfessionHost h)
                          ? h : null;
            // An on-shift host gets no movement target from here unless the worker is hungry, so
            // navigation is left to the host's profession tick.
            boolean hostOnShift = navHost != null
                    && navHost.shift().isOnShift(dayTime);

            if (n.food() < FOOD_THRESHOLD && !worker.isCamping() && !hostHandledHunger) {
                // A host with a provision meal ready takes priority over pantry pathing.
                if (navHost != null && navHost.hasProvisionMeal()) {
                    BlockPos stand = navHost.standPos();
                    worker.getNavigation().moveTo(stand.getX() + 0.5,
                            stand.getY(), stand.getZ() + 0.5, WALK_SPEED);
                } else {
                    walkToPantry(server, worker);
                }
            } else if (!hostOnShift) {
                // Off shift at night, workers head for bed. By day only workers whose workstation
                // has no host are moved; the rest keep their current path.
                if (night) {
                    // A host that lets the worker camp for the night keeps them from pathing
                    // to a bed.
                    if (navHost == null || !navHost.tryCampForNight(server, worker)) {
                        if (!worker.isSleeping()) walkToHousing(server, worker);
                    }
                } else if (worker.workstation() != null && navHost == null) {
                    // Off-shift, no-host workers just head toward their workstation.
                    BlockPos stand = workstationStandPos(server, worker.workstation());
                    worker.getNavigation().moveTo(stand.getX() + 0.5,
                            stand.getY(), stand.getZ() + 0.5, WALK_SPEED);
                }
            }
        }

        // -- Eating fires whenever a hungry, non-camping worker stands within arrival range of
        //    a host with a provision meal, or of their pantry.
        if (n.food() < FOOD_THRESHOLD && !worker.isCamping()
                && worker.workstation() != null
                && server.getBlockEntity(worker.workstation())
                        instanceof com.sylenix.npc.profession.ProfessionHost mealHost
                && mealHost.hasProvisionMeal()) {
            BlockPos ws = worker.workstation();
            // The meal is only consumed once the worker is within 2 blocks of the workstation
            // block's center. A false return from consumeProvisionMeal restores nothing.
            if (worker.distanceToSqr(ws.getX() + 0.5, ws.getY() + 0.5, ws.getZ() + 0.5) < ARRIVAL_DIST_SQR
                    && mealHost.consumeProvisionMeal()) {
                // A provision meal restores a fixed 50 and never grants well-fed, unlike a
                // prepared meal from a pantry.
                worker.needs().restoreFood(50);
                applyFedReputation(server, worker);
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                        worker.getX(), worker.getY() + 1.5, worker.getZ(),
                        4, 0.2, 0.2, 0.2, 0.0);
            }
        }
        // Unlike the provision meal above, pantry eating does not check camping, and it can fire
        // on any tick the worker is in range.
        if (n.food() < FOOD_THRESHOLD && worker.pantry() != null) {
            BlockPos p = worker.pantry();
            if (worker.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) < ARRIVAL_DIST_SQR) {
                consumeAtPantry(server, worker, p);
            }
        }

        // -- Tick sleep restoration while asleep at the bed; wake automatically at daylight so the
        //    worker resumes their duties at full sleep instead of lying in bed all day.
        if (worker.isSleeping()) {
            // Sleep restores 1 point per second in bed, e.g. 30 points over 30 seconds.
            if (t % 20 == 0L) n.restoreSleep(1);
            // Daylight forces sleep to 100 and wakes the worker, however little the bed restored.
            if (!night) {
                n.setSleep(100);
                worker.stopSleeping();
            }
        }

        // -- Visual cues while a need is unmet.
        if (t % 20 == 0L && n.food() < FOOD_THRESHOLD) {
            // Cues: smoke every second while hungry, large smoke every 2 seconds while tired,
            // angry villager every 2 seconds while unpaid.
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                    worker.getX(), worker.getY() + 2.0, worker.getZ(),
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        if (t % 40 == 0L && n.sleep() < SLEEP_THRESHOLD) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                    worker.getX(), worker.getY() + 2.0, worker.getZ(),
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        if (t % 40 == 0L && n.wages() < WAGES_THRESHOLD) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.ANGRY_VILLAGER,
                    worker.getX(), worker.getY() + 2.2, worker.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }

        // -- Owner notifications for unmet-need + missing-infra combos. Guarded by a fire-once
        //    flag each so we never spam chat while a need stays unmet.
        if (t % 100 == 0L) {
            maybeWarnNeedsInfra(server, worker, n);
        }

        // -- Persist a roster snapshot to the hiring player's EmployerRosterAttachment.
        //    Throttled to once per second.
        if (t % 20 == 0L) {
            writeSnapshotIfDue(server, worker);
        }
    }

    /** Push one snapshot into the hiring player's roster, or no-op if the player isn't online. */
    private static void writeSnapshotIfDue(ServerLevel server, SylenixWorker worker) {
        if (worker.employerUUID() == null) return;
        ServerPlayer sp = server.getServer().getPlayerList().getPlayer(worker.employerUUID());
        // For an offline employer nothing is written, so the roster entry stays as last written.
        if (sp == null) return;
        WorkerStatus status = deriveStatus(worker);
        Needs n = worker.needs();
        WorkerSnapshot snap = new WorkerSnapshot(
                worker.getName().getString(),
                worker.workerClass().id(),
                status,
                server.dimension().identifier(),
                worker.getBlockX(), worker.getBlockY(), worker.getBlockZ(),
                server.getGameTime(),
                n.food(), n.sleep(), n.wages());
        com.sylenix.npc.data.EmployerRosterAttachment roster =
                com.sylenix.npc.data.EmployerRosterAttachment.get(sp);
        // Keyed by the worker's UUID, so each worker has one entry, replaced every second while
        // the employer is online.
        roster.putSnapshot(worker.getUUID(), snap);
        com.sylenix.npc.data.EmployerRosterAttachment.set(sp, roster);
    }

    /** Roll the dynamic state of {@code worker} into a single WorkerStatus for the roster.
     *  Priority order: injured > sleeping > hungry > tired > unpaid > unhoused > idle > working. */
    private static WorkerStatus deriveStatus(SylenixWorker worker) {
        Needs n = worker.needs();
        if (worker.isInjured()) return WorkerStatus.INJURED;
        // Sleeping ranks above hungry and tired, so a worker in bed reads SLEEPING whatever its
        // needs.
        if (worker.isSleeping()) return WorkerStatus.SLEEPING;
        if (n.food() < FOOD_THRESHOLD) return WorkerStatus.HUNGRY;
        if (n.sleep() < SLEEP_THRESHOLD) return WorkerStatus.TIRED;
        if (n.wages() < WAGES_THRESHOLD) return WorkerStatus.UNPAID;
        if (worker.housing() == null) return WorkerStatus.UNHOUSED;
        if (worker.workstation() == null) return WorkerStatus.IDLE;
        return WorkerStatus.WORKING;
    }

    /** Once-per-need-episode owner warning: unmet hunger with no pantry registered within
     *  MAX_PANTRY_DISTANCE, or unmet sleep with no valid HousingController in range. Sets a
     *  fired flag on the worker so we never re-warn until the need is met again. */
    private static void maybeWarnNeedsInfra(ServerLevel server, SylenixWorker worker, Needs n) {
        if (n.food() < FOOD_THRESHOLD) {
            // A worker that already holds a pantry pointer is never warned, even if that pantry
            // has no food.
            if (!worker.hungerWarned() && worker.pantry() == null
                    && findNearestPantry(server, worker) == null) {
                notifyEmployer(server, worker,
                        "sylenix.worker.warn.hungry_no_pantry");
                worker.setHungerWarned(true);
            }
        } else if (worker.hungerWarned()) {
            worker.setHungerWarned(false);
        }
        if (n.sleep() < SLEEP_THRESHOLD) {
            // Holding a housing pointer suppresses the warning, and the costly housing scan only
            // runs while no warning has fired and the pointer is null.
            if (!worker.sleepWarned() && worker.housing() == null
                    && findNearestValidHousing(server, worker) == null) {
                notifyEmployer(server, worker,
                        "sylenix.worker.warn.tired_no_housing");
                worker.setSleepWarned(true);
            }
        } else if (worker.sleepWarned()) {
            worker.setSleepWarned(false);
        }
    }

    /** Send one system message to the worker's hiring player. Quiet no-op if there is no
     *  employer or the player is offline. */
    private static void notifyEmployer(ServerLevel server, SylenixWorker worker,
                                       String messageKey) {
        if (worker.employerUUID() == null) return;
        net.minecraft.server.level.ServerPlayer sp =
                server.getServer().getPlayerList().getPlayer(worker.employerUUID());
        if (sp == null) return;
        Component msg = Component.translatable(messageKey, worker.getName())
                .withStyle(ChatFormatting.GOLD);
        sp.sendSystemMessage(msg);
    }

    private static void walkToPantry(ServerLevel server, SylenixWorker worker) {
        BlockPos target = worker.pantry();
        if (target == null) {
            target = findNearestPantry(server, worker);
            // The found pantry is cached on the worker. consumeAtPantry clears it when the pantry
            // is empty or gone, so the next refresh searches again.
            if (target != null) worker.setPantry(target);
        }
        if (target == null) return;
        worker.getNavigation().moveTo(
                target.getX() + 0.5, target.getY(), target.getZ() + 0.5, WALK_SPEED);
    }

    private static void walkToHousing(ServerLevel server, SylenixWorker worker) {
        BlockPos housingPos = worker.housing();
        // Re-check: if our previously-assigned housing is no longer a housing controller or no
        // longer assigned to us, drop our pointer and look up again.
        if (housingPos != null) {
            BlockEntity be = server.getBlockEntity(housingPos);
            // Covers a controller that was broken or handed to another worker, so a stale position
            // never leads to a bed search.
            if (!(be instanceof HousingControllerBlockEntity h)
                    || !worker.getUUID().equals(h.assignedWorker())) {
                worker.setHousing(null);
                housingPos = null;
            }
        }
        if (housingPos == null) {
            housingPos = findNearestValidHousing(server, worker);
            if (housingPos != null) {
                worker.setHousing(housingPos);
                if (server.getBlockEntity(housingPos) instanceof HousingControllerBlockEntity hbe) {
                    // Claiming the controller keeps other workers' scans from choosing it, since
                    // they skip controllers assigned to someone else.
                    hbe.assignWorker(worker.getUUID());
                }
            }
        }
        if (housingPos == null) return; // homeless until housing is built
        BlockPos bed = findBedNear(server, housingPos);
        if (bed == null) return;
        worker.getNavigation().moveTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, WALK_SPEED);
        // The arrival check runs right after the path is issued, and walkToHousing is only reached
        // on refresh ticks. So sleep starts only if the worker is already within 2 blocks (4
        // squared) of the bed on such a tick.
        if (worker.distanceToSqr(bed.getX() + 0.5, bed.getY() + 0.5, bed.getZ() + 0.5) < ARRIVAL_DIST_SQR
                && !worker.isSleeping()) {
            worker.startSleeping(bed);
        }
    }

    /** A quitting worker walks away from the nearest player and despawns once no player is
     *  within LEAVE_DESPAWN_RADIUS or the leave timer runs out. */
    private static void tickLeaving(ServerLevel server, SylenixWorker worker) {
        // Counts down on every tick, not only on refresh ticks.
        worker.decrementLeaveTicks();
        // A leaving worker must not stay in bed, since it has to walk off.
        if (worker.isSleeping()) worker.stopSleeping();
        // While the leave timer is non-zero, navigate away from the nearest player.
        // Once it hits zero, fall through and despawn.
        Player nearest = server.getNearestPlayer(worker, LEAVE_DESPAWN_RADIUS);
        // Despawn happens as soon as no player is within 24 blocks or the leave timer is at or
        // below zero, whichever comes first.
        if (nearest != null && worker.leaveTicks() > 0) {
            if (worker.tickCount % TARGET_REFRESH_TICKS == 0) {
                // Walk directly away from the player so the worker drifts off.
                double dx = worker.getX() - nearest.getX();
                double dz = worker.getZ() - nearest.getZ();
                // Target is 16 blocks straight away from the player on the horizontal plane, at
                // the worker's current height. Example: worker at x=10, z=0 and player at x=7, z=4
                // gives dx=3, dz=-4, len=5, target x=19.6, z=-12.8.
                double len = Math.sqrt(dx * dx + dz * dz);
                // A player standing on the worker would make len zero and the division
                // meaningless, so +X is used instead.
                if (len < 0.001) { dx = 1; dz = 0; len = 1; }
                double tx = worker.getX() + (dx / len) * 16.0;
                double tz = worker.getZ() + (dz / len) * 16.0;
                worker.getNavigation().moveTo(tx, worker.getY(), tz, WALK_SPEED);
            }
            return;
        }
        // Despawn — server-authoritative removal + a quick cloud-puff cue.
        server.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                worker.getX(), worker.getY() + 1.0, worker.getZ(),
                12, 0.3, 0.5, 0.3, 0.02);
        worker.discard();
    }

    private static void tickInjured(ServerLevel server, SylenixWorker worker) {
        var brain = worker.getBrain();
        // Set every tick while injured. Normal activity selection never runs in this state because
        // update() returns first.
        brain.setActiveActivityIfPossible(ACT_SLEEP_AT_HOUSING.get());
        if (worker.tickCount % TARGET_REFRESH_TICKS == 0) {
            BlockPos ward = InfirmaryRegistry.nearestWithin(server.dimension(),
                    worker.blockPosition(), INFIRMARY_RANGE).orElse(null);
            // With no infirmary within 128 blocks, the worker falls back to housing, where
            // walkToHousing may also put it to bed.
            if (ward != null) {
                // Move to a position beside the infirmary.
                BlockPos stand = workstationStandPos(server, ward);
                worker.getNavigation().moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, WALK_SPEED);
            } else {
                // No infirmary registered — fall back to home housing.
                walkToHousing(server, worker);
            }
        }
        // Visual cue: damage-indicator particles every second so the player can see who's hurt.
        if (worker.tickCount % 20 == 0) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                    worker.getX(), worker.getY() + 1.5, worker.getZ(),
                    2, 0.1, 0.2, 0.1, 0);
        }
    }

    private static void consumeAtPantry(ServerLevel server, SylenixWorker worker, BlockPos p) {
        BlockEntity be = server.getBlockEntity(p);
        if (be instanceof PantryBlockEntity pbe) {
            ItemStack consumed = pbe.consumeOneFood();
            // An empty returned stack means the pantry had no food.
            if (consumed.isEmpty()) {
                // Pantry is empty — forget so next refresh tick looks for another.
                worker.setPantry(null);
                return;
            }
            worker.needs().restoreFood(WorkerFood.restoreValue(consumed));
            // 6000 ticks is 5 minutes of well-fed at 20 ticks per second.
            if (consumed.is(WorkerFood.PREPARED_MEAL)) worker.setWellFed(6000);
            applyFedReputation(server, worker);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                    worker.getX(), worker.getY() + 1.5, worker.getZ(), 4, 0.2, 0.2, 0.2, 0.0);
        } else {
            // The block at the pointer is no longer a pantry, so the pointer is dropped.
            worker.setPantry(null);
        }
    }

    private static void applyFedReputation(ServerLevel server, SylenixWorker worker) {
        if (worker.employerUUID() == null) return;
        ServerPlayer emp = server.getServer().getPlayerList().getPlayer(worker.employerUUID());
        if (emp == null) return;
        PlayerReputation rep = ReputationAttachment.get(emp);
        rep.onWorkerFedAdequately();
        ReputationAttachment.set(emp, rep);
    }

    // ---- Helpers ---------------------------------------------------------------------------

    private static BlockPos findNearestPantry(ServerLevel server, SylenixWorker worker) {
        // Only pantries registered for this dimension within 128 blocks are found; no blocks are
        // scanned.
        return PantryRegistry.nearestWithin(server.dimension(), worker.blockPosition(),
                MAX_PANTRY_DISTANCE).orElse(null);
    }

    private static BlockPos findNearestValidHousing(ServerLevel server, SylenixWorker worker) {
        BlockPos origin = worker.blockPosition();
        BlockPos best = null;
        double bestDistSqr = Double.MAX_VALUE;
        // Scans 65 x 17 x 65 = 71,825 positions, 8 blocks up and down, on every call. Callers only
        // reach it on 40- or 100-tick cadences and only while the worker's housing is null. Strict
        // < keeps the first position found when two are equally close.
        for (BlockPos p : BlockPos.betweenClosed(
                origin.offset(-SCAN_RADIUS, -8, -SCAN_RADIUS),
                origin.offset(SCAN_RADIUS, 8, SCAN_RADIUS))) {
            BlockEntity be = server.getBlockEntity(p);
            if (!(be instanceof HousingControllerBlockEntity hbe)) continue;
            if (hbe.validation() == null || !hbe.validation().valid()) continue;
            // Unassigned controllers and the one already assigned to this worker both qualify.
            if (hbe.assignedWorker() != null && !worker.getUUID().equals(hbe.assignedWorker())) continue;
            double d = origin.distSqr(p);
            if (d < bestDistSqr) {
                bestDistSqr = d;
                // betweenClosed yields one mutable position that it reuses, so the winner must be
                // copied before the loop advances.
                best = p.immutable();
            }
        }
        return best;
    }

    /** The block position a worker stands beside while at a workstation. Prefers the
     *  block's {@code facing} property; otherwise the first horizontal neighbor that is air,
     *  or the workstation itself. */
    private static BlockPos workstationStandPos(ServerLevel server, BlockPos ws) {
        net.minecraft.world.level.block.state.BlockState st = server.getBlockState(ws);
        if (st.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)) {
            net.minecraft.core.Direction f = st.getValue(
                    net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING);
            // A block with a facing always yields its front neighbor, whether or not that spot is
            // air.
            return ws.relative(f);
        }
        // Fall back to first horizontal neighbor with air.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Neighbors are tried north, east, south, west. If none is air, the worker paths to
            // the workstation block itself.
            BlockPos target = ws.relative(d);
            if (server.getBlockState(target).isAir()) return target;
        }
        return ws;
    }

    /** Probe a box around this housing controller for a bed block. */
    private static net.minecraft.core.BlockPos findBedNear(ServerLevel server, BlockPos housingPos) {
        // Find any bed within about 5 blocks.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(housingPos).inflate(5.0);
        // The inflated box runs from 5 below to 6 above the controller on each axis, because a
        // block's AABB spans one unit. That makes 12 x 12 x 12 = 1,728 positions probed, and the
        // first bed in iteration order wins, not the closest.
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState s = server.getBlockState(p);
            if (s.is(BlockTags.BEDS)) return p.immutable();
        }
        return null;
    }
}
