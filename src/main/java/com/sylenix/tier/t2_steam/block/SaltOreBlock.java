package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Tier 2 salt deposit. A plain block with no extra behaviour.
 */
public class SaltOreBlock extends Block {

    /**
     * All behaviour comes from the properties passed in.
     */
    public SaltOreBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
