package com.sylenix.gas;

/**
 * Adapter over a set of gas tanks, letting a machine expose multiple
 * tanks through a single handle. Indices map to the container's tank
 * order.
 */
public interface IGasContainer {

    /** How many tanks this container holds. */
    int getTanks();

    /** What gas is in tank {@code index}, or {@link GasStack#EMPTY}. */
    GasStack getGasInTank(int index);

    /** Capacity in mL for tank {@code index}. */
    int getTankCapacityMl(int index);

    /** True if the {@code stack}'s gas is allowed to enter tank {@code index}. */
    boolean isGasValid(int index, GasStack stack);

    /**
     * Push {@code stack} into the container's tanks, returning the
     * amount actually accepted.
     */
    int fill(GasStack stack, boolean doFill);

    /** Drain up to {@code maxAmount} mL of gas. */
    GasStack drain(int maxAmount, boolean doDrain);

    /** Drain {@code resource} specifically from any tank that holds it. */
    GasStack drain(GasStack resource, boolean doDrain);
}
