package com.sylenix.quest.registry;

import com.sylenix.quest.Quest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Walks a quest's full prerequisite tree via DFS and returns the ORDERED
 * ancestor chain.
 *
 * <p>The target itself is NOT included. Callers iterate this list to render
 * "Step 1, Step 2, ..." and then append the target as the final call to
 * action. Cycles and unknown prerequisites are guarded against so a bad
 * snapshot cannot send the walk into endless recursion.
 */
public final class QuestPrereqClosure {

    private QuestPrereqClosure() {}

    /** Outcome of building a closure. */
    public sealed interface Result permits Result.Ok, Result.TargetMissing, Result.Cycle {

        /** Ordered prereq quests, root-first, target-less. */
        record Ok(List<Quest> orderedClosure) implements Result {}

        /** Target quest wasn't registered in the active snapshot. */
        record TargetMissing(Identifier targetId) implements Result {}

        /** A cycle was detected. {@code cycleNodes} lists the path from the
         *  repeated node through the stack, ending with the repeated node
         *  again. Not intended to be actionable; just enough context for a
         *  log line. */
        record Cycle(List<Identifier> cycleNodes) implements Result {}
    }

    /** Build the topologically-ordered prereq chain for {@code targetId}. */
    public static Result topologicallyOrderedClosure(Identifier targetId) {
        // Looked up first so an unregistered target is reported as TargetMissing rather than as an
        // empty closure.
        Optional<Quest> maybe = QuestRegistry.get(targetId);
        if (maybe.isEmpty()) {
            return new Result.TargetMissing(targetId);
        }

        List<Quest> ordered = new ArrayList<>();
        Set<Identifier> visited = new HashSet<>();
        Set<Identifier> onStack = new HashSet<>();
        Deque<Identifier> cycleTrace = new ArrayDeque<>();

        // The root is walked with isRoot set, so its prerequisites are ordered but the target
        // itself is never appended.
        Identifier cycle = visit(targetId, true, visited, onStack, ordered, cycleTrace);
        if (cycle != null) {
            // cycleTrace holds the DFS stack at the moment the cycle was found,
            // newest first; walking it backwards gives entry order, starting
            // from the repeated node.
            List<Identifier> trace = new ArrayList<>(cycleTrace);
            List<Identifier> cycleList = new ArrayList<>();
            boolean started = false;
            // The ArrayDeque copy is newest-first, so the last index is the root. Example: stack
            // A, B, C where C requires B gives trace [C, B, A]; walking back gives A, B, C, and
            // collection starts at B, so the list is [B, C], then [B, C, B].
            for (int i = trace.size() - 1; i >= 0; i--) {
                Identifier id = trace.get(i);
                if (!started && id.equals(cycle)) {
                    started = true;
                }
                if (started) {
                    cycleList.add(id);
                }
            }
            // Closing with the repeated node makes the list read as a loop.
            cycleList.add(cycle);
            return new Result.Cycle(cycleList);
        }
        return new Result.Ok(ordered);
    }

    /** Recursive DFS. Returns the repeated node if a cycle is detected, else null. */
    private static Identifier visit(Identifier id, boolean isRoot,
                                     Set<Identifier> visited, Set<Identifier> onStack,
                                     List<Quest> ordered, Deque<Identifier> cycleTrace) {
        // A finished node has already left onStack, so reaching it again through a second path (a
        // diamond) is skipped, not reported as a cycle.
        if (visited.contains(id)) return null;
        // Returns without popping, so onStack and cycleTrace still hold the path at detection time
        // for the caller to read.
        if (onStack.contains(id)) return id;  // cycle detected; caller walks cycleTrace

        Optional<Quest> maybe = QuestRegistry.get(id);
        if (maybe.isEmpty()) {
            // Unknown prereq: skip its walk, but still record as visited so
            // later occurrences in the tree are skipped immediately.
            visited.add(id);
            return null;
        }
        Quest q = maybe.get();
        onStack.add(id);
        cycleTrace.push(id);

        for (Identifier prereq : q.prerequisites().questsCompleted()) {
            Identifier cycle = visit(prereq, false, visited, onStack, ordered, cycleTrace);
            if (cycle != null) return cycle;
        }
        // Same treatment for research prereqs if the id names a registered
        // quest. Non-quest research IDs are opaque to this walker.
        for (Identifier researchId : q.prerequisites().researchUnlocked()) {
            // Research ids that name no quest are never entered, so they are not marked visited
            // either.
            if (QuestRegistry.get(researchId).isPresent()) {
                Identifier cycle = visit(researchId, false, visited, onStack, ordered, cycleTrace);
                if (cycle != null) return cycle;
            }
        }

        // Post-order: a quest is appended only after all of its prerequisites, so every entry
        // follows its ancestors and shared prerequisites appear once.
        onStack.remove(id);
        cycleTrace.pop();
        visited.add(id);
        if (!isRoot) {
            ordered.add(q);
        }
        return null;
    }
}
