// Stand-in for the host's net.minecraft.world.level.block.LeavesBlock, written from this project's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Leaves: {@code distance} (1..7) steps to the nearest {@code #minecraft:logs} block and a
 * {@code persistent} flag (set when a player places them). On a random tick the distance is
 * worked out again from the neighbours; non-persistent leaves at distance 7 drop and vanish.
 */
public class LeavesBlock extends Block {
    public static final int DECAY_DISTANCE = 7;
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 1, DECAY_DISTANCE);
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    protected final float leafParticleChance;

    public LeavesBlock(float leafParticleChance, BlockBehaviour.Properties properties) {
        super(properties);
        this.leafParticleChance = leafParticleChance;
        registerDefaultState(defaultBlockState().setValue(DISTANCE, DECAY_DISTANCE).setValue(PERSISTENT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DISTANCE, PERSISTENT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(PERSISTENT, true)
                .setValue(DISTANCE, distanceAt(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int distance = distanceAt(level, pos);
        if (!state.getValue(PERSISTENT) && distance == DECAY_DISTANCE) {
            dropResources(state, level, pos);
            level.removeBlock(pos, false);
        } else if (distance != state.getValue(DISTANCE)) {
            level.setBlock(pos, state.setValue(DISTANCE, distance), UPDATE_ALL);
        }
    }

    /** 1 next to a log, else one more than the nearest neighbouring leaves, capped at 7. */
    protected static int distanceAt(BlockGetter level, BlockPos pos) {
        int distance = DECAY_DISTANCE;
        for (Direction d : Direction.values()) {
            BlockState n = level.getBlockState(pos.relative(d));
            if (n.is(BlockTags.LOGS)) {
                return 1;
            }
            if (n.getBlock() instanceof LeavesBlock) {
                distance = Math.min(distance, n.getValue(DISTANCE) + 1);
            }
        }
        return distance;
    }
}
