package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.platform.transfer.WorkstationFluidUX;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Distillation column controller. Right-click forms the column if it is not yet formed, and tells
 * the player what is missing when it still is not; a formed column opens its menu. A bucket of the
 * active mode's feedstock pours into the input tank. Drawn by its GeckoLib renderer. The brass
 * wrench opens the disassembly menu of a formed column.
 */
public class DistillationColumnControllerBlock extends HorizontalDirectionalBlock implements EntityBlock, WrenchableBlock {

    public static final MapCodec<DistillationColumnControllerBlock> CODEC = simpleCodec(DistillationColumnControllerBlock::new);

    public DistillationColumnControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends DistillationColumnControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front turns toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    /** Drawn by its GeckoLib block-entity renderer only. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DistillationColumnControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        return type == Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_BE.get()
                ? (l, p, s, be) -> DistillationColumnControllerBlockEntity.serverTick(l, p, s, (DistillationColumnControllerBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // A bucket fills or drains a tank; any other item acts like an empty hand.
        if (level.getBlockEntity(pos) instanceof DistillationColumnControllerBlockEntity be) {
            InteractionResult r = WorkstationFluidUX.handleBucket(level, pos, player, hand, stack, be.inputHandler());
            if (r == InteractionResult.SUCCESS) return r;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof DistillationColumnControllerBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Still unformed: no menu.
        if (!be.isAssembled() && !be.tryForm(level)) return InteractionResult.CONSUME;
        if (player instanceof ServerPlayer sp) {
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        return WrenchableBlock.controllerAction(ctx);
    }
}
