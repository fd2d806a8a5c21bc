/*
 * A horizontal-facing block that creates a BlueprintFilingCabinetBlockEntity and, on the server,
 * opens that entity's menu. The block position is written into the open-menu buffer for the
 * client. FACING is the only state property and is set opposite the placer's horizontal look
 * direction.
 */
package com.sylenix.construction.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Blueprint Filing Cabinet block: right-click opens the 64-slot blueprint browser of its block
 * entity. The block entity pops its contents when the block is removed.
 */
public class BlueprintFilingCabinetBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * The codec carries only block properties, built by simpleCodec from the constructor.
     */
    public static final MapCodec<BlueprintFilingCabinetBlock> CODEC = simpleCodec(BlueprintFilingCabinetBlock::new);

    public BlueprintFilingCabinetBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the default, so a state created without a placement context still has a valid
        // facing.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here; otherwise setting it in the constructor's default state
        // would fail.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The drawers face back toward the player who placed it.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlueprintFilingCabinetBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports success at once; only the server opens the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A player that is not a ServerPlayer on the server consumes the click without opening
        // anything.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.CONSUME;
        if (!(level.getBlockEntity(pos) instanceof BlueprintFilingCabinetBlockEntity be)) {
            // Without the expected block entity at this position, the click passes on to other
            // handling.
            return InteractionResult.PASS;
        }
        // The block position goes into the open-menu buffer for the client-side menu.
        sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        // After the menu opens, the interaction is consumed.
        return InteractionResult.CONSUME;
    }
}
