package com.sylenix.tier.t2_steam.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * {@link ChalkMarkBlock} — the canonical chalk mark variant. The base class
 * ({@link FaceAttachedChalkMarkBlock}) carries the shape / placement logic.
 */
public class ChalkMarkBlock extends FaceAttachedChalkMarkBlock {

    /**
     * Built from the block properties alone, and codec() returns it for this block type.
     */
    public static final MapCodec<ChalkMarkBlock> CODEC =
            simpleCodec(ChalkMarkBlock::new);

    public ChalkMarkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ChalkMarkBlock> codec() {
        return CODEC;
    }
}
