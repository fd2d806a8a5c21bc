package com.sylenix.energy.rotational.debug;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Debug SU generator block: a configurable rotational producer on all three axes. Right-click
 * opens the generator's menu. The {@link DebugSuGeneratorBlockEntity} dirties its neighbours on
 * load and removal itself.
 */
public class DebugSuGeneratorBlock extends Block implements EntityBlock {

    public static final MapCodec<DebugSuGeneratorBlock> CODEC = simpleCodec(DebugSuGeneratorBlock::new);

    public DebugSuGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<DebugSuGeneratorBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DebugSuGeneratorBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof DebugSuGeneratorBlockEntity be) {
            // The buffer carries the position the client menu reads back.
            player.openMenu(be, pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
