/*
 * Exposes a single-tank gas store whose only state is the wrapped stack's gas cylinder contents
 * component. Every read goes back to that component, and every committed change writes a new
 * contents value and then refreshes the cylinder's model data through
 * BrassGasCylinderItem.applyVisualState. The tank holds one gas, up to 1000 mL; filling accepts
 * any gas when empty and only the stored gas otherwise. Simulated calls compute the same amounts
 * without writing.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.gas.GasCylinderContents;
import com.sylenix.gas.GasStack;
import com.sylenix.gas.IGasContainer;
import com.sylenix.platform.data.PlatformDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Stack-backed {@link IGasContainer} for the brass gas cylinder. Backs gas reads/writes through
 * {@link PlatformDataComponents#GAS_CYLINDER_CONTENTS}.
 *
 * <p>Single tank, holding one gas at a time.
 */
public class BrassGasCylinderGasContainer implements IGasContainer {

    /** Cylinder capacity in mL. */
    public static final int CAPACITY_ML = 1000;

    /**
     * Holds no copy of the contents, so changes made to this stack elsewhere are seen on the next
     * read.
     */
    private final ItemStack stack;

    public BrassGasCylinderGasContainer(ItemStack stack) {
        this.stack = stack;
    }

    /**
     * A stack lacking the component is treated as EMPTY.
     */
    private GasCylinderContents read() {
        return stack.getOrDefault(PlatformDataComponents.GAS_CYLINDER_CONTENTS.get(),
                GasCylinderContents.EMPTY);
    }

    /**
     * Storing and refreshing the model data together keeps the rendered variant in step with the
     * contents on every write.
     */
    private void write(GasCylinderContents next) {
        stack.set(PlatformDataComponents.GAS_CYLINDER_CONTENTS.get(), next);
        BrassGasCylinderItem.applyVisualState(stack, next);
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public GasStack getGasInTank(int tank) {
        // Only tank 0 exists; any other index reads as empty and, below, as capacity 0.
        if (tank != 0) return GasStack.EMPTY;
        return read().stack();
    }

    @Override
    public int getTankCapacityMl(int tank) {
        return tank == 0 ? CAPACITY_ML : 0;
    }

    @Override
    public boolean isGasValid(int tank, GasStack incoming) {
        // Empty incoming gas is never valid, even for an empty cylinder.
        if (tank != 0 || incoming.isEmpty()) return false;
        GasStack current = read().stack();
        // First fill — every gas is valid. Subsequent — must match.
        return current.isEmpty() || current.gas().equals(incoming.gas());
    }

    @Override
    public int fill(GasStack incoming, boolean simulate) {
        if (incoming.isEmpty()) return 0;
        GasCylinderContents contents = read();
        GasStack current = contents.stack();
        // A different gas is refused outright; nothing partial is accepted.
        if (!current.isEmpty() && !current.gas().equals(incoming.gas())) return 0;

        int currentVol = current.isEmpty() ? 0 : current.volumeMl();
        int free = CAPACITY_ML - currentVol;
        if (free <= 0) return 0;

        // Example: 700 mL stored and 500 mL offered gives free 300, accepted 300, new volume 1000;
        // a later fill then gets free 0 and returns 0.
        int accepted = Math.min(free, incoming.volumeMl());
        if (!simulate) {
            int newVol = currentVol + accepted;
            // incoming.gas() equals the stored gas here, or the tank was empty, so the gas type
            // never changes mid-fill.
            GasStack next = new GasStack(incoming.gas(), newVol);
            // Pressure is left as stored; only the gas stack changes.
            write(contents.withStack(next));
        }
        return accepted;
    }

    @Override
    public GasStack drain(int maxMl, boolean simulate) {
        if (maxMl <= 0) return GasStack.EMPTY;
        GasCylinderContents contents = read();
        GasStack current = contents.stack();
        if (current.isEmpty()) return GasStack.EMPTY;

        // Example: 400 mL stored and 1000 requested gives taken 400, remaining 0, so EMPTY is
        // stored and 400 mL is returned.
        int taken = Math.min(maxMl, current.volumeMl());
        int remaining = current.volumeMl() - taken;
        if (!simulate) {
            GasStack next = remaining > 0
                    ? new GasStack(current.gas(), remaining)
                    : GasStack.EMPTY;
            write(contents.withStack(next));
        }
        // The returned stack is built the same way whether or not the call is simulated.
        return new GasStack(current.gas(), taken);
    }

    @Override
    public GasStack drain(GasStack target, boolean simulate) {
        if (target.isEmpty()) return GasStack.EMPTY;
        GasStack current = read().stack();
        // Draining by stack requires a gas match, then delegates to the volume-based drain with
        // the target's volume.
        if (current.isEmpty() || !current.gas().equals(target.gas())) return GasStack.EMPTY;
        return drain(target.volumeMl(), simulate);
    }
}
