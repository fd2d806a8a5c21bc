package com.sylenix.tier.t2_steam.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Footpath / gravel path: a block one pixel lower than a full block, like a dirt path. The walking
 * speed bonus comes from the speed factor in its properties.
 */
public class PathBlock extends Block {

    public static final MapCodec<PathBlock> CODEC = simpleCodec(PathBlock::new);

    /** 15 of 16 pixels tall. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 15, 16);

    public PathBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends PathBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
