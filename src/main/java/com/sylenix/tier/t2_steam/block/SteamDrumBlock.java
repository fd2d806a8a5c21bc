/*
 * Plain block type that adds no behaviour; its properties pass straight to the Block constructor.
 */
package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SteamDrumBlock extends Block {
    public SteamDrumBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
