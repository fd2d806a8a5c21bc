package com.sylenix.tier.t2_steam.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Brass Boiler Casing — a plain casing block with no behaviour of its
 * own.
 */
public class BrassBoilerCasingBlock extends Block {

    /**
     * Only forwards the properties. It adds no state or interaction.
     */
    public BrassBoilerCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
