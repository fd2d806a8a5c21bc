/*
 * Defines a rail block whose state holds a base shape that is never a corner, a redstone POWERED
 * flag and a SWITCH_RIGHT side choice. On the server, neighbour updates copy the block's redstone
 * input into POWERED. An empty-handed right-click toggles SWITCH_RIGHT. Both changes write the new
 * state with flag 3, so neighbours are notified and clients receive it.
 */
package com.sylenix.tier.t2_transport.rail;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Iron rail switch: a straight rail that, while powered by redstone, turns into a corner for
 * traversal ({@link IronRailTraversal#readSwitchedShape}). SWITCH_RIGHT picks which side the
 * corner leaves to; a right-click with an empty hand flips it.
 */
public class IronRailSwitchBlock extends BaseRailBlock {

    public static final MapCodec<IronRailSwitchBlock> CODEC = simpleCodec(IronRailSwitchBlock::new);
    /** The base shape: straight or ascending, never a corner. */
    public static final EnumProperty<RailShape> SHAPE = EnumProperty.create("shape", RailShape.class,
            shape -> shape != RailShape.NORTH_EAST && shape != RailShape.NORTH_WEST
                    && shape != RailShape.SOUTH_EAST && shape != RailShape.SOUTH_WEST);
    /**
     * Copies the redstone input into the state, and only neighborChanged writes it on the server.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    /**
     * False in the default state and toggled only by an empty-handed use.
     */
    public static final BooleanProperty SWITCH_RIGHT = BooleanProperty.create("switch_right");

    public IronRailSwitchBlock(BlockBehaviour.Properties properties) {
        // The true flag marks this as a straight rail for BaseRailBlock, so vanilla rail shaping
        // does not bend it into a corner.
        super(true, properties);
        // Every property added in createBlockStateDefinition needs a value here, including the
        // waterlogged flag.
        registerDefaultState(stateDefinition.any()
                .setValue(SHAPE, RailShape.NORTH_SOUTH)
                .setValue(POWERED, false)
                .setValue(SWITCH_RIGHT, false)
                .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends IronRailSwitchBlock> codec() {
        return CODEC;
    }

    @Override
    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // WATERLOGGED is included because BaseRailBlock's own placement and update logic reads it
        // from the state.
        builder.add(SHAPE, POWERED, SWITCH_RIGHT, BlockStateProperties.WATERLOGGED);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        // The base class may remove the rail when its support is gone or reshape it, so the state
        // passed in can be stale.
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level.isClientSide()) return;
        // The state is read again after super, and nothing more is done if the block is no longer
        // this rail.
        BlockState current = level.getBlockState(pos);
        if (!current.is(this)) return;
        // A redstone signal reaching the block from any side counts as powered.
        boolean powered = level.hasNeighborSignal(pos);
        // The state is written only when the flag actually changes, which avoids a redundant
        // setBlock that would notify neighbours again with flag 3.
        if (powered != current.getValue(POWERED)) {
            level.setBlock(pos, current.setValue(POWERED, powered), 3);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only an empty hand throws the switch; a held item (a locomotive, a frame) is used on it.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // Only the server changes the state, and flag 3 notifies neighbours and syncs the
            // toggled side to clients.
            level.setBlock(pos, state.cycle(SWITCH_RIGHT), 3);
        }
        // Both logical sides report success, so the client shows the interaction without waiting
        // for the server.
        return InteractionResult.SUCCESS;
    }
}
