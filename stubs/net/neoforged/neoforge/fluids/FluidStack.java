// Stand-in for NeoForge's FluidStack, written from this project's calls.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (in millibuckets) of one fluid. Mutable like ItemStack. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0, true);

    /** {"id": fluid id, "amount": mB}; an empty stack encodes as minecraft:empty with amount 0. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.optionalFieldOf("amount", 0).forGetter(FluidStack::getAmount)
    ).apply(i, FluidStack::new));

    /**
     * A stack holds only a fluid and an amount. Stacks in this stub carry no data components,
     * unlike NeoForge's FluidStack, whose components are kept by copy and compared by
     * isSameFluidSameComponents.
     */
    private final Fluid fluid;
    private final boolean frozen;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, false);
    }

    private FluidStack(Fluid fluid, int amount, boolean frozen) {
        this.fluid = fluid == null ? Fluids.EMPTY : fluid;
        this.amount = amount;
        this.frozen = frozen;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (frozen) {
            throw new UnsupportedOperationException("FluidStack.EMPTY cannot be changed");
        }
        this.amount = amount;
    }

    public void grow(int by) {
        setAmount(amount + by);
    }

    public void shrink(int by) {
        setAmount(amount - by);
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() || newAmount <= 0 ? EMPTY : new FluidStack(fluid, newAmount);
    }

    /** Takes up to the amount out of this stack into a new one. */
    public FluidStack split(int take) {
        int taken = Math.min(take, getAmount());
        FluidStack result = copyWithAmount(taken);
        if (taken > 0) {
            shrink(taken);
        }
        return result;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && fluid.is(tag);
    }

    public Component getHoverName() {
        return getFluidType().getDescription(this);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    /** Same fluid and same data (the stand-in's fluid stacks carry no data components). */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return isSameFluid(first, second);
    }

    @Override
    public String toString() {
        return getAmount() + " " + getFluid();
    }
}
