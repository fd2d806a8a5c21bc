package com.sylenix.fluid.network;

/**
 * Why a network is in its current {@link FluidNetworkState}.
 */
public enum NetworkStatus {
    /**
     * Each constant gives the reason behind a state, not the state itself.
     */
    OK,
    EMPTY,
    INSUFFICIENT_LIFT,
    FLUID_MISMATCH,
    RUPTURED
}
