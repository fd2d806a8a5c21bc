/*
 * Declares a plain, unpowered rail whose shape comes from the standard RAIL_SHAPE property, so all
 * ten rail shapes, corners included, can be chosen when it connects. Its state also carries
 * WATERLOGGED, and both properties start at NORTH_SOUTH and dry.
 */
package com.sylenix.tier.t2_transport.rail;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * Plain iron rail: every rail shape, including corners, and no power. Locomotives run 20 %
 * faster on it ({@code SteamLocomotiveEntity}).
 */
public class IronRailBlock extends BaseRailBlock {

    public static final MapCodec<IronRailBlock> CODEC = simpleCodec(IronRailBlock::new);
    public static final EnumProperty<RailShape> SHAPE = BlockStateProperties.RAIL_SHAPE;

    public IronRailBlock(BlockBehaviour.Properties properties) {
        // Passing false marks the rail as not straight-only, which lets BaseRailBlock pick corner
        // shapes when linking neighbours.
        super(false, properties);
        registerDefaultState(stateDefinition.any()
                .setValue(SHAPE, RailShape.NORTH_SOUTH)
                .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends IronRailBlock> codec() {
        return CODEC;
    }

    @Override
    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Each property set in the default state must be declared here, or setValue in the
        // constructor throws.
        builder.add(SHAPE, BlockStateProperties.WATERLOGGED);
    }
}
