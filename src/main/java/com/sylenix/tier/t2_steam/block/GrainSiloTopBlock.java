package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Plain solid block forming the grain silo's cap.
 */
public class GrainSiloTopBlock extends Block {

    /**
     * Carries no state or block entity; silo storage lives in the controller.
     */
    public GrainSiloTopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
