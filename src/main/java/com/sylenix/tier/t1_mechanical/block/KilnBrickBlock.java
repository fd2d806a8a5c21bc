package com.sylenix.tier.t1_mechanical.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Kiln brick — a plain block with no block entity and no behaviour of
 * its own.
 */
public class KilnBrickBlock extends Block {

    public static final MapCodec<KilnBrickBlock> CODEC =
        simpleCodec(KilnBrickBlock::new);

    public KilnBrickBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<KilnBrickBlock> codec() {
        return CODEC;
    }
}
