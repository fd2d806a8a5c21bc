package com.sylenix.correspondence.client;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Holds the letterbox container id together with its send and completion candidates.
 */
public final class ClientLetterboxState {

    /**
     * -1 means no letterbox is open. clear() resets all three fields to these same initial values.
     */
    private static volatile int CONTAINER_ID = -1;
    private static volatile List<Identifier> SEND_CANDIDATES = List.of();
    private static volatile List<Identifier> COMPLETION_CANDIDATES = List.of();

    private ClientLetterboxState() {}

    /**
     * The lists are copied, so later changes to the caller's lists never reach the stored ones.
     * The stored lists are immutable.
     */
    public static void apply(int containerId, List<Identifier> send, List<Identifier> completion) {
        CONTAINER_ID = containerId;
        SEND_CANDIDATES = List.copyOf(send);
        COMPLETION_CANDIDATES = List.copyOf(completion);
    }

    public static void clear() {
        CONTAINER_ID = -1;
        SEND_CANDIDATES = List.of();
        COMPLETION_CANDIDATES = List.of();
    }

    public static int containerId() { return CONTAINER_ID; }
    public static List<Identifier> sendCandidates() { return SEND_CANDIDATES; }
    public static List<Identifier> completionCandidates() { return COMPLETION_CANDIDATES; }
}
