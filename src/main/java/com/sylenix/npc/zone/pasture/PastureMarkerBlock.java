package com.sylenix.npc.zone.pasture;

import com.sylenix.npc.zone.ZoneMarkerBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Pasture zone marker. Placement, facing, world-pick binding and the menu come from
 * {@link ZoneMarkerBlock}; the work is driven by the assigned worker, so there is no ticker.
 */
public class PastureMarkerBlock extends ZoneMarkerBlock {
    public static final MapCodec<PastureMarkerBlock> CODEC = simpleCodec(PastureMarkerBlock::new);

    public PastureMarkerBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PastureMarkerBlockEntity(pos, state);
    }
}
