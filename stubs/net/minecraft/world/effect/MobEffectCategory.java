// Stand-in for the host's net.minecraft.world.effect.MobEffectCategory, written from this project's calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
