// Stand-in for NeoForge's FluidType, written from this project's calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The physical properties of a fluid (density, viscosity, temperature, ...) and its name. */
public class FluidType {
    /** Millibuckets in one bucket. */
    public static final int BUCKET_VOLUME = 1000;

    /** Host types of the host's own fluids (the loader's NeoForgeMod holds these in the game). */
    public static final FluidType EMPTY_TYPE = new FluidType(Properties.create().descriptionId("block.minecraft.air")
            .density(0).viscosity(0).temperature(0));
    public static final FluidType WATER_TYPE = new FluidType(Properties.create().descriptionId("block.minecraft.water")
            .canExtinguish(true).canConvertToSource(true).canHydrate(true));
    public static final FluidType LAVA_TYPE = new FluidType(Properties.create().descriptionId("block.minecraft.lava")
            .canSwim(false).canDrown(false).lightLevel(15).density(3000).viscosity(6000).temperature(1300));

    private final String descriptionId;
    private final int lightLevel;
    private final int density;
    private final int temperature;
    private final int viscosity;
    private final boolean canSwim;
    private final boolean canDrown;
    private final boolean canExtinguish;
    private final boolean canConvertToSource;
    private final boolean supportsBoating;
    private final boolean canPushEntity;
    private final boolean canHydrate;
    private final double motionScale;
    private final float fallDistanceModifier;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
        this.temperature = properties.temperature;
        this.viscosity = properties.viscosity;
        this.canSwim = properties.canSwim;
        this.canDrown = properties.canDrown;
        this.canExtinguish = properties.canExtinguish;
        this.canConvertToSource = properties.canConvertToSource;
        this.supportsBoating = properties.supportsBoating;
        this.canPushEntity = properties.canPushEntity;
        this.canHydrate = properties.canHydrate;
        this.motionScale = properties.motionScale;
        this.fallDistanceModifier = properties.fallDistanceModifier;
    }

    /** Host method: the type of a host fluid that has no FluidType of its own. */
    public static FluidType vanillaTypeOf(Fluid fluid) {
        if (fluid == Fluids.WATER || fluid == Fluids.FLOWING_WATER) {
            return WATER_TYPE;
        }
        if (fluid == Fluids.LAVA || fluid == Fluids.FLOWING_LAVA) {
            return LAVA_TYPE;
        }
        return EMPTY_TYPE;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public String getDescriptionId(FluidStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getDescription(FluidStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public int getDensity() {
        return density;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getViscosity() {
        return viscosity;
    }

    public boolean isLighterThanAir() {
        return density <= 0;
    }

    public boolean canSwim() {
        return canSwim;
    }

    public boolean canDrownIn() {
        return canDrown;
    }

    public boolean canExtinguish() {
        return canExtinguish;
    }

    public boolean canConvertToSource() {
        return canConvertToSource;
    }

    public boolean supportsBoating() {
        return supportsBoating;
    }

    public boolean canPushEntity() {
        return canPushEntity;
    }

    public boolean canHydrate() {
        return canHydrate;
    }

    public double motionScale() {
        return motionScale;
    }

    public float getFallDistanceModifier() {
        return fallDistanceModifier;
    }

    public boolean isAir() {
        return this == EMPTY_TYPE;
    }

    @Override
    public String toString() {
        return "FluidType[" + descriptionId + "]";
    }

    /** What a FluidType is built from. */
    public static final class Properties {
        private String descriptionId = "fluid.unnamed";
        private int lightLevel = 0;
        private int density = 1000;
        private int temperature = 300;
        private int viscosity = 1000;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean canExtinguish = false;
        private boolean canConvertToSource = false;
        private boolean supportsBoating = false;
        private boolean canPushEntity = true;
        private boolean canHydrate = false;
        private double motionScale = 0.014;
        private float fallDistanceModifier = 0.5f;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            this.canConvertToSource = canConvertToSource;
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            this.supportsBoating = supportsBoating;
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            this.canPushEntity = canPushEntity;
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            this.canHydrate = canHydrate;
            return this;
        }

        public Properties motionScale(double motionScale) {
            this.motionScale = motionScale;
            return this;
        }

        public Properties fallDistanceModifier(float fallDistanceModifier) {
            this.fallDistanceModifier = fallDistanceModifier;
            return this;
        }
    }
}
