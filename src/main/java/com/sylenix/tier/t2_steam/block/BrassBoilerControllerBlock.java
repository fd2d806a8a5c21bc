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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Brass boiler controller, the front of the 3×3×4 boiler. Right-click forms the structure if it
 * is not yet formed and opens the boiler menu once it is. A water bucket pours straight into the
 * boiler's water tank. The brass wrench opens the disassembly menu of a formed boiler.
 */
public class BrassBoilerControllerBlock extends HorizontalDirectionalBlock implements EntityBlock, WrenchableBlock {

    public static final MapCodec<BrassBoilerControllerBlock> CODEC = simpleCodec(BrassBoilerControllerBlock::new);

    public BrassBoilerControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BrassBoilerControllerBlock> codec() {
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

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrassBoilerControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        return type == Tier2Steam.BRASS_BOILER_CONTROLLER_BE.get()
                ? (l, p, s, be) -> BrassBoilerControllerBlockEntity.tick(l, p, s, (BrassBoilerControllerBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // A bucket fills or drains a tank; any other item acts like an empty hand.
        if (level.getBlockEntity(pos) instanceof BrassBoilerControllerBlockEntity be) {
            InteractionResult r = WorkstationFluidUX.handleBucket(level, pos, player, hand, stack, be.waterInHandler());
            if (r == InteractionResult.SUCCESS) return r;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof BrassBoilerControllerBlockEntity be) {
            // Each click re-runs the pattern match until the boiler is formed.
            if (!be.isAssembled()) be.tryForm(level);
            if (be.isAssembled() && player instanceof ServerPlayer sp) {
                sp.openMenu(be, buf -> buf.writeBlockPos(pos));
            }
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        return WrenchableBlock.controllerAction(ctx);
    }
}
