/*
 * Controller block of the Ironworks Mk.1; it stores a horizontal facing and leaves the work to
 * IronworksMk1ControllerBlockEntity. Placement sets the facing from the player. The server-only
 * ticker forwards each tick to the block entity's static tick method. The empty-hand use forms the
 * structure when needed, then opens the menu. Wrench handling goes through the shared controller
 * helper in WrenchableBlock.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.block.WrenchableBlock;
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
 * Ironworks Mk.1 controller. Right-click forms the structure if it is not yet formed and opens the
 * ironworks menu once it is. Drawn by its GeckoLib renderer. The brass wrench opens the
 * disassembly menu of a formed ironworks.
 */
public class IronworksMk1ControllerBlock extends HorizontalDirectionalBlock implements EntityBlock, WrenchableBlock {

    public static final MapCodec<IronworksMk1ControllerBlock> CODEC = simpleCodec(IronworksMk1ControllerBlock::new);

    public IronworksMk1ControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default for states not made by placement; this setValue works only
        // because createBlockStateDefinition registers FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends IronworksMk1ControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this line the state has no FACING property, and every setValue of FACING in this
        // class would fail.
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
        // INVISIBLE suppresses only the baked block model; the block entity is still created and
        // ticked as usual.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IronworksMk1ControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // Only the registered ironworks controller type gets the ticker, which makes the cast in
        // the lambda hold.
        return type == Tier2Steam.IRONWORKS_MK1_CONTROLLER_BE.get()
                ? (l, p, s, be) -> IronworksMk1ControllerBlockEntity.tick(l, p, s, (IronworksMk1ControllerBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Every other held item is retried as an empty-hand use, so a player holding ore or fuel
        // still reaches the menu below.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success so the hand swings; forming and the menu are
        // server-side.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof IronworksMk1ControllerBlockEntity be) {
            // The structure is formed first and isAssembled is tested again, so one click can form
            // a complete structure and open its menu; if forming fails, no menu opens.
            if (!be.isAssembled()) be.tryForm(level);
            if (be.isAssembled() && player instanceof ServerPlayer sp) {
                sp.openMenu(be, buf -> buf.writeBlockPos(pos));
            }
        }
        // Consumed whether or not a menu opened.
        return InteractionResult.CONSUME;
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        return WrenchableBlock.controllerAction(ctx);
    }
}
