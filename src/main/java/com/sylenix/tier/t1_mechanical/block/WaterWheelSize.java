package com.sylenix.tier.t1_mechanical.block;

import net.minecraft.util.StringRepresentable;

/**
 * The three tiers of the water wheel family.
 *
 * <p>Each tier carries its SU production and RPM. {@link WaterWheelBlockEntity} reads
 * {@link #rpm} for {@code AnimationController} speed scaling.
 */
public enum WaterWheelSize implements StringRepresentable
{
    //  name        , su , rpm
    SMALL("small",  64,  8),
    /**
     * SU doubles with each size while RPM rises by 4, so larger wheels mostly add power, not
     * speed.
     */
    MEDIUM("medium", 128, 12),
    LARGE("large",  256, 16);

    public final String id;
    public final int su;
    public final int rpm;

    WaterWheelSize(String id, int su, int rpm)
    {
        this.id = id;
        this.su = su;
        this.rpm = rpm;
    }

    @Override
    public String getSerializedName()
    {
        // This id is the serialized name, so renaming it changes any saved or data-driven
        // reference to the size.
        return this.id;
    }
}
