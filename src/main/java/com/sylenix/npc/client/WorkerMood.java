package com.sylenix.npc.client;

/**
 * Coarse named mood states of a worker on the client.
 */
public enum WorkerMood {
    /**
     * WorkerRenderState starts every state in this mood.
     */
    CONTENT,
    UNHAPPY,
    TIRED,
    STARVING
}
