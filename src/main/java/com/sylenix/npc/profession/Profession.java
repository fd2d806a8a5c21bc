/*
 * Lists every production role, fixing for each the engine that runs it and the lowest worker class
 * allowed to take it. The constructor stores both values and the two getters return them
 * unchanged.
 */
package com.sylenix.npc.profession;

import com.sylenix.npc.api.WorkerClass;

/**
 * The production roles, each carrying its engine and minimum worker class.
 */
public enum Profession {
    // STATION
    FURNACE_TENDER(ProfessionEngine.STATION, WorkerClass.LABORER),
    HAULER(ProfessionEngine.STATION, WorkerClass.LABORER),
    SORTER(ProfessionEngine.STATION, WorkerClass.LABORER),
    CRAFTER(ProfessionEngine.STATION, WorkerClass.OPERATOR),
    MACHINE_OPERATOR(ProfessionEngine.STATION, WorkerClass.OPERATOR),
    MAINTENANCE(ProfessionEngine.STATION, WorkerClass.TECHNICIAN),
    // ZONE
    LUMBERJACK(ProfessionEngine.ZONE, WorkerClass.LABORER),
    FARMER(ProfessionEngine.ZONE, WorkerClass.LABORER),
    RANCHER(ProfessionEngine.ZONE, WorkerClass.LABORER),
    MINER(ProfessionEngine.ZONE, WorkerClass.LABORER),
    HUNTER(ProfessionEngine.ZONE, WorkerClass.OPERATOR),
    GUARD(ProfessionEngine.ZONE, WorkerClass.OPERATOR),
    // EXPEDITION
    COURIER(ProfessionEngine.EXPEDITION, WorkerClass.LABORER),
    MERCHANT(ProfessionEngine.EXPEDITION, WorkerClass.OPERATOR),
    BUYER(ProfessionEngine.EXPEDITION, WorkerClass.OPERATOR),
    EXPLORER(ProfessionEngine.EXPEDITION, WorkerClass.TECHNICIAN),
    CARTOGRAPHER(ProfessionEngine.EXPEDITION, WorkerClass.TECHNICIAN),
    // SUPPORT
    COOK(ProfessionEngine.SUPPORT, WorkerClass.LABORER),
    MEDIC(ProfessionEngine.SUPPORT, WorkerClass.TECHNICIAN);

    private final ProfessionEngine engine;
    /**
     * WorkerClassGating.canTakeStrict compares this class's tier with the worker's, so a worker at
     * the same tier or above qualifies. The permissive canTake ignores this value entirely.
     */
    private final WorkerClass minClass;

    /**
     * Each constant passes its engine and minimum class here. Enum constructors are implicitly
     * private, so no roles beyond the listed constants can exist.
     */
    Profession(ProfessionEngine engine, WorkerClass minClass) {
        this.engine = engine;
        this.minClass = minClass;
    }

    public ProfessionEngine engine() {
        return engine;
    }

    public WorkerClass minClass() {
        return minClass;
    }
}
