/*
 * A plain block type adding no state, block entity or behaviour beyond its constructor's
 * properties.
 */
package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DistillationColumnTrayBlock extends Block {
    public DistillationColumnTrayBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
