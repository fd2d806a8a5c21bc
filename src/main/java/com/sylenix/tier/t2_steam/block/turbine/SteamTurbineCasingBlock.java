package com.sylenix.tier.t2_steam.block.turbine;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Steam turbine casing block. No connectivity model; no port. Plain
 * functional cube.
 */
public class SteamTurbineCasingBlock extends Block {

    public SteamTurbineCasingBlock(BlockBehaviour.Properties properties) {
        // All behaviour comes from the supplied properties; this class adds no state or logic.
        super(properties);
    }
}
