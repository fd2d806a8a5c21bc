package com.sylenix.npc.zone.quarry;

import com.sylenix.npc.zone.ZoneMarkerBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Quarry zone marker. Placement, facing, world-pick binding and the menu come from
 * {@link ZoneMarkerBlock}; a freshly placed marker gets the default digging depth.
 */
public class QuarryMarkerBlock extends ZoneMarkerBlock {
    public static final MapCodec<QuarryMarkerBlock> CODEC = simpleCodec(QuarryMarkerBlock::new);

    public QuarryMarkerBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuarryMarkerBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the first placement sets the depth; a target already set is kept.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof QuarryMarkerBlockEntity q) {
            q.applyDefaultDepth();
        }
    }
}
