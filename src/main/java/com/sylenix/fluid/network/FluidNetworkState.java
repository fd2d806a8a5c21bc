/*
 * Immutable snapshot of a network's fluid, pressure, temperature, storage, node counts, lift
 * figures and status, with a shared EMPTY instance.
 */
package com.sylenix.fluid.network;

import net.minecraft.resources.Identifier;

public record FluidNetworkState(
    Identifier fluidId,
    int pressure,
    int temperatureK,
    int storedMB,
    int capacityMB,
    int producerCount,
    int consumerCount,
    boolean ruptured,
    // Lift values, in metres.
    int deltaYMeters,
    int requiredLiftM,
    int maxLiftM,
    NetworkStatus status) {

    /**
     * Marks a network that holds no fluid; isEmpty tests only the fluid ID against this value.
     */
    public static final Identifier EMPTY_FLUID = Identifier.parse("sylenix:empty");

    public static final FluidNetworkState EMPTY = new FluidNetworkState(
        EMPTY_FLUID, 0, 0, 0, 0, 0, 0, false, 0, 0, 0, NetworkStatus.EMPTY);

    public boolean isEmpty() {
        return this.fluidId.equals(EMPTY_FLUID);
    }
}
