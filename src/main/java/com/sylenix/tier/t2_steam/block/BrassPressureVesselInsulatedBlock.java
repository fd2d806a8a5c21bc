package com.sylenix.tier.t2_steam.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Insulated brass pressure vessel. Same two-block tank, halves and block entity type as
 * {@link BrassPressureVesselBlock}.
 */
public class BrassPressureVesselInsulatedBlock extends BrassPressureVesselBlock {

    public static final MapCodec<BrassPressureVesselInsulatedBlock> CODEC =
            simpleCodec(BrassPressureVesselInsulatedBlock::new);

    public BrassPressureVesselInsulatedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BrassPressureVesselInsulatedBlock> codec() {
        return CODEC;
    }
}
