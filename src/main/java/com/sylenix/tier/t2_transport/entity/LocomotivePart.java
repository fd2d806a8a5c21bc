/*
 * Puts a one-block-wide hit and collision box on a steam locomotive and passes everything done to
 * it on to the parent locomotive: damage goes to the parent's hurtServer and clicks to the
 * parent's interact. The part keeps no data of its own. Its save hooks and synced-data builder are
 * empty, and it is never saved. Its height is taken from the parent's frame size.
 */
package com.sylenix.tier.t2_transport.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

public class LocomotivePart extends PartEntity<SteamLocomotiveEntity> {

    public static final float WIDTH = 1.0F;

    public LocomotivePart(SteamLocomotiveEntity parent) {
        super(parent);
        // Runs once here so the box takes the parent's frame height from the start; a later
        // frame-size change needs another refreshDimensions call.
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput in) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {}

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Width stays at WIDTH (1.0), and height follows the parent frame, so a taller frame gives
        // a taller part without any code here.
        return EntityDimensions.scalable(WIDTH, getParent().frameSize().height());
    }

    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean canBeCollidedWith(Entity entity) { return !isRemoved(); }

    @Override
    public final boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // The part's own invulnerability is checked first, and damage that gets past it goes to
        // the parent.
        if (isInvulnerableToBase(source)) return false;
        return getParent().hurtServer(level, source, damage);
    }

    @Override
    public InteractionResult interact(Player player,
                                      InteractionHand hand,
                                      Vec3 location) {
        return getParent().interact(player, hand, location);
    }

    /**
     * Counts the parent as the same entity, so identity checks made against the locomotive also
     * match hits on this part.
     */
    @Override
    public boolean is(Entity other) { return this == other || getParent() == other; }
}
