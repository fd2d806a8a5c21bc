// Stand-in for the host's net.minecraft.world.level.block.FallingBlock, written from this project's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that falls when nothing holds it up. The stand-in drops it straight down at its
 * scheduled tick (no falling entity): it moves to the lowest free position below.
 */
public abstract class FallingBlock extends Block {
    protected FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FallingBlock> codec() {
        return null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, getDelayAfterPlace());
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!isFree(level.getBlockState(pos.below())) || pos.getY() <= level.getMinY()) {
            return;
        }
        BlockPos target = pos;
        while (target.getY() > level.getMinY() && isFree(level.getBlockState(target.below()))) {
            target = target.below();
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        level.setBlock(target, state, UPDATE_ALL);
    }

    protected int getDelayAfterPlace() {
        return 2;
    }

    /** Air, liquids and replaceable blocks let a falling block through. */
    public static boolean isFree(BlockState state) {
        return state.isAir() || state.liquid() || state.canBeReplaced();
    }

    /** The colour of the dust it sheds; plain default grey. */
    public int getDustColor(BlockState state, BlockGetter level, BlockPos pos) {
        return 0xFF808080;
    }
}
