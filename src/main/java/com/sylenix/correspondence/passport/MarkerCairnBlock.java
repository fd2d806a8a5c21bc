package com.sylenix.correspondence.passport;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Marker Cairn: a decorative stack of stones that surveyors leave to mark a spot.
 */
public class MarkerCairnBlock extends Block {
    public static final MapCodec<MarkerCairnBlock> CODEC = simpleCodec(MarkerCairnBlock::new);

    /** A squat pile narrower than a full block. */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 12, 13);

    public MarkerCairnBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }
}
