package com.sylenix.npc.zone;

/**
 * Cycle-controller state machine.
 */
public enum CycleState {
    /** No workstation bound. */
    IDLE,
    /** Walking to the target. */
    WALKING_TO_TARGET,
    /** Workstation bound; worker performs its next action. */
    PERFORMING,
    /** Walking back to the workstation. */
    RETURNING
}
