package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * DistillationColumnFrameBlock — structural frame block for the
 * Distillation Column. No behaviour beyond a plain solid block.
 */
public class DistillationColumnFrameBlock extends Block {

    /**
     * Has no block entity or ticker; behaviour comes only from the given properties.
     */
    public DistillationColumnFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
