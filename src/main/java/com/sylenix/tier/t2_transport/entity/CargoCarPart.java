package com.sylenix.tier.t2_transport.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * One of a cargo car's two hitbox parts. Damage and interaction are forwarded to the parent
 * {@link CargoCarEntity}, and the height follows its frame size. Never saved.
 */
public class CargoCarPart extends PartEntity<CargoCarEntity> {

    /**
     * With END_OFFSET 0.7, each part spans 0.2 to 1.2 from the pivot. It overlaps the parent's
     * ±0.49 box, leaving no gap.
     */
    public static final float WIDTH = 1.0f;
    /** Distance from the car's pivot to each part's center. */
    public static final double END_OFFSET = 0.7;

    public CargoCarPart(CargoCarEntity parent) {
        super(parent);
        // The parent's frameSize field is already STANDARD here, since field initializers run
        // before the parent constructor builds its parts.
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput in) {}
    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput out) {}

    @Override
    public net.minecraft.world.entity.EntityDimensions getDimensions(net.minecraft.world.entity.Pose pose) {
        // The parent's frame size is read on each call, so refreshDimensions() must follow any
        // frame size change.
        return net.minecraft.world.entity.EntityDimensions.scalable(WIDTH, getParent().frameSize().height());
    }

    /** Shell only — never persisted standalone. */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean canBeCollidedWith(Entity entity) { return !isRemoved(); }

    /**
     * Rejects sources this part is base-invulnerable to; everything else is passed to the
     * parent car's {@code hurtServer}.
     */
    @Override
    public final boolean hurtServer(net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.world.damagesource.DamageSource source, float damage) {
        // The part's own invulnerability is checked first, and only then is damage forwarded.
        if (this.isInvulnerableToBase(source)) {
            return false;
        }
        return getParent().hurtServer(level, source, damage);
    }

    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
                                                          net.minecraft.world.InteractionHand hand,
                                                          net.minecraft.world.phys.Vec3 location) {
        return getParent().interact(player, hand, location);
    }

    @Override
    public boolean is(Entity other) { return this == other || getParent() == other; }
}
