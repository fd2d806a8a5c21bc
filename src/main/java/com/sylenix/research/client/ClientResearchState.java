package com.sylenix.research.client;

import com.sylenix.codex.CodexAccess;
import com.sylenix.research.NodeState;
import com.sylenix.research.network.SyncResearchStatePayload;
import com.sylenix.research.tree.ResearchNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-side mirror of the research graph populated by sync packets. */
public final class ClientResearchState {
    public static final ClientResearchState INSTANCE = new ClientResearchState();

    /** Max entries retained in the ring buffer. Older events fall off the tail. */
    private static final int HISTORY_CAPACITY = 32;

    /** A single non-LOCKED state transition observed by the sync pump. */
    public record UnlockEvent(Identifier nodeId, NodeState newState, long timestampMillis) {}

    /**
     * Both maps are replaced whole with immutable copies and never edited, so volatile publication
     * gives readers on other threads a complete map.
     */
    private volatile Map<Identifier, ResearchNode> nodes = Map.of();
    private volatile Map<Identifier, NodeState> states = Map.of();

    /** Per-output-item recipe gate index received from the server. */
    private volatile Map<Identifier, List<Identifier>> recipeGatesByOutputItem = Map.of();
    /** Bumped once per {@link #apply} so screens can detect a fresh sync cheaply. */
    private final AtomicLong revision = new AtomicLong(0);

    /**
     * Ring buffer of the most recent state transitions, newest first. Populated by
     * diffing {@code states} against the prior snapshot in {@link #apply} — only
     * transitions that leave {@link NodeState#LOCKED} are recorded.
     */
    private final java.util.Deque<UnlockEvent> unlockHistory = new java.util.ArrayDeque<>();

    private ClientResearchState() {
    }

    /**
     * Replaces the local snapshot with the contents of {@code payload} and bumps the revision.
     * Diffs against the prior snapshot to append changed-nodes to {@link #unlockHistory} —
     * called by the packet handler on the client thread.
     */
    public void apply(SyncResearchStatePayload payload) {
        // Captured before states is replaced, so the diff compares against the previous sync.
        Map<Identifier, NodeState> prior = this.states;
        // Map.copyOf throws on a null key or value, and it does so before any field changes.
        Map<Identifier, NodeState> incoming = Map.copyOf(payload.states());
        long now = System.currentTimeMillis();
        // Only ids present in the new payload are diffed. A node missing from it records nothing.
        for (Map.Entry<Identifier, NodeState> e : incoming.entrySet()) {
            // Ids absent from the prior map count as LOCKED. The first sync diffs against the
            // empty initial map, so every non-LOCKED node becomes an event; with 50 such nodes,
            // only 32 are kept.
            NodeState before = prior.getOrDefault(e.getKey(), NodeState.LOCKED);
            NodeState after = e.getValue();
            if (before == after) continue;
            if (after == NodeState.LOCKED) continue; // Never record lock events.
            // All events from one sync share a timestamp, and their order follows the map's
            // unspecified iteration order.
            unlockHistory.addFirst(new UnlockEvent(e.getKey(), after, now));
            while (unlockHistory.size() > HISTORY_CAPACITY) {
                unlockHistory.removeLast();
            }
        }
        this.nodes = Map.copyOf(payload.nodes());
        this.states = incoming;
        // Each gate list is copied as well, so the stored index shares no mutable list with the
        // payload.
        Map<Identifier, List<Identifier>> frozenGates = new HashMap<>(payload.recipeGatesByOutputItem().size());
        for (Map.Entry<Identifier, List<Identifier>> e : payload.recipeGatesByOutputItem().entrySet()) {
            frozenGates.put(e.getKey(), List.copyOf(e.getValue()));
        }
        this.recipeGatesByOutputItem = Map.copyOf(frozenGates);
        // Bumped after every field is assigned, so a screen that sees the new revision reads the
        // new data.
        revision.incrementAndGet();
        // Let an open Codex screen pick up the new state.
        com.sylenix.codex.CodexAccess.maybeRefreshOpenCodex();
    }

    /**
     * Returns up to {@code limit} most-recent unlock events (newest first). The list
     * is sized to whichever is smaller of {@code limit} and the buffer occupancy —
     * callers get a stable view that won't be mutated mid-render.
     */
    public java.util.List<UnlockEvent> recentUnlocks(int limit) {
        if (limit <= 0 || unlockHistory.isEmpty()) return java.util.List.of();
        // Capacity is the smaller of the two values. For example, limit 10 with 4 buffered events
        // gives 4.
        java.util.List<UnlockEvent> out = new java.util.ArrayList<>(Math.min(limit, unlockHistory.size()));
        for (UnlockEvent e : unlockHistory) {
            if (out.size() >= limit) break;
            out.add(e);
        }
        // Wraps a fresh list, so a later apply cannot change what the caller holds.
        return java.util.Collections.unmodifiableList(out);
    }

    public Map<Identifier, ResearchNode> nodes() {
        return nodes;
    }

    /**
     * Returns the gating research nodes for {@code outputItemId}, or an
     * empty list when no gate exists.
     */
    public List<Identifier> recipeGateNodes(Identifier outputItemId) {
        List<Identifier> nodes = recipeGatesByOutputItem.get(outputItemId);
        return (nodes == null) ? List.of() : nodes;
    }

    /** Returns the current state of {@code id}; locked unless the sync says otherwise. */
    public NodeState state(Identifier id) {
        return states.getOrDefault(id, NodeState.LOCKED);
    }

    /** Returns true when {@code id} is fully unlocked. */
    public boolean isUnlocked(Identifier id) {
        return state(id) == NodeState.UNLOCKED;
    }

    /** Returns true when {@code id} is currently hinted but not yet unlocked. */
    public boolean isHinted(Identifier id) {
        return state(id) == NodeState.HINTED;
    }

    /** Returns the immutable set of unlocked nodes; suitable for predicate gating. */
    public Set<Identifier> unlocked() {
        // Built anew on each call from the current states map.
        return states.entrySet().stream()
                .filter(e -> e.getValue() == NodeState.UNLOCKED)
                .map(Map.Entry::getKey)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Returns a monotonically increasing counter of sync arrivals. When this value
     * differs from the last seen, the UI knows to repaint.
     */
    public long revision() {
        return revision.get();
    }

    /** Production handler used as a payload-registration callback. */
    public static void handleSync(SyncResearchStatePayload payload, IPayloadContext ctx) {
        // Defers apply to the client main thread. The history is a plain ArrayDeque with no
        // locking, so apply is kept on that single thread.
        ctx.enqueueWork(() -> INSTANCE.apply(payload));
    }

}
