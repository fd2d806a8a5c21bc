package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Plain solid block forming one segment of the grain silo.
 */
public class GrainSiloSegmentBlock extends Block {

    /**
     * Carries no state or block entity; silo state lives in the controller below.
     */
    public GrainSiloSegmentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
