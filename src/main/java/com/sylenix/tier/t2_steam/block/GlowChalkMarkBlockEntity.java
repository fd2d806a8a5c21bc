package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Persists the game-tick of the most recent {@link GlowState}
 * transition so the state can be re-derived after chunk reload — the
 * elapsed ticks are computed on load and the state fast-forwarded if
 * needed.
 */
public class GlowChalkMarkBlockEntity extends BlockEntity {

    /** Game-time of the last state transition (or 0 if unknown). */
    private long lastTransitionTick = 0L;

    public GlowChalkMarkBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.GLOW_CHALK_MARK_BE.get(), pos, state);
    }

    public long getLastTransitionTick() {
        return lastTransitionTick;
    }

    public void setLastTransitionTick(long tick) {
        this.lastTransitionTick = tick;
        // Marks the block entity dirty so the new timestamp gets saved.
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // 0 is omitted and loading defaults to 0, so "unknown" round-trips.
        if (lastTransitionTick != 0L) {
            out.putLong("lastTransitionTick", lastTransitionTick);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        this.lastTransitionTick = in.getLongOr("lastTransitionTick", 0L);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Nothing to catch up on when less than one fade interval has
        // passed since the last transition.
        if (level == null || level.isClientSide()) return;
        // With an unknown timestamp of 0 this is the whole world age, so it usually exceeds one
        // interval.
        long elapsed = level.getGameTime() - lastTransitionTick;
        // Example: 15000 elapsed ticks give 15000 / 6000 = 2 rungs, CHARGED to DARK; anything
        // longer still caps at two, the whole ladder.
        if (elapsed < GlowChalkMarkBlock.FADE_INTERVAL_TICKS) return;

        // Re-derive the correct state from elapsed time + current
        // ambient light. Apply at most 2 ladder steps.
        int statesToAdvance = (int) Math.min(2L, elapsed / GlowChalkMarkBlock.FADE_INTERVAL_TICKS);
        BlockState state = getBlockState();
        int ambient = Math.max(
                level.getBrightness(LightLayer.SKY, getBlockPos()),
                level.getBrightness(LightLayer.BLOCK, getBlockPos()));
        GlowState current = state.getValue(GlowChalkMarkBlock.GLOW_STATE);
        GlowState next;
        if (ambient >= GlowChalkMarkBlock.LIGHT_RECHARGE_THRESHOLD) {
            next = GlowState.CHARGED;
        } else {
            next = GlowState.advanceN(current, statesToAdvance);
        }
        // An unchanged state keeps its old timestamp, so the next scheduled tick still counts from
        // the previous transition.
        if (next != current) {
            BlockState newState = state.setValue(GlowChalkMarkBlock.GLOW_STATE, next);
            level.setBlock(getBlockPos(), newState, 3);
            setLastTransitionTick(level.getGameTime());
        }
        // A full interval is queued regardless of leftover partial time; DARK gets none, matching
        // tick().
        if (next != GlowState.DARK && level instanceof ServerLevel sl) {
            sl.scheduleTick(getBlockPos(), state.getBlock(), GlowChalkMarkBlock.FADE_INTERVAL_TICKS);
        }
    }
}
