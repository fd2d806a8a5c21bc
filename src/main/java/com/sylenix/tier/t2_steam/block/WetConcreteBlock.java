package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Wet concrete: a falling, sand-like block that cures into
 * {@link Tier2Steam#INDUSTRIAL_CONCRETE} via random-tick progression.
 *
 * <h3>Curing mechanic</h3>
 * Each random tick advances {@link #CURE_PROGRESS} by one stage; a random
 * tick at the final stage replaces the block with industrial concrete.
 *
 * <h3>Falling physics</h3>
 * Extends vanilla {@link FallingBlock} so wet concrete placed in mid-air
 * drops like sand. {@link #DUST_COLOR} tints its falling-block particles.
 */
public class WetConcreteBlock extends FallingBlock {

    public static final MapCodec<WetConcreteBlock> CODEC = simpleCodec(WetConcreteBlock::new);

    /** 0..3 inclusive — curing progresses one stage per random-tick. */
    public static final IntegerProperty CURE_PROGRESS = IntegerProperty.create("cure_progress", 0, 3);

    /** Falling-block particle tint, AARRGGBB. */
    private static final int DUST_COLOR = 0xFF8F8F8F;

    public WetConcreteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New placements start fully wet at stage 0.
        this.registerDefaultState(this.stateDefinition.any().setValue(CURE_PROGRESS, 0));
    }

    @Override
    protected MapCodec<? extends FallingBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calls super first so any properties the falling-block parent registers are kept
        // alongside CURE_PROGRESS.
        super.createBlockStateDefinition(builder);
        builder.add(CURE_PROGRESS);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int progress = state.getValue(CURE_PROGRESS);
        // 3 is the property's upper bound, and setting 4 would be rejected, so stage 3 converts
        // instead. From a fresh block that takes four random ticks: 0→1→2→3→concrete.
        if (progress < 3) {
            // Flag 2 sends the stage change to clients without a neighbour update, so the
            // intermediate stages don't disturb adjacent blocks.
            level.setBlock(pos, state.setValue(CURE_PROGRESS, progress + 1), 2);
        } else {
            // The final swap uses full update flags so neighbours react to the new block.
            level.setBlockAndUpdate(pos, Tier2Steam.INDUSTRIAL_CONCRETE.get().defaultBlockState());
        }
    }

    @Override
    public int getDustColor(BlockState state, BlockGetter level, BlockPos pos) {
        return DUST_COLOR;
    }
}
