package com.sylenix.tier.t2_steam.block.turbine;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Central rotor housing of the steam turbine. Plain functional cube: no
 * facing, no connectivity-aware model.
 */
public class RotorHousingBlock extends Block {

    public RotorHousingBlock(BlockBehaviour.Properties properties) {
        // All behaviour comes from the supplied properties; this class adds no state or logic.
        super(properties);
    }
}
