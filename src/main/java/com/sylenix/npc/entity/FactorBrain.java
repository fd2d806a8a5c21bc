/*
 * Registers a custom idle activity and builds FactorEntity brains around it: BRAIN_PROVIDER
 * contributes one idle entry with no behaviors, and makeBrain then clears core activities, makes
 * idle the default and switches to it.
 */
package com.sylenix.npc.entity;

import com.sylenix.platform.registry.PlatformRegistries;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.ai.ActivityData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.schedule.Activity;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Factor brain: a single idle activity with no sensors, memories, core
 * activities or behaviors.
 */
public final class FactorBrain {
    private FactorBrain() {}

    /**
     * Empty; calling it loads this class, whose static initializers register ACT_IDLE.
     */
    public static void touch() {}

    public static final DeferredHolder<net.minecraft.world.entity.schedule.Activity, Activity> ACT_IDLE =
            PlatformRegistries.ACTIVITIES.register("factor_idle",
                    () -> new Activity("sylenix:factor_idle"));

    public static final Brain.Provider<FactorEntity> BRAIN_PROVIDER = Brain.provider(
            Set.of(), FactorBrain::createActivities);

    private static List<ActivityData<FactorEntity>> createActivities(FactorEntity factor) {
        // ACT_IDLE.get() runs here, so the activity must already be registered before any brain is
        // built.
        return List.of(ActivityData.create(ACT_IDLE.get(), 0, ImmutableList.of()));
    }

    public static Brain<FactorEntity> makeBrain(FactorEntity factor, Brain.Packed packed) {
        Brain<FactorEntity> brain = BRAIN_PROVIDER.makeBrain(factor, packed);
        brain.setCoreActivities(Set.of());
        brain.setDefaultActivity(ACT_IDLE.get());
        // Makes idle the active activity immediately after construction.
        brain.useDefaultActivity();
        return brain;
    }
}
