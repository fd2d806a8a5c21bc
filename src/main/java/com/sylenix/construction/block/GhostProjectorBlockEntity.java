package com.sylenix.construction.block;

import com.sylenix.construction.ghost.GhostProjectionRegistry;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * BE powering the Ghost Projector block. Owns:
 *
 * <ul>
 *   <li>The active projection's UUID, persisted across saves and
 *       unregistered when the block is removed.</li>
 *   <li>The current anchor-offset, clamped to ±{@link #OFFSET_LIMIT}.</li>
 *   <li>A read-only {@link ContainerData} view of both for the menu.</li>
 * </ul>
 */
public class GhostProjectorBlockEntity extends BlockEntity {

    /** Indices into the 4-slot {@link ContainerData} that the UI reads. */
    public static final int IDX_HAS_PROJECTION = 0;   // 0 = no, 1 = yes
    /**
     * These indices must match the order the menu reads the data in. DATA_SIZE is the slot count.
     */
    public static final int IDX_ANCHOR_X       = 1;
    public static final int IDX_ANCHOR_Y       = 2;
    public static final int IDX_ANCHOR_Z       = 3;
    public static final int DATA_SIZE          = 4;

    /** Offset range for the anchor offset on each axis. */
    public static final int OFFSET_LIMIT = 32;

    /** UUID of the active projection, if any. */
    @Nullable
    private UUID activeProjectionId = null;

    /**
     * Current anchor-offset from the projector block to the blueprint
     * origin.
     */
    private BlockPos anchorOffset = BlockPos.ZERO;

    /** Live {@link ContainerData} view for the open menu. */
    private final ContainerData liveData = new ContainerData() {
        @Override public int get(int idx) {
            return switch (idx) {
                // ContainerData carries only ints, so presence is sent as 1 or 0.
                case IDX_HAS_PROJECTION -> activeProjectionId != null ? 1 : 0;
                case IDX_ANCHOR_X       -> anchorOffset.getX();
                case IDX_ANCHOR_Y       -> anchorOffset.getY();
                case IDX_ANCHOR_Z       -> anchorOffset.getZ();
                // Unknown indices read as 0 instead of throwing.
                default -> 0;
            };
        }
        // Writes through this view are ignored. The offset changes only through setAnchorOffset.
        @Override public void set(int idx, int value) { /* read-only from block's side */ }
        @Override public int getCount() { return DATA_SIZE; }
    };

    public GhostProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.GHOST_PROJECTOR_BE.get(), pos, state);
    }

    /** Access for the menu + BE code. */
    public ContainerData dataAccess() { return liveData; }

    @Nullable public UUID activeProjectionId() { return activeProjectionId; }
    public boolean isProjecting() { return activeProjectionId != null; }
    public BlockPos anchorOffset() { return anchorOffset; }

    // ---- Mutation ----

    /**
     * Update the anchor offset + persist. Clamps to ±{@link #OFFSET_LIMIT}
     * so a malformed packet or UI bug can't push the projection far away.
     */
    public void setAnchorOffset(BlockPos offset) {
        this.anchorOffset = clampOffset(offset);
        this.setChanged();
    }

    /** Set the projection UUID and update the block's PROJECTING state. */
    public void setProjection(@Nullable UUID id) {
        // Passing null clears the projection and sets PROJECTING to false.
        this.activeProjectionId = id;
        this.setChanged();
        syncProjectingStateToBlock();
    }

    /** Flip the block's PROJECTING blockstate to match BE state. */
    private void syncProjectingStateToBlock() {
        // Only the server changes the blockstate; clients get it from the block update.
        if (level == null || level.isClientSide()) return;
        BlockState state = this.getBlockState();
        boolean shouldProject = activeProjectionId != null;
        // setBlock runs only when the value differs, which avoids pointless block updates. Flag 3
        // notifies neighbours and sends the change to clients.
        if (state.getValue(GhostProjectorBlock.PROJECTING) != shouldProject) {
            level.setBlock(worldPosition,
                    state.setValue(GhostProjectorBlock.PROJECTING, shouldProject),
                    3);
        }
    }

    private static BlockPos clampOffset(BlockPos offset) {
        // Each axis is clamped to -32..32 inclusive, so (40, -50, 5) becomes (32, -32, 5).
        return new BlockPos(
                Mth.clamp(offset.getX(), -OFFSET_LIMIT, OFFSET_LIMIT),
                Mth.clamp(offset.getY(), -OFFSET_LIMIT, OFFSET_LIMIT),
                Mth.clamp(offset.getZ(), -OFFSET_LIMIT, OFFSET_LIMIT));
    }

    // ---- Lifecycle ----

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // When the projector block is broken, unregister its projection
        // on the server so the ghost doesn't linger.
        if (level instanceof ServerLevel sl
                && activeProjectionId != null) {
            // The projection is unregistered before the id is cleared. This must happen before
            // super, while the id is still known.
            GhostProjectionRegistry.server()
                    .unregisterFromServer(activeProjectionId, sl.getServer());
            activeProjectionId = null;
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Nothing is written when there is no projection; on load, an absent key reads back as
        // null.
        if (activeProjectionId != null) {
            out.store("projection_id", UUIDUtil.CODEC, activeProjectionId);
        }
        // A zero offset is not written; on load, an absent key reads back as BlockPos.ZERO.
        if (!anchorOffset.equals(BlockPos.ZERO)) {
            out.store("anchor_offset", BlockPos.CODEC, anchorOffset);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        this.activeProjectionId = in.read("projection_id", UUIDUtil.CODEC).orElse(null);
        // The offset is clamped on load as well, so a stored value outside the range comes back
        // within ±32.
        this.anchorOffset = clampOffset(in.read("anchor_offset", BlockPos.CODEC).orElse(BlockPos.ZERO));
    }
}
