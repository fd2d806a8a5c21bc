package com.sylenix.npc.profession.station;

/**
 * A block entity whose machine takes wear; the MAINTAIN planner services holders whose
 * {@link MachineWear} needs it.
 */
public interface MachineWearHolder {
    /**
     * Must return the live instance: MaintainPlanner calls service() on the result and expects the
     * reset to stick.
     */
    MachineWear machineWear();
}
