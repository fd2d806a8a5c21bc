package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity for the UV chalk mark block. Carries no state of its own.
 */
public class UvChalkMarkBlockEntity extends BlockEntity {

    public UvChalkMarkBlockEntity(BlockPos pos, BlockState state) {
        // The block-entity type is looked up from Tier2Steam here, so it must already be
        // registered whenever a mark is placed or loaded.
        super(Tier2Steam.UV_CHALK_MARK_BE.get(), pos, state);
    }
}
