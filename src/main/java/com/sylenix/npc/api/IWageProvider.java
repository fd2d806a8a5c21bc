package com.sylenix.npc.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * Hook for paying wages on behalf of a hiring entity.
 */
public interface IWageProvider {

    boolean provideWages(LivingEntity hiringEntity, int sovereignToPay);
}
