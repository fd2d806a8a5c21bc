package com.sylenix.npc.profession;

/** The engine a profession runs under. */
public enum ProfessionEngine {
    /**
     * Every Profession constant uses exactly one of these four values.
     */
    STATION,
    ZONE,
    EXPEDITION,
    SUPPORT
}
