// Stand-in for the host's net.minecraft.world.damagesource.DamageSources, written from this project's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level. */
public class DamageSources {
    /**
     * Takes no registry access, unlike the game's class, and builds a new source on every call
     * instead of reusing one source per kind.
     */
    public DamageSources() {
    }

    public DamageSource source(net.minecraft.resources.ResourceKey<DamageType> key) {
        return new DamageSource(key);
    }

    public DamageSource source(net.minecraft.resources.ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(key, entity);
    }

    public DamageSource source(net.minecraft.resources.ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(key, direct, causing);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }
}
