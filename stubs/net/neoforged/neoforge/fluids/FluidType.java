// Stand-in for NeoForge's FluidType, written from this project's calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The physical properties of a fluid (density, viscosity, temperature, ...) and its name. */
public class FluidType {
    /** Host types of the host's own fluids (the loader's NeoForgeMod holds these in the game). */
    public static final FluidType EMPTY_TYPE = new FluidType(Properties.create().descriptionId("block.minecraft.air")
            .density(0).viscosity(0).temperature(0));
    public static final FluidType WATER_TYPE = new FluidType(Properties.create().descriptionId("block.minecraft.water")
            .canExtinguish(true).canConvertToSource(true));
    public static final FluidType LAVA_TYPE = new FluidType(Properties.create().descriptionId("block.minecraft.lava")
            .canSwim(false).canDrown(false).lightLevel(15).density(3000).viscosity(6000).temperature(1300));

    /**
     * Only the description id is ever read back. Light level, density, temperature, viscosity and
     * the swim, drown, extinguish and source flags have no getters in this stub, while NeoForge's
     * FluidType exposes them through getLightLevel, getDensity, getTemperature, getViscosity,
     * canSwim and similar methods.
     */
    private final Properties properties;

    public FluidType(Properties properties) {
        this.properties = properties.copy();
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
        return properties.descriptionId;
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

    @Override
    public String toString() {
        return "FluidType[" + properties.descriptionId + "]";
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

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        Properties copy() {
            Properties p = new Properties();
            p.descriptionId = descriptionId;
            p.lightLevel = lightLevel;
            p.density = density;
            p.temperature = temperature;
            p.viscosity = viscosity;
            p.canSwim = canSwim;
            p.canDrown = canDrown;
            p.canExtinguish = canExtinguish;
            p.canConvertToSource = canConvertToSource;
            return p;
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
    }
}
