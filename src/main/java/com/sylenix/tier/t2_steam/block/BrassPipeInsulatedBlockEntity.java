/*
 * A pipe entity variant that passes true for the insulation flag, so `isInsulated` always reports
 * true. Everything else is inherited from `BrassPipeBlockEntity`.
 */
package com.sylenix.tier.t2_steam.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Insulated BE — explicit type + always-true insulation hook. */
public class BrassPipeInsulatedBlockEntity extends BrassPipeBlockEntity {
    public BrassPipeInsulatedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, true);
    }
}
