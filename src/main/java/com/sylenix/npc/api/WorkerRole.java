/*
 * Four worker roles; fromId matches names case-insensitively and falls back to WORKER for null or
 * unknown ids.
 */
package com.sylenix.npc.api;

public enum WorkerRole {

    WORKER,
    SUPERVISOR,
    MANAGER,
    TREASURER;

    public static WorkerRole fromId(String id) {
        if (id == null) return WORKER;
        for (WorkerRole r : values()) {
            if (r.name().equalsIgnoreCase(id)) return r;
        }
        return WORKER;
    }
}
