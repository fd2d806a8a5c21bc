/*
 * Holds the mod's mob-effect registrations, created through the platform's deferred register.
 */
package com.sylenix.effect;

import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class SylenixEffects {
    private SylenixEffects() {}

    /**
     * Callers go through the holder, which resolves to the registered LampVisionEffect only after
     * registration.
     */
    public static final DeferredHolder<MobEffect, LampVisionEffect>
        LAMP_VISION = PlatformRegistries.MOB_EFFECTS.register("lamp_vision", LampVisionEffect::new);

    /** Class-load anchor; calling it ensures LAMP_VISION is registered. */
    public static void touch() {}
}
