package com.sylenix.research;

import com.sylenix.research.network.ResearchSync;
import com.sylenix.research.tree.ResearchNode;
import com.sylenix.research.tree.ResearchRegistry;
import com.sylenix.research.trigger.ResearchTrigger;
import com.sylenix.research.trigger.ResearchTriggerHistoryKeys;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side authority for tech-tree state transitions:
 *
 * <ul>
 *   <li><b>UNLOCK</b> ({@link #tryUnlock(ServerPlayer, Identifier)}) — promotes a
 *       single node when its dependencies are satisfied. Also fires the retro-unlock
 *       check on its newly-HINTED children.</li>
 *   <li><b>HINT</b> (inside {@link #tryUnlock(ServerPlayer, Identifier)}) — when a
 *       node unlocks, its children flip from LOCKED to HINTED so the tree shows
 *       what's now reachable.</li>
 *   <li><b>Sweep</b> ({@link #sweepReadyChildren(ServerPlayer)}) — looks for
 *       LOCKED nodes whose dependencies are now all UNLOCKED and flips them to
 *       HINTED. If a HINTED child is also a master with zero authored triggers,
 *       it is unlocked right away.</li>
 * </ul>
 */
public final class ResearchUnlocker {
    private ResearchUnlocker() {}

    /**
     * Copy-on-write so a listener added while tryUnlock is iterating does not disturb that loop.
     * Such a listener is first called on the next unlock.
     */
    private static final CopyOnWriteArrayList<BiConsumer<ServerPlayer, Identifier>> UNLOCK_LISTENERS = new CopyOnWriteArrayList<>();

    public static void addUnlockListener(BiConsumer<ServerPlayer, Identifier> listener) {
        UNLOCK_LISTENERS.add(listener);
    }

    /**
     * Scans the full registry for triggerless masters and tries to unlock each one
     * for {@code player}. The dep-gate check in {@code tryUnlock} short-circuits
     * anything whose deps aren't met, so triggerless masters whose deps aren't
     * yet unlocked stay LOCKED. Triggerless masters at the tree root satisfy
     * deps-met trivially (no deps means all are met) and unlock here.
     */
    public static void sweepTriggerlessMasters(ServerPlayer player) {
        for (Map.Entry<Identifier, ResearchNode> entry : ResearchRegistry.INSTANCE.snapshot().entrySet()) {
            ResearchNode node = entry.getValue();
            // Only masters with no authored triggers qualify. Every other node waits for a trigger
            // or a dependency unlock.
            if (!node.master() || !node.triggers().isEmpty()) continue;
            // Repeating the sweep changes nothing for nodes that are already unlocked or still
            // gated, because tryUnlock returns false for them. A cascade may unlock an entry later
            // in the snapshot before the loop reaches it, and that later call then returns false.
            tryUnlock(player, entry.getKey());
        }
    }

    /**
     * Scans the full registry for children whose dependencies are all UNLOCKED,
     * flips them from LOCKED to HINTED, and runs the trigger→UNLOCKED retro-unlock
     * check on each newly-hinted child. Triggerless masters and children whose
     * triggers already match the player's history are then unlocked through
     * {@link #tryUnlock(ServerPlayer, Identifier)}.
     */
    public static void sweepReadyChildren(ServerPlayer player) {
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        // Auto-UNLOCK'able masters accumulate here; we run tryUnlock on them
        // *after* the HINTED flip loop so the cascade doesn't mutate states
        // the loop is still classifying.
        Set<Identifier> autoUnlock = new HashSet<>();
        // Retro-unlock candidates: newly-HINTED children whose authored triggers
        // already match the player's stored progress.
        Set<Identifier> retroUnlock = new HashSet<>();
        Set<Identifier> newlyHinted = new HashSet<>();
        for (Map.Entry<Identifier, ResearchNode> entry : ResearchRegistry.INSTANCE.snapshot().entrySet()) {
            Identifier id = entry.getKey();
            ResearchNode node = entry.getValue();
            if (progress.state(id) != NodeState.LOCKED) continue;
            // Root nodes are skipped here. allMatch over an empty dependency list is true, so
            // without this check every LOCKED root would be hinted instead of going through
            // tryUnlock.
            if (node.dependencies().isEmpty()) continue;
            boolean allUnlocked = node.dependencies().stream().allMatch(progress::isUnlocked);
            if (!allUnlocked) continue;
            // Only ids for which setState reports true are collected, so each hint is classified
            // and announced once.
            if (progress.setState(id, NodeState.HINTED)) {
                newlyHinted.add(id);
            }
        }
        // Nothing changed state, so no sync packet is sent.
        if (newlyHinted.isEmpty()) return;
        for (Identifier hinted : newlyHinted) {
            ResearchNode child = ResearchRegistry.INSTANCE.get(hinted).orElse(null);
            if (child == null) continue;
            // Triggerless masters are unlocked without checking history, since they have no
            // triggers to match.
            if (child.master() && child.triggers().isEmpty()) {
                autoUnlock.add(hinted);
            } else if (historyMatchesAnyTrigger(child, progress)) {
                // Unlocked below; no hint message since it goes straight to UNLOCKED.
                retroUnlock.add(hinted);
            } else {
                notifyHinted(player, hinted);
            }
        }
        // Single sync for the hint batch.
        com.sylenix.research.network.ResearchSync.sendTo(player);
        // Flip auto-unlockable masters through the normal cascade path: dep-gate,
        // UNLOCKED transition, next-tier HINT pass and chat notification.
        for (Identifier masterId : autoUnlock) {
            // Each tryUnlock sends its own sync, so one sweep may send several packets. Masters
            // run before the retro candidates.
            tryUnlock(player, masterId);
        }
        // Retro-unlock trigger-matched children after the auto-unlock loop.
        for (Identifier retroId : retroUnlock) {
            // If an earlier cascade already unlocked this node, tryUnlock returns false and
            // nothing is announced twice.
            tryUnlock(player, retroId);
        }
    }

    /**
     * Promotes a single node to {@link NodeState#UNLOCKED} and runs the
     * post-unlock HINT pass plus the matching-retro-unlock check on each newly
     * HINTED child. Returns false when the node is unknown, already unlocked,
     * or has a dependency that isn't unlocked yet.
     */
    public static boolean tryUnlock(ServerPlayer player, Identifier nodeId) {
        // Gate order is unknown id, then already unlocked, then any dependency not unlocked. Each
        // of these returns false before any state changes.
        Optional<ResearchNode> maybe = ResearchRegistry.INSTANCE.get(nodeId);
        if (maybe.isEmpty()) return false;
        ResearchNode node = maybe.get();
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        if (progress.isUnlocked(nodeId)) return false;
        for (Identifier dep : node.dependencies()) {
            if (!progress.isUnlocked(dep)) return false;
        }
        // Must be set before promoteChildren, which needs every dependency, including this node,
        // to read as unlocked.
        progress.setState(nodeId, NodeState.UNLOCKED);
        notifyUnlocked(player, nodeId);

        // Promote eligible children to HINTED in batch, then classify each
        // newly-promoted child as either auto-UNLOCK (triggerless master whose
        // deps are now met), trigger-match (retro-unlock if the player's
        // accumulated progress already satisfies an authored trigger), or plain
        // HINT. The recursive tryUnlock cascade is deferred until after the
        // classification loop.
        Set<Identifier> newlyHinted = promoteChildren(progress, nodeId);
        Set<Identifier> autoUnlock = new HashSet<>();
        Set<Identifier> retroUnlock = new HashSet<>();
        for (Identifier hinted : newlyHinted) {
            ResearchNode child = ResearchRegistry.INSTANCE.get(hinted).orElse(null);
            // A child id missing from the registry falls through to the plain hint message.
            if (child != null && child.master() && child.triggers().isEmpty()) {
                autoUnlock.add(hinted);
            } else if (child != null && historyMatchesAnyTrigger(child, progress)) {
                retroUnlock.add(hinted);
            } else {
                notifyHinted(player, hinted);
            }
        }

        // Single sync covers both the UNLOCKED flip for `nodeId` and every HINTED
        // flip for promoted children, sent before listeners and the cascade run.
        com.sylenix.research.network.ResearchSync.sendTo(player);

        // Listeners run after the sync and before the cascade. They see this node UNLOCKED and its
        // children HINTED, but none of the cascaded unlocks. Each cascaded node triggers its own
        // listener call through its own tryUnlock.
        for (BiConsumer<ServerPlayer, Identifier> listener : UNLOCK_LISTENERS) {
            listener.accept(player, nodeId);
        }

        // Cascading auto-unlocks and retro-unlocks.
        for (Identifier masterId : autoUnlock) {
            // The recursion ends because a node passes the isUnlocked guard only once. Its depth
            // grows with the length of a chain of triggerless or trigger-matched children.
            tryUnlock(player, masterId);
        }
        for (Identifier retroId : retroUnlock) {
            tryUnlock(player, retroId);
        }
        return true;
    }

    /**
     * Returns true if the player's accumulated progress already satisfies any of
     * the node's authored triggers via the shared
     * {@link ResearchTriggerHistoryKeys#triggerMatchesHistory} predicate.
     */
    private static boolean historyMatchesAnyTrigger(ResearchNode node, PlayerResearchProgress progress) {
        // Returns on the first matching trigger. A node with no triggers yields false.
        for (com.sylenix.research.trigger.ResearchTrigger t : node.triggers()) {
            if (ResearchTriggerHistoryKeys.triggerMatchesHistory(t, progress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the direct children of {@code unlockedParent} and flips each from
     * {@link NodeState#LOCKED} to {@link NodeState#HINTED} if all of its
     * dependencies are now {@link NodeState#UNLOCKED}. Returns the set of child
     * ids that were promoted so the caller can fire the trigger-match
     * retro-unlock check on exactly those nodes.
     */
    private static Set<Identifier> promoteChildren(PlayerResearchProgress progress, Identifier unlockedParent) {
        Set<Identifier> promoted = new HashSet<>();
        for (Map.Entry<Identifier, ResearchNode> entry : ResearchRegistry.INSTANCE.snapshot().entrySet()) {
            Identifier candidateId = entry.getKey();
            ResearchNode candidate = entry.getValue();
            // Scans the full registry on every unlock, keeping only nodes that list the parent as
            // a dependency.
            if (!candidate.dependencies().contains(unlockedParent)) continue;
            if (progress.state(candidateId) != NodeState.LOCKED) continue;
            // A child with several parents stays LOCKED until its last parent unlocks. For
            // example, deps {A, B} with only A unlocked is skipped, then hinted when B unlocks.
            boolean allUnlocked = candidate.dependencies().stream().allMatch(progress::isUnlocked);
            if (!allUnlocked) continue;
            if (progress.setState(candidateId, NodeState.HINTED)) {
                promoted.add(candidateId);
            }
        }
        return promoted;
    }

    private static void notifyUnlocked(ServerPlayer player, Identifier nodeId) {
        // An aqua name inside gray text marks an unlock, while the hint message uses gold inside
        // dark gray.
        Component nodeName = Component.translatable(ResearchNode.nameKey(nodeId)).withStyle(ChatFormatting.AQUA);
        player.sendSystemMessage(Component.translatable("sylenix.research.unlocked", nodeName)
                .withStyle(ChatFormatting.GRAY));
    }

    private static void notifyHinted(ServerPlayer player, Identifier nodeId) {
        Component nodeName = Component.translatable(ResearchNode.nameKey(nodeId)).withStyle(ChatFormatting.GOLD);
        player.sendSystemMessage(Component.translatable("sylenix.research.hinted", nodeName)
                .withStyle(ChatFormatting.DARK_GRAY));
    }

}
