// Stand-in for the host's net.minecraft.world.entity.ai.navigation.PathNavigation, written from this project's calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a mob toward a target point. The stand-in walks in a straight line (no path finding): each
 * tick the mob steps toward the target by its movement speed times the requested speed.
 */
public class PathNavigation {
    protected final Mob mob;
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    public void stop() {
        target = null;
    }

    /** One step toward the target; arrives when within a tenth of a block. */
    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 pos = mob.position();
        Vec3 delta = target.subtract(pos);
        double dist = delta.length();
        double step = Math.max(0.05, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        if (dist <= Math.max(step, 0.1)) {
            mob.setPos(target.x, target.y, target.z);
            target = null;
            return;
        }
        Vec3 next = pos.add(delta.scale(step / dist));
        mob.setYRot((float) (Math.atan2(delta.z, delta.x) * (180.0 / Math.PI)) - 90.0F);
        mob.setPos(next.x, next.y, next.z);
    }
}
