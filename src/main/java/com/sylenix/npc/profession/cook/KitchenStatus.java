package com.sylenix.npc.profession.cook;

/** Displayed status of a kitchen. */
public enum KitchenStatus {
    /**
     * IDLE is also the status right after load, since status isn't saved.
     */
    IDLE,
    COOKING,
    NO_INGREDIENTS,
    NO_PANTRY,
    PANTRY_FULL,
    OFF_SHIFT
}
