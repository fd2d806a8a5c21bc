package com.sylenix.construction.ghost;

import com.sylenix.construction.blueprint.BlueprintData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Active ghost projection — a {@link BlueprintData} bound to a world anchor, owned by a player.
 *
 * <p>Identified by a runtime UUID rather than blueprint content-hash because the same blueprint
 * may be projected multiple times in different places.</p>
 */
public final class GhostProjection {

    private final UUID id;
    private final BlueprintData blueprint;
    /** World-coordinate anchor — corresponds to {@link BlueprintData#origin()} during overlay. */
    private final BlockPos anchor;
    private final UUID ownerId;
    /** Cosmetic label, e.g. shown in the completion message. */
    private final Identifier label;
    /** Blueprint-relative positions that have been built and matched. */
    private final Set<BlockPos> dispelledPositions;

    public GhostProjection(UUID id,
                           BlueprintData blueprint,
                           BlockPos anchor,
                           UUID ownerId,
                           Identifier label) {
        // Every field is non-null from construction on, so accessors never return null.
        this.id         = Objects.requireNonNull(id);
        this.blueprint  = Objects.requireNonNull(blueprint);
        this.anchor     = Objects.requireNonNull(anchor);
        this.ownerId    = Objects.requireNonNull(ownerId);
        this.label      = Objects.requireNonNull(label);
        this.dispelledPositions = new HashSet<>();
    }

    public UUID id()              { return id; }
    public BlueprintData blueprint() { return blueprint; }
    public BlockPos anchor()      { return anchor; }
    public UUID ownerId()         { return ownerId; }
    public Identifier label()     { return label; }
    /**
     * This is a read-only view of the live set, so later dispels show through it.
     */
    public Set<BlockPos> dispelledPositions() { return Collections.unmodifiableSet(dispelledPositions); }

    /** Mark a blueprint-relative position as dispelled (server-authoritative). */
    public void markDispelled(BlockPos relativePos) {
        // A mutable pos is stored as an immutable copy so its hash can't change inside the set.
        // Re-marking a cell is a no-op and does not advance completion.
        dispelledPositions.add(relativePos.immutable());
    }

    /** True iff at least as many cells are dispelled as {@link #blueprint} has blocks. */
    public boolean isComplete() {
        return dispelledPositions.size() >= blueprint.blocks().size();
    }

    /** Translate a blueprint-relative position to its world coordinate. */
    public BlockPos toWorldPos(BlockPos relativeBlueprintPos) {
        return anchor.offset(
                relativeBlueprintPos.getX() - blueprint.origin().getX(),
                relativeBlueprintPos.getY() - blueprint.origin().getY(),
                relativeBlueprintPos.getZ() - blueprint.origin().getZ());
    }

    /** Translate a world position back to a blueprint-relative offset (used during matching). */
    public BlockPos toBlueprintPos(BlockPos worldPos) {
        // This is the inverse of toWorldPos. For example, with anchor (100,64,200) and origin
        // (1,0,0), world (102,65,200) maps to (3,1,0), and toWorldPos(3,1,0) gives (102,65,200)
        // again.
        return new BlockPos(
                worldPos.getX() - anchor.getX() + blueprint.origin().getX(),
                worldPos.getY() - anchor.getY() + blueprint.origin().getY(),
                worldPos.getZ() - anchor.getZ() + blueprint.origin().getZ());
    }
}
