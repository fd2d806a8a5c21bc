package com.sylenix.energy.rotational.capability;

/**
 * Implemented by rotational capabilities that can be in a disagreement state, i.e. their
 * inputs disagree on direction.
 */
public interface IDisagreementAware {

    /**
     * True while the node's inputs disagree on direction; no other state is defined here.
     */
    boolean isInDisagreement();
}
