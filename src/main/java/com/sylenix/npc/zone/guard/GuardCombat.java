package com.sylenix.npc.zone.guard;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Shared guard combat helpers. Guards deal real damage to real
 * {@link Monster} entities through {@code hurtServer()}.
 */
public final class GuardCombat {
    /** Default strike damage when no explicit damage is given. */
    public static final float GUARD_DAMAGE = 4.0f;

    /** Fallback damage for an empty stack or one without a useful attack bonus. */
    public static final float UNARMED_DAMAGE = 2.0f;

    private GuardCombat() {
    }

    /**
     * A stack is a weapon exactly when its {@code ATTRIBUTE_MODIFIERS} data
     * component yields a positive {@code ATTACK_DAMAGE} for the main hand.
     * No item list is involved, so modded weapons qualify automatically.
     */
    public static boolean isWeapon(ItemStack stack) {
        // An empty stack is never a weapon, whatever components it carries.
        if (stack.isEmpty()) return false;
        ItemAttributeModifiers mods = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // Base 0.0 leaves only the stack's own main-hand bonus, so any positive bonus counts,
        // however small.
        return mods.compute(Attributes.ATTACK_DAMAGE, 0.0, EquipmentSlot.MAINHAND) > 0.0;
    }

    /**
     * Attack damage read from the stack's attribute modifiers. An empty stack,
     * or one that adds nothing, falls back to {@link #UNARMED_DAMAGE}.
     */
    public static float weaponDamage(ItemStack weapon) {
        if (weapon.isEmpty()) return UNARMED_DAMAGE;
        ItemAttributeModifiers mods = weapon.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // Base 1.0 plus the bonus: a +6 modifier gives 7.0. With no bonus the result stays 1.0 and
        // is replaced by 2.0.
        double damage = mods.compute(Attributes.ATTACK_DAMAGE, 1.0, EquipmentSlot.MAINHAND);
        return damage > 1.0 ? (float) damage : UNARMED_DAMAGE;
    }

    /** Nearest living {@link Monster} within {@code box}, or {@code null} if none. */
    public static @Nullable Monster findNearest(ServerLevel level, AABB box, BlockPos reference) {
        // Distance is measured to the centre of the reference block, not the box centre, so the
        // caller decides which point counts as nearest.
        return level.getEntitiesOfClass(Monster.class, box, LivingEntity::isAlive).stream()
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(reference.getCenter())))
                .orElse(null);
    }

    /**
     * One strike: sets mutual aggro ({@link SylenixWorker#setTarget} +
     * {@link Monster#setTarget}), then {@code hurtServer} deals the damage.
     * Returns whether the hit landed (false = no damage taken, e.g. invulnerable target).
     */
    public static boolean strike(ServerLevel level, SylenixWorker worker, Monster mob, float damage) {
        // Aggro and last-hurt-by are set before the damage and stay set even when hurtServer
        // returns false.
        worker.setTarget(mob);
        mob.setTarget(worker);
        mob.setLastHurtByMob(worker);
        return mob.hurtServer(level, level.damageSources().mobAttack(worker), damage);
    }

    /**
     * Strike the single nearest monster within {@code radius} of the worker's
     * bounding box. Returns false if nothing was in reach.
     */
    public static boolean engageNearest(ServerLevel level, SylenixWorker worker, double radius, float damage) {
        Monster target = findNearest(level, worker.getBoundingBox().inflate(radius), worker.blockPosition());
        if (target == null) return false;
        // The landed flag from strike is dropped: true here only means a target was found.
        strike(level, worker, target, damage);
        return true;
    }

    /** {@link #GUARD_DAMAGE} variant of {@link #engageNearest(ServerLevel, SylenixWorker, double, float)}. */
    public static boolean engageNearest(ServerLevel level, SylenixWorker worker, double radius) {
        return engageNearest(level, worker, radius, GUARD_DAMAGE);
    }
}
