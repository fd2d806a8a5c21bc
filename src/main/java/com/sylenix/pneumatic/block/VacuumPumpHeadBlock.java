package com.sylenix.pneumatic.block;

import com.sylenix.pneumatic.item.BrassCapsuleItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

/**
 * Vacuum pump head ({@link VacuumPumpHeadBlockEntity}). FACING is the tube face; the driving shaft
 * runs along the FACING axis. Using brass capsules on it fills its capsule pool; an empty-hand
 * right-click opens its menu. No ticker: the rotational network tick drives it.
 */
public class VacuumPumpHeadBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<VacuumPumpHeadBlock> CODEC = simpleCodec(VacuumPumpHeadBlock::new);

    public VacuumPumpHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends VacuumPumpHeadBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VacuumPumpHeadBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof BrassCapsuleItem)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // One capsule per click goes into the pool; a full pool keeps the capsule.
        if (level.getBlockEntity(pos) instanceof VacuumPumpHeadBlockEntity be && be.tryAddCapsuleToPool()) {
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof VacuumPumpHeadBlockEntity be) {
            // The client's VacuumPumpHeadMenu reads the position first.
            player.openMenu(be, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
