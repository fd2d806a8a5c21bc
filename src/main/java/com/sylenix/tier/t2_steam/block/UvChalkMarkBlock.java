/*
 * A face-attached chalk mark block that also owns a block entity, created fresh for each placed
 * mark, and drawn from its block model.
 */
package com.sylenix.tier.t2_steam.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class UvChalkMarkBlock extends FaceAttachedChalkMarkBlock implements EntityBlock {

    /**
     * The codec rebuilds the block from its properties alone, matching the single constructor.
     */
    public static final MapCodec<UvChalkMarkBlock> CODEC = simpleCodec(UvChalkMarkBlock::new);

    public UvChalkMarkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends UvChalkMarkBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UvChalkMarkBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }
}
