package com.sylenix.correspondence.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The postman's mount. Cannot be interacted with, leashed, bred or hurt, and
 * disappears as soon as it has no rider.
 */
public class PostmanHorse extends Horse {

    public PostmanHorse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The horse has no interaction surface of its own.
        return InteractionResult.PASS;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    /**
     * An unmounted horse is discarded immediately on the server.
     */
    @Override
    public void checkDespawn() {
        if (!level().isClientSide() && getFirstPassenger() == null) {
            discard();
            return;
        }
        super.checkDespawn();
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        // Non-breeding horse.
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }
}
