package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Industrial Concrete — a plain structural block with no behaviour of
 * its own.
 */
public class IndustrialConcreteBlock extends Block {

    /**
     * All behaviour comes from the given properties. Nothing is overridden.
     */
    public IndustrialConcreteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
