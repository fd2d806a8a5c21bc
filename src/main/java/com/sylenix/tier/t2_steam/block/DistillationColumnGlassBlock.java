package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * DistillationColumnGlassBlock — glass block for the Distillation Column
 * shell. No behaviour beyond a plain block.
 */
public class DistillationColumnGlassBlock extends Block {

    /**
     * Has no block entity or ticker; behaviour comes only from its properties.
     */
    public DistillationColumnGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
