package com.sylenix.energy.bridge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Power Adapter block. Its {@link PowerAdapterBlockEntity} holds the IV energy store that
 * {@link SylenixEnergyBridge} exposes as capabilities; the block itself only makes that entity.
 */
public class PowerAdapterBlock extends Block implements EntityBlock {

    public static final MapCodec<PowerAdapterBlock> CODEC = simpleCodec(PowerAdapterBlock::new);

    public PowerAdapterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<PowerAdapterBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PowerAdapterBlockEntity(pos, state);
    }
}
