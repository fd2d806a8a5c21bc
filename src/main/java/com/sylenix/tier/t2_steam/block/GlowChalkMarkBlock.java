package com.sylenix.tier.t2_steam.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * {@link FaceAttachedChalkMarkBlock} with a light‑emitting
 * {@link GlowState} that drains over time without sunlight / artificial
 * light and re‑charges in the presence of sufficient ambient light.
 *
 * <p><b>Drain rule:</b> every 6000 game ticks of "no recharge" the block
 * decrements one state rung. When the BlockEntity reloads with stale
 * state, it catches up from the elapsed tick count (at most two rungs)
 * rather than waiting for one tick per state.
 *
 * <p><b>Re-charge rule:</b> if ambient light at the block's position
 * (sky light OR block light, max of both) is ≥ 8, snap the block back
 * to {@link GlowState#CHARGED} and reset the timer.
 */
public class GlowChalkMarkBlock extends FaceAttachedChalkMarkBlock implements EntityBlock {

    /**
     * Stored as glow_state in saved block states, so adding or renaming values changes the state
     * set every placed block is saved against.
     */
    public static final EnumProperty<GlowState> GLOW_STATE
            = EnumProperty.create("glow_state", GlowState.class);

    /**
     * Game ticks between drain steps when no recharge source is in
     * range. 6000 ticks = 5 minutes per state — a fully-charged block
     * takes 10 minutes underground to fully darken. Tunable.
     */
    public static final int FADE_INTERVAL_TICKS = 6000;

    /**
     * Brightness threshold for "in daylight / lit" — re-charges to
     * {@link GlowState#CHARGED} if max(sky, block) light ≥ this.
     */
    public static final int LIGHT_RECHARGE_THRESHOLD = 8;

    /**
     * Built from Properties alone, so state defaults come only from the constructor.
     */
    public static final MapCodec<GlowChalkMarkBlock> CODEC = simpleCodec(GlowChalkMarkBlock::new);

    public GlowChalkMarkBlock(BlockBehaviour.Properties properties) {
        // Random ticks are the only way back from DARK, since no scheduled tick remains once it is
        // reached.
        super(properties
                .lightLevel(GlowChalkMarkBlock::lightLevel)
                .randomTicks());
        // Defaults: FACE=WALL / FACING=NORTH, with GLOW_STATE=CHARGED.
        this.registerDefaultState(
                this.stateDefinition.any()
                        .setValue(FACE, AttachFace.WALL)
                        .setValue(FACING, Direction.NORTH)
                        .setValue(GLOW_STATE, GlowState.CHARGED));
    }

    private static int lightLevel(BlockState state) {
        return switch (state.getValue(GLOW_STATE)) {
            // 6 is below LIGHT_RECHARGE_THRESHOLD, so the block's own glow never keeps itself
            // charged.
            case CHARGED -> 6;
            case DIM     -> 2;
            case DARK    -> 0;
        };
    }

    @Override
    protected MapCodec<? extends GlowChalkMarkBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder); // FACE + FACING from parent
        builder.add(GLOW_STATE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlowChalkMarkBlockEntity(pos, state);
    }

    // ------------------------------------------------------------------
    // Tick logic
    // ------------------------------------------------------------------

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A change between states of this same block also runs onPlace; returning here stops glow
        // changes from resetting the timer or queuing extra ticks.
        if (level.isClientSide() || oldState.is(this)) return;
        // Only a CHARGED placement starts the drain timer.
        if (state.getValue(GLOW_STATE) == GlowState.CHARGED && level instanceof ServerLevel sl) {
            sl.scheduleTick(pos, this, FADE_INTERVAL_TICKS);
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof GlowChalkMarkBlockEntity glowBe) {
                glowBe.setLastTransitionTick(level.getGameTime());
            }
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        // The scheduled "fade" tick fired. Before stepping the state
        // down, re-check ambient light — if we're now in sunlight or
        // near a torch we re-charge instead.
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof GlowChalkMarkBlockEntity glowBe)) return;
        long elapsed = level.getGameTime() - glowBe.getLastTransitionTick();
        // A tick queued before the latest transition fires early. Example: transition at 10000 and
        // tick at 13000 give elapsed 3000, so it is re-queued 3000 ticks out.
        if (elapsed < FADE_INTERVAL_TICKS) {
            // Scheduled tick fired before a full interval passed — reschedule
            // for the real remaining time.
            level.scheduleTick(pos, this, (int) (FADE_INTERVAL_TICKS - elapsed));
            return;
        }

        // Sky light here is the stored value, not scaled for time of day, so open sky recharges at
        // night as well.
        int ambient = Math.max(
                level.getBrightness(LightLayer.SKY, pos),
                level.getBrightness(LightLayer.BLOCK, pos));
        GlowState current = state.getValue(GLOW_STATE);
        if (ambient >= LIGHT_RECHARGE_THRESHOLD) {
            if (current != GlowState.CHARGED) {
                setStateAndPersist(level, pos, state, GlowState.CHARGED);
            }
            // Rescheduled even when already CHARGED so the light check repeats every interval
            // while lit.
            level.scheduleTick(pos, this, FADE_INTERVAL_TICKS);
            return;
        }
        GlowState next = switch (current) {
            case CHARGED -> GlowState.DIM;
            case DIM -> GlowState.DARK;
            case DARK -> null;
        };
        if (next != null) {
            setStateAndPersist(level, pos, state, next);
            // Re-schedule the next stage. (DARK is terminal — no more ticks.)
            if (next != GlowState.DARK) {
                level.scheduleTick(pos, this, FADE_INTERVAL_TICKS);
            }
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        // Random ticks are used only as a fast-path "currently lit,
        // snap back to charged" hook. The scheduled tick handles the
        // slow drain.
        int ambient = Math.max(
                level.getBrightness(LightLayer.SKY, pos),
                level.getBrightness(LightLayer.BLOCK, pos));
        // Writes only when a change is needed. A tick still pending from before this reset fires
        // early and is realigned by the elapsed check in tick().
        if (ambient >= LIGHT_RECHARGE_THRESHOLD && state.getValue(GLOW_STATE) != GlowState.CHARGED) {
            setStateAndPersist(level, pos, state, GlowState.CHARGED);
            level.scheduleTick(pos, this, FADE_INTERVAL_TICKS);
        }
    }

    private void setStateAndPersist(Level level, BlockPos pos, BlockState state, GlowState next) {
        BlockState newState = state.setValue(GLOW_STATE, next);
        // Flag 3 notifies neighbours and sends the change to clients, so they see the new state
        // and light level.
        level.setBlock(pos, newState, 3);
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof GlowChalkMarkBlockEntity glowBe) {
            // Stamped after setBlock so both tick() and the block entity's reload catch-up measure
            // from this transition.
            glowBe.setLastTransitionTick(level.getGameTime());
        }
    }
}
