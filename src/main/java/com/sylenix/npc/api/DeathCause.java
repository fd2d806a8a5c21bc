package com.sylenix.npc.api;

/**
 * Why an NPC died.
 */
public enum DeathCause {
    STARVATION, MOB, WORK_ACCIDENT, OLD_AGE
}
