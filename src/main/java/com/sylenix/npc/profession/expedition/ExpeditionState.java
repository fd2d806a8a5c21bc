package com.sylenix.npc.profession.expedition;

/** Trip state of an expedition post. */
public enum ExpeditionState {
    /** Worker home at the post; no trip running. */
    IDLE,
    /** Worker is away on a trip; returnGameTime is when they come back. */
    AWAY,
    /** Worker has returned; loot/coin sit in the post's output slots until the post
     *  is re-armed. */
    RETURNED
}
