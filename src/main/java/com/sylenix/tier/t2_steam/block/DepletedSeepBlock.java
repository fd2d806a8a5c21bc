package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The depleted-seep block. A plain block with no behaviour of its own.
 */
public class DepletedSeepBlock extends Block {

    /**
     * Has no block entity or ticker; everything comes from the properties.
     */
    public DepletedSeepBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
