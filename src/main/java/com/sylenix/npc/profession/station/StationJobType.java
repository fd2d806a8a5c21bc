package com.sylenix.npc.profession.station;

/**
 * The work kind a {@link ForemanStationBlockEntity} runs.
 *
 * CRAFT, HAUL and SORT expose a 3×3 ghost-slot grid; the other types use only the role
 * block lists.
 */
public enum StationJobType {
    /** Furnace-style machine tending through the shared cycle driver. */
    SMELT,
    /** Crafting work using the ghost-slot grid and bound SOURCE/OUTPUT chests. */
    CRAFT,
    /** Moves items from bound SOURCE chests to bound OUTPUT chests. */
    HAUL,
    /** Routes whitelisted items from bound SOURCE chests into bound OUTPUT chests. */
    SORT,
    /** Self-working machine tending; same cycle as SMELT. */
    OPERATE,
    /** Machine upkeep: bound {@link WorkRole#MACHINES} get greased when their {@link MachineWear}
     *  needs service — one grease item from a bound SOURCE chest resets wear. */
    MAINTAIN;

    /** True if this job's UI shows the 3×3 ghost-slot grid. */
    public boolean usesGhostGrid() {
        // SMELT, OPERATE and MAINTAIN show no grid and work only from bound role lists.
        return this == CRAFT || this == HAUL || this == SORT;
    }

    /** Whether this job reads the bound list for the given role. */
    public boolean bindsRole(WorkRole role) {
        // The switch is exhaustive, so adding a job type fails to compile until it is given a case
        // here.
        return switch (this) {
            // Machine-tending jobs read every role: machines, sources, fuel and outputs.
            case SMELT, OPERATE -> true;
            case CRAFT, HAUL, SORT -> role == WorkRole.SOURCE || role == WorkRole.OUTPUT;
            // MAINTAIN never reads FUEL or OUTPUT, so blocks bound to those roles are ignored for
            // it.
            case MAINTAIN -> role == WorkRole.SOURCE || role == WorkRole.MACHINES;   // source = grease holders
        };
    }
}
