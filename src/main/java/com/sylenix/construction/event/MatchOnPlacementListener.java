package com.sylenix.construction.event;

import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.blueprint.BlueprintRef;
import com.sylenix.construction.ghost.GhostProjection;
import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.notepad.NotepadItem;
import com.sylenix.notepad.entry.MultiblockBlueprintEntry;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-authoritative placement matching for active ghost projections.
 *
 * <p>Observes block placements after they have landed in the world. We then look up every
 * active projection near the placed pos (see {@link #MATCH_RADIUS}) that belongs to the placing
 * player. If the placed state matches the projection's expected entry at the relative offset,
 * we mark the cell dispelled server-side and send a dispel packet to the client.</p>
 *
 * <p>A successful match also:
 * <ul>
 *   <li>ticks matching blueprint entries on notepads in the player's hands</li>
 *   <li>hooks {@code matchBlueprintBlockBuiltViaProjector} via the QuestEventDispatcher
 *       (see {@link #fireBlueprintQuestHooks}).</li>
 *   <li>sends a completion message when the last cell is dispelled</li>
 * </ul></p>
 */
public final class MatchOnPlacementListener {

    /** Search radius passed to the registry when looking for projections near a placed block. */
    private static final int MATCH_RADIUS = 32;

    private MatchOnPlacementListener() {
    }

    public static void register() {
        PlatformEvents.onBlockPlaced(MatchOnPlacementListener::onBlockPlaced);
    }

    private static void onBlockPlaced(PlatformEvents.BlockPlaceInfo info) {
        ServerPlayer player = info.player();
        BlockPos      worldPos = info.pos();
        BlockState    placed   = info.state();
        // Placements with no player are ignored, since matching is per owner.
        if (player == null) return;

        // The registry widens the radius by 32, so with MATCH_RADIUS 32 it keeps anchors within 64
        // blocks. Distance is measured to the anchor, not to the placed cell.
        List<GhostProjection> nearby = GhostProjectionRegistry
                .server()
                .activeProjectionsNear(worldPos, MATCH_RADIUS);
        for (GhostProjection proj : nearby) {
            // Only the projection's owner matches their own placements.
            if (!proj.ownerId().equals(player.getUUID())) continue;

            BlockPos relativePos = proj.toBlueprintPos(worldPos);
            BlueprintData.Entry expected = findEntry(proj.blueprint(), relativePos);
            if (expected == null) continue;
            // Each cell is counted once per projection, so breaking and re-placing a block never
            // ticks notepads or quests again.
            if (proj.dispelledPositions().contains(relativePos)) continue;
            // Match by full blockstate equality.
            if (!expected.state().equals(placed)) continue;

            // This must happen before the isComplete check below, so the last matching block
            // completes the projection.
            proj.markDispelled(relativePos);
            ConstructionNetworking.sendDispelCell(player, proj.id(), relativePos);

            // Tick any blueprint-kind notepad entry whose ref points at this
            // projection's blueprint. Server-authoritative only.
            tickNotepadProgress(player, proj.blueprint());

            // Quest objective matchers for blueprint blocks built via the projector.
            fireBlueprintQuestHooks(player, worldPos, placed);

            if (proj.isComplete()) {
                player.sendSystemMessage(Component.translatable("sylenix.ghost.projection_complete",
                        Component.literal(proj.label().toString())));
            }
            // A placement counts toward at most one projection. The first match in the registry's
            // iteration order wins, even if projections overlap.
            return;
        }
    }

    /**
     * Walks every notepad stack in the player's hands and increments any
     * {@link MultiblockBlueprintEntry} whose {@link BlueprintRef} matches the projection's
     * blueprint, up to that entry's {@code target} (or the blueprint's block count if unset).
     *
     * <p>Hash match strategy: prefer the cheap path (compare {@link BlueprintData#contentHash()}
     * to a {@link BlueprintRef.NoteHash} ref); otherwise resolve the ref via
     * {@code BlueprintRef#resolve} and compare the resolved blueprint's hash.</p>
     */
    private static void tickNotepadProgress(ServerPlayer player, BlueprintData projBlueprint) {
        int projHash = projBlueprint.contentHash();
        int projTotal = projBlueprint.blocks().size();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (!(stack.getItem() instanceof NotepadItem)) continue;
            var entries = NotepadItem.getEntries(stack);
            if (entries.isEmpty()) continue;
            // Entries are rebuilt in their original order, and unmatched entries are carried over
            // unchanged.
            List<com.sylenix.notepad.entry.NotepadEntry> updated = new ArrayList<>(entries.size());
            boolean changed = false;
            for (var e : entries) {
                if (!(e instanceof MultiblockBlueprintEntry mb)) {
                    updated.add(e);
                    continue;
                }
                if (!entryMatchesBlueprint(mb.ref(), player, projHash)) {
                    updated.add(e);
                    continue;
                }
                // A target of zero or less falls back to the blueprint's block count. For example,
                // target 0 with 20 blocks becomes 20, and the rewritten entry stores 20.
                int target = mb.target() > 0 ? mb.target() : projTotal;
                // Progress never exceeds target: progress 20 of 20 stays at 20.
                int progress = Math.min(target, mb.progress() + 1);
                // Nothing changed, because progress is capped and the target was already stored,
                // so the original entry is kept as is.
                if (progress == mb.progress() && target == mb.target()) {
                    updated.add(e);
                    continue;
                }
                updated.add(new MultiblockBlueprintEntry(mb.ref(), progress, target));
                changed = true;
            }
            // The stack is written only when at least one entry changed.
            if (changed) NotepadItem.setEntries(stack, updated);
        }
    }

    private static boolean entryMatchesBlueprint(BlueprintRef ref, ServerPlayer player, int projHash) {
        // A NoteHash ref is compared directly, with no resolve call.
        if (ref instanceof BlueprintRef.NoteHash nh) {
            return nh.contentHash() == projHash;
        }
        Optional<BlueprintData> resolved = ref.resolve(player);
        return resolved.isPresent() && resolved.get().contentHash() == projHash;
    }

    private static void fireBlueprintQuestHooks(ServerPlayer player, BlockPos worldPos, BlockState placed) {
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            List<Objective> objs = holder.objectives();
            // This loop is index-based because incrementObjective addresses objectives by
            // position.
            for (int i = 0; i < objs.size(); i++) {
                int delta = objs.get(i).matchBlueprintBlockBuiltViaProjector(worldPos, placed, player);
                if (delta > 0) {
                    holder.incrementObjective(i, delta);
                }
            }
        });
        // This fires once per matched placement, whether or not any objective advanced.
        HiddenQuestListenerHub.onMilestone(player, MilestoneId.BLUEPRINT_BLOCKS_BUILT_TOTAL, 1L);
    }

    /**
     * This is a linear scan, where the first entry at the offset wins. It returns null when the
     * blueprint has no block there.
     */
    private static BlueprintData.Entry findEntry(BlueprintData blueprint, BlockPos relativePos) {
        for (BlueprintData.Entry e : blueprint.blocks()) {
            if (e.pos().equals(relativePos)) return e;
        }
        return null;
    }
}
