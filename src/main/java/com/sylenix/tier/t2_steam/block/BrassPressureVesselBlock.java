package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Brass pressure vessel: a two-block-tall tank. The block entity sits on the lower half; the
 * upper half only forwards its top face (see the capability wiring in {@link Tier2Steam}).
 * Placing puts the lower half at the clicked spot and the upper half above it. Removing either
 * half removes its partner without a second drop, so one vessel yields one item.
 */
public class BrassPressureVesselBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<BrassPressureVesselBlock> CODEC = simpleCodec(BrassPressureVesselBlock::new);

    /** The vanilla two-block half, which the iron pry bar steps down by. */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    /** Pressure rating in tenths of a bar shown on the vessel screen. */
    private static final int RATING_TENTHS = 30;

    public BrassPressureVesselBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected MapCodec<? extends BrassPressureVesselBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    /** Pressure rating of this vessel in tenths of a bar. */
    public int ratingTenths() {
        return RATING_TENTHS;
    }

    // ---- placement and the two halves ----

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // The upper half needs a free, replaceable spot above the clicked one.
        if (level.isOutsideBuildHeight(pos.above()) || !level.getBlockState(pos.above()).canBeReplaced(ctx)) {
            return null;
        }
        return defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    private static BlockPos partnerPos(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        // The partner half goes too, without drops: the removed half already gave the one item.
        BlockPos partner = partnerPos(state, pos);
        BlockState other = level.getBlockState(partner);
        if (other.getBlock() instanceof BrassPressureVesselBlock
                && other.getValue(HALF) != state.getValue(HALF)) {
            level.setBlock(partner, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        FluidNetworkManager.get(level).markDirty(pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel sl) FluidNetworkManager.get(sl).markDirty(pos);
    }

    // ---- block entity (lower half only) ----

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return BrassPressureVesselBlockEntity.isLower(state) ? new BrassPressureVesselBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || !BrassPressureVesselBlockEntity.isLower(state)) return null;
        return type == Tier2Steam.BRASS_PRESSURE_VESSEL_BE.get()
                ? (l, p, s, be) -> BrassPressureVesselBlockEntity.tick(l, p, s, (BrassPressureVesselBlockEntity) be)
                : null;
    }

    // ---- interaction ----

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use takes the vessel apart.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Either half opens the lower half's menu.
        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        if (level.getBlockEntity(lowerPos) instanceof BrassPressureVesselBlockEntity be
                && player instanceof ServerPlayer sp) {
            sp.openMenu(be, buf -> buf.writeBlockPos(lowerPos));
        }
        return InteractionResult.CONSUME;
    }
}
