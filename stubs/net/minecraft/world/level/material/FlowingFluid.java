// Stand-in for the host's net.minecraft.world.level.material.FlowingFluid, written from this project's calls.
package net.minecraft.world.level.material;

/** A fluid with a source and a flowing form. */
public class FlowingFluid extends Fluid {
    public FlowingFluid() {}

    public Fluid getFlowing() {
        return this;
    }

    public Fluid getSource() {
        return this;
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState();
    }

    public FluidState getFlowing(int level, boolean falling) {
        return new FluidState(getFlowing(), level, false);
    }
}
