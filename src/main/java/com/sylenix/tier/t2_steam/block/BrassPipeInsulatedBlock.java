package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Brass pipe variant with the same routing + connection behaviour; its
 * block entity reports {@code isInsulated} as true.
 */
public class BrassPipeInsulatedBlock extends BrassPipeBlock {

    /**
     * Routing and connection behaviour are inherited unchanged; only the block entity differs.
     */
    public BrassPipeInsulatedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Must create the insulated entity with the insulated type. The raw cast fits the
        // registered type to the constructor.
        return new BrassPipeInsulatedBlockEntity(
                (BlockEntityType) Tier2Steam.BRASS_PIPE_INSULATED_BE.get(), pos, state);
    }
}
