package com.sylenix.energy.rotational.capability;

/**
 * Display-facing view of a rotational container's current and rated speed, plus
 * bogged-state detection.
 */
public interface RotationalLoadDisplay {

    /** Current network speed to display for this container. */
    int displayRpm();

    /** Rated RPM to display for this container. */
    int displayRatedRpm();

    /** True when the container is bogged. */
    boolean displayBogging();
}
