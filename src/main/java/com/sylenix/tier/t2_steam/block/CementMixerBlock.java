package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.platform.transfer.WorkstationFluidUX;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
 * Cement mixer: shaft-driven through its flank faces, it turns quicklime, sand, gravel and water
 * into mortar or concrete ({@link CementMixerBlockEntity}). Drawn by its GeckoLib renderer. A
 * bucket fills the water tank; otherwise right-click opens the menu.
 */
public class CementMixerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<CementMixerBlock> CODEC = simpleCodec(CementMixerBlock::new);

    public CementMixerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends CementMixerBlock> codec() {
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
        return new CementMixerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        return type == Tier2Steam.CEMENT_MIXER_BE.get()
                ? (l, p, s, be) -> CementMixerBlockEntity.tick(l, p, s, (CementMixerBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // A bucket fills or drains a tank through the fluid capability; anything else opens the menu.
        InteractionResult r = WorkstationFluidUX.handleBucket(level, pos, player, hand, stack);
        if (r == InteractionResult.SUCCESS) return r;
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof CementMixerBlockEntity be && player instanceof ServerPlayer sp) {
            // The position lets the client side of the menu find this block entity.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The shaft and fluid networks here and next door re-form around the new node.
        if (level instanceof ServerLevel sl) markNetworksDirty(sl, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        markNetworksDirty(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    private static void markNetworksDirty(ServerLevel level, BlockPos pos) {
        ShaftNetworkManager shaft = ShaftNetworkManager.get(level);
        shaft.markDirty(pos);
        for (Direction d : Direction.values()) shaft.markDirty(pos.relative(d));
        FluidNetworkManager fluid = FluidNetworkManager.get(level);
        fluid.markDirty(pos);
        for (Direction d : Direction.values()) fluid.markDirty(pos.relative(d));
    }
}
