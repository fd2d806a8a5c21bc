// Stand-in for NeoForge's FluidResource, written from this project's calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

/** A fluid with its data components, without an amount. Immutable. */
public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(FluidStack.EMPTY);

    /** A one-unit copy of the stack this resource stands for. */
    private final FluidStack prototype;

    private FluidResource(FluidStack prototype) {
        this.prototype = prototype;
    }

    public static FluidResource of(FluidStack stack) {
        return stack == null || stack.isEmpty() ? EMPTY : new FluidResource(stack.copyWithAmount(1));
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? EMPTY : new FluidResource(new FluidStack(fluid, 1));
    }

    @Override
    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    public Fluid getFluid() {
        return prototype.getFluid();
    }

    public boolean is(Fluid fluid) {
        return prototype.is(fluid);
    }

    /** True if the stack has this fluid and the same components. */
    public boolean matches(FluidStack stack) {
        if (stack == null || stack.isEmpty()) {
            return isEmpty();
        }
        return !isEmpty() && FluidStack.isSameFluidSameComponents(prototype, stack);
    }

    public FluidStack toStack(int amount) {
        return isEmpty() || amount <= 0 ? FluidStack.EMPTY : prototype.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FluidResource other)) {
            return false;
        }
        if (isEmpty() || other.isEmpty()) {
            return isEmpty() && other.isEmpty();
        }
        return FluidStack.isSameFluidSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : prototype.getFluid().hashCode();
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidResource[empty]" : "FluidResource[" + prototype.getFluid() + "]";
    }
}
