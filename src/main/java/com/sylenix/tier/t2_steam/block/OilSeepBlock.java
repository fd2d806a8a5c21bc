package com.sylenix.tier.t2_steam.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Oil seep: an unbreakable block holding a finite reservoir of crude oil in its
 * {@link OilSeepBlockEntity}. A surface pumpjack standing on it draws the crude; once empty it
 * turns into a {@link DepletedSeepBlock}.
 */
public class OilSeepBlock extends Block implements EntityBlock {

    public static final MapCodec<OilSeepBlock> CODEC = simpleCodec(OilSeepBlock::new);

    public OilSeepBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends OilSeepBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OilSeepBlockEntity(pos, state);
    }
}
