/*
 * Runs the test multiblock's controller block. Each placed block gets a MultiblockTestBlockEntity,
 * and a right-click without an item is handled only on the server. If the controller is already
 * assembled, the player gets its rotation and member count in chat. Otherwise the block calls
 * tryForm on the controller and reports in chat whether the structure formed or the pattern did
 * not match.
 */
package com.sylenix.multiblock.test;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Test-only placeholder block. Its block entity is the controller for the bundled
 * 3x3x3 test pattern. Right-clicking either reports the assembled state
 * (rotation and member count) or tries to form the multiblock and reports whether
 * the pattern matched.
 */
public class MultiblockTestBlock extends Block implements EntityBlock {

    /**
     * simpleCodec wraps the single Properties constructor, so the codec carries only the block
     * properties; codec() returns this same instance.
     */
    public static final MapCodec<MultiblockTestBlock> CODEC =
            simpleCodec(MultiblockTestBlock::new);

    public MultiblockTestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets its own fresh controller, whose type comes from
        // MULTIBLOCK_TEST_BE.
        return new MultiblockTestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client returns SUCCESS without touching any state, so the interaction is consumed on
        // both sides while the logic runs only on the server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        // Chat messages go through ServerPlayer, so any other player kind passes.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        BlockEntity be = level.getBlockEntity(pos);
        // A missing block entity, or one of another type, leaves the interaction unhandled.
        if (!(be instanceof MultiblockTestBlockEntity test)) return InteractionResult.PASS;
        // An assembled controller is only reported and never re-formed, so repeated clicks don't
        // rebuild it.
        if (test.isAssembled()) {
            serverPlayer.sendSystemMessage(
                    Component.literal("Test multiblock: ASSEMBLED "
                            + "(rotation=" + test.rotation() + ", members=" + test.members().size() + ")")
                            .withStyle(ChatFormatting.AQUA));
            return InteractionResult.SUCCESS;
        }
        // Formation runs against the server level; members().size() is read only after this call
        // so the success message counts the new members.
        boolean formed = test.tryForm(serverLevel);
        if (formed) {
            serverPlayer.sendSystemMessage(
                    Component.literal("Test multiblock formed \u2014 "
                            + test.members().size() + " members locked in")
                            .withStyle(ChatFormatting.GREEN));
        } else {
            // This text describes the expected pattern and must stay in step with
            // sylenix:test_3x3x3.
            serverPlayer.sendSystemMessage(
                    Component.literal("Test multiblock pattern does not match \u2014 "
                            + "expected a 3\u00d73 stone floor below this block")
                            .withStyle(ChatFormatting.RED));
        }
        // The result is SUCCESS for both a match and a mismatch, because the click was handled
        // either way.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement ignores the context and always uses the default state, so the block stores no
        // facing.
        return this.defaultBlockState();
    }
}
