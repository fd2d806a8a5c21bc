package com.sylenix.energy.rotational.capability;

/** SU-injection / SU-extraction role that a rotational block contributes to its network. */
public enum RotationalRole {

    /** Injects SU into a shaft network. */
    PRODUCER,

    /** Extracts SU from a shaft network. */
    CONSUMER,

    /** Passes rotation through with no SU exchange. */
    CONDUIT
}
