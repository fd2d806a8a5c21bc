// Stand-in for the host's net.minecraft.world.entity.PathfinderMob, written from this project's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to targets. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
