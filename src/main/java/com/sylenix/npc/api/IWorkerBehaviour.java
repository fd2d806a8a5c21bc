/*
 * Contract for worker logic: a per-tick action, an activity range and an applicability check.
 */
package com.sylenix.npc.api;

import net.minecraft.world.entity.LivingEntity;

public interface IWorkerBehaviour {
    void tick(LivingEntity worker);
    int getActivityRange();
    boolean canHandle(LivingEntity worker);
}
