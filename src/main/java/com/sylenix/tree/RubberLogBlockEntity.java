package com.sylenix.tree;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Rubber reservoir of a single log, plus a lifetime install count (so a log
 * is permanently "spent" after 3 treetap installs).
 *
 * <p>The first install seeds the reservoir with {@value #LOG_TOTAL_DRIPS}
 * drips; each {@link #tryDrip()} drains one until the reservoir is empty.
 */
public class RubberLogBlockEntity extends BlockEntity {

    /**
     * The reservoir size for the whole log, shared by all its spiles.
     */
    public static final int LOG_TOTAL_DRIPS = 100;

    /**
     * Drips left in this log's reservoir, capped to {@value #LOG_TOTAL_DRIPS}
     * regardless of how many spiles are active.
     */
    private int dripsRemaining = 0;

    /**
     * Lifetime count of treetap-installs performed on this block. Reaching 3
     * marks the log "spent".
     */
    private int installCount = 0;

    public RubberLogBlockEntity(BlockPos pos, BlockState state) {
        super(SylenixTree.RUBBER_LOG_BE.get(), pos, state);
    }

    public int getDripsRemaining() {
        return dripsRemaining;
    }

    public int getInstallCount() {
        return installCount;
    }

    public boolean isSpent() {
        // This 3 is a lifetime limit, separate from MAX_SPILES. The same value is also the clamp
        // bound in loadAdditional.
        return installCount >= 3;
    }

    /**
     * Credit a treetap-install. Always bumps the lifetime install counter;
     * the first install also fills the reservoir. Gating installs on a
     * {@link #isSpent()} log is the caller's responsibility.
     */
    public void freshSpile() {
        // Only the first install fills the reservoir. Once it drains, later installs never refill
        // it.
        if (installCount == 0) {
            // First install on this log: seed the reservoir. Subsequent
            // installs only increment the lifetime install count.
            dripsRemaining = LOG_TOTAL_DRIPS;
        }
        // No upper bound is enforced here. loadAdditional caps a stored count at 3.
        installCount++;
        setChanged();
    }

    /**
     * Drip roll. Returns {@code true} when a drip was committed,
     * {@code false} when the reservoir is empty.
     */
    public boolean tryDrip() {
        if (dripsRemaining <= 0) {
            return false;
        }
        dripsRemaining--;
        setChanged();
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // "drips_total" is the single-reservoir format; without it, the
        // per-face "drips_*" ints are summed into the reservoir.
        int newFmt = in.getIntOr("drips_total", -1);
        // The -1 default tells a missing key apart from a stored 0. A zero reservoir is never
        // saved, so an empty log loads through the legacy branch and sums absent keys to 0.
        if (newFmt >= 0) {
            this.dripsRemaining = Mth.clamp(newFmt, 0, LOG_TOTAL_DRIPS);
        } else {
            // The per-face values are summed before clamping, so 40+40+40+0 becomes 100.
            int legacy = in.getIntOr("drips_north", 0)
                    + in.getIntOr("drips_south", 0)
                    + in.getIntOr("drips_east", 0)
                    + in.getIntOr("drips_west", 0);
            this.dripsRemaining = Mth.clamp(legacy, 0, LOG_TOTAL_DRIPS);
        }
        this.installCount = Mth.clamp(in.getIntOr("install_count", 0), 0, 3);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Zero values are left out. Missing keys load back as 0, so nothing is lost.
        if (dripsRemaining > 0) out.putInt("drips_total", dripsRemaining);
        if (installCount > 0) out.putInt("install_count", installCount);
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Sends the whole saved state to clients through getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
