package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * BE for {@link OilSeepBlock}.
 *
 * <p>Tracks remaining finite crude mB. Initialised on first use to
 * a random value in [{@value MIN_INITIAL_MB}, {@value MAX_INITIAL_MB}] mB.
 */
public class OilSeepBlockEntity extends BlockEntity {

    /** Lower bound for the random initial mB reservoir. */
    public static final int MIN_INITIAL_MB = 4000;

    /** Upper bound for the random initial mB reservoir. */
    public static final int MAX_INITIAL_MB = 16000;

    /** Remaining reservoir in mB. -1 means "uninitialised — pick on first use". */
    private int remainingMb = -1;

    public OilSeepBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.OIL_SEEP_BE.get(), pos, state);
    }

    /**
     * Returns the remaining mB, randomising the value on first call
     * once a level is available.
     */
    public int getRemainingMb() {
        // A negative value means no reservoir has been rolled yet. With no level it stays
        // unrolled, so callers see 0 and isDepleted is true until a level is set.
        if (remainingMb < 0 && level != null) {
            RandomSource rng = level.getRandom();
            // nextInt takes an exclusive bound, so the +1 makes both ends reachable:
            // nextInt(12001) gives 0..12000, which becomes 4000..16000 mB.
            remainingMb = MIN_INITIAL_MB
                + rng.nextInt(MAX_INITIAL_MB - MIN_INITIAL_MB + 1);
            setChanged();
        }
        // Clamps so the -1 marker is never returned.
        return Math.max(0, remainingMb);
    }

    /**
     * Sets the reservoir to a specific value, clamped to [0, {@value MAX_INITIAL_MB}].
     */
    public void initRemainingMb(int mb) {
        this.remainingMb = Math.max(0, Math.min(MAX_INITIAL_MB, mb));
        setChanged();
    }

    /**
     * Decrement the remaining crude, returning the actual amount consumed.
     *
     * <p>If the request exceeds remaining, returns whatever was left and
     * sets remaining to 0.
     */
    public int decrement(int amount) {
        int available = getRemainingMb();
        // A negative request counts as 0. For example, 500 mB left and 800 asked gives 500
        // consumed and 0 left.
        int consumed = Math.min(available, Math.max(0, amount));
        this.remainingMb = available - consumed;
        if (consumed > 0) setChanged();
        return consumed;
    }

    public boolean isDepleted() {
        return getRemainingMb() <= 0;
    }

    /** Convert the source block to {@link DepletedSeepBlock} in place. */
    public void markDepleted(BlockState currentState) {
        if (level == null) return;
        level.setBlockAndUpdate(worldPosition, Tier2Steam.DEPLETED_SEEP.get().defaultBlockState());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing tag restores the unrolled marker, so a fresh amount is rolled on next use.
        this.remainingMb = in.getIntOr("remaining_mb", -1);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("remaining_mb", remainingMb);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive remaining_mb through this tag.
        return saveCustomOnly(registries);
    }
}
