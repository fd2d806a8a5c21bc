package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Brass boiler firebox — the bottom layer of the boiler pattern. A plain block; the controller
 * does the burning.
 */
public class FireboxBlock extends Block {
    public FireboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
