package com.sylenix.tier.t2_transport.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for chaining cargo cars behind a locomotive. Each car stores only its leader's
 * UUID, and the chain is walked through those links.
 */
public final class Coupling {

    public static final double COUPLING_DISTANCE = 1.5;
    public static final double COUPLE_SCAN_RADIUS = 2.5;

    private Coupling() {}

    /**
     * Returns the point COUPLING_DISTANCE (1.5) blocks behind the leader. "Behind" is taken from
     * the leader's motion, or from its yaw when it is standing still.
     */
    public static Vec3 followerTargetPosition(Entity leader, Entity follower) {
        Vec3 leaderPos = leader.position();
        Vec3 leaderMotion = leader.getDeltaMovement();
        // Below 1e-6 squared length (speed under 0.001 blocks/tick) the motion direction is
        // unreliable, so the leader's yaw is used instead.
        if (leaderMotion.lengthSqr() < 1.0e-6) {
            float yawRad = (float) Math.toRadians(leader.getYRot());
            // Yaw 0 faces +Z and yaw 90 faces -X. For yaw 90, facing is (-1,0,0) and the target is
            // leaderPos + (1.5,0,0).
            Vec3 facing = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
            return leaderPos.subtract(facing.scale(COUPLING_DISTANCE));
        }
        // Sits opposite the direction of travel: motion (0.4,0,0) gives a back-off of (-1.5,0,0).
        Vec3 backOff = leaderMotion.normalize().scale(-COUPLING_DISTANCE);
        return leaderPos.add(backOff);
    }

    /** Resolve the car's leader UUID into a live Entity (null if missing / unloaded / chunk-evicted). */
    @Nullable
    public static Entity findLeader(CargoCarEntity car) {
        if (car.leadEntityUuid() == null) return null;
        // The UUID lookup is done only on a ServerLevel. On the client this always returns null.
        if (car.level() instanceof ServerLevel sl) {
            return sl.getEntity(car.leadEntityUuid());
        }
        return null;
    }

    /**
     * Find the nearest loco OR car within {@link #COUPLE_SCAN_RADIUS} that should become THIS car's
     * leader. Never returns self.
     *
     * <p><b>Cycle guard:</b> if {@code candidate} is a car and adopting it as the leader would put
     * THIS car later in candidate's chain (i.e. directly or transitively already leads candidate),
     * the candidate is skipped, so two cars can never end up following each other.
     */
    @Nullable
    public static Entity findCoupleTarget(Level level, CargoCarEntity car) {
        AABB scan = car.getBoundingBox().inflate(COUPLE_SCAN_RADIUS);
        Entity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        java.util.UUID selfId = car.getUUID();

        // Build a snapshot of all in-range cars once for the follower and cycle checks.
        AABB followerScan = scan.inflate(COUPLE_SCAN_RADIUS);
        // The box is widened by the radius again so cars that follow an in-range candidate are
        // also in the pool for checks (b) and (c).
        List<CargoCarEntity> nearbyCars = level.getEntitiesOfClass(CargoCarEntity.class, followerScan);

        // Locomotives get only the already-followed check. A car must be strictly closer than the
        // nearest loco to win, so ties go to the loco.
        for (SteamLocomotiveEntity loco : level.getEntitiesOfClass(SteamLocomotiveEntity.class, scan)) {
            boolean locoFollowed = false;
            for (CargoCarEntity other : nearbyCars) {
                if (other.getUUID().equals(selfId)) continue;
                UUID lead = other.leadEntityUuid();
                if (lead != null && lead.equals(loco.getUUID())) { locoFollowed = true; break; }
            }
            if (locoFollowed) continue;
            double d = loco.distanceToSqr(car);
            if (d < bestDistSqr) { bestDistSqr = d; best = loco; }
        }

        for (CargoCarEntity candidate : nearbyCars) {
            if (candidate.getUUID().equals(selfId)) continue;
            // Centre-to-centre squared distance against 2.5² = 6.25. Cars in the wider box but
            // beyond this stay in the pool only as possible followers.
            if (candidate.distanceToSqr(car) > COUPLE_SCAN_RADIUS * COUPLE_SCAN_RADIUS) continue;
            // (a) This car already follows this candidate?
            UUID currentLead = car.leadEntityUuid();
            if (currentLead != null && currentLead.equals(candidate.getUUID())) continue;
            // (b) Is some OTHER car already following the candidate?
            boolean alreadyFollowed = false;
            for (CargoCarEntity other : nearbyCars) {
                if (other == candidate) continue;
                // This car's own link was already handled by (a).
                if (other.getUUID().equals(selfId)) continue;
                UUID lead = other.leadEntityUuid();
                if (lead != null && lead.equals(candidate.getUUID())) { alreadyFollowed = true; break; }
            }
            if (alreadyFollowed) continue;
            // (c) Cycle guard: would adopting candidate put THIS car later in
            //      candidate's chain? If candidate's chain already includes self (transitively), then
            //      we're trying to make self follow its own leader. Skip.
            if (followsTransitively(candidate, selfId, nearbyCars)) continue;

            double d = candidate.distanceToSqr(car);
            if (d < bestDistSqr) { bestDistSqr = d; best = candidate; }
        }
        return best;
    }

    /**
     * Does {@code start}'s leader-chain transitively include {@code targetId}? Walks up the chain
     * with bounded depth (16) to defend against any pre-existing cycle. Considers the loco terminus
     * as a non-car (chain ends there).
     */
    private static boolean followsTransitively(CargoCarEntity start, UUID targetId, List<CargoCarEntity> pool) {
        CargoCarEntity cur = start;
        // At most 16 hops. A longer chain is reported as containing no cycle.
        for (int hop = 0; hop < 16; hop++) {
            UUID lead = cur.leadEntityUuid();
            if (lead == null) return false;                 // reached the loco; chain ends here
            if (lead.equals(targetId)) return true;
            // Find the next car in the chain.
            CargoCarEntity next = null;
            // Next links are resolved through the level on the server, otherwise within the pool.
            // A leader that cannot be resolved ends the walk as if it were the loco.
            if (cur.level() instanceof ServerLevel sl && sl.getEntity(lead) instanceof CargoCarEntity found) {
                next = found;
            }
            for (CargoCarEntity c : pool) {
                if (c.getUUID().equals(lead)) { next = c; break; }
            }
            if (next == null) return false;                 // chain breaks (likely loco); no cycle
            cur = next;
        }
        // Depth limit reached without finding the target: treat as no cycle.
        return false;
    }
}
