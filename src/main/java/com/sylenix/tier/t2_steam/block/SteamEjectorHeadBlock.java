/*
 * Defines a horizontally facing block that owns a SteamEjectorHeadBlockEntity, ticks it only on
 * the server, and handles two kinds of right-click. useItemOn checks the held item in order: the
 * iron pry bar passes to its own use, and a brass capsule is fed into the block entity's pool on
 * the server. Anything else falls through to useWithoutItem, which opens the block entity's menu
 * with the block position written for the client.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.pneumatic.item.BrassCapsuleItem;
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
 * Steam ejector head: a steam-driven pneumatic head, pneumatic out of its {@link #FACING} face
 * and steam in on the rear ({@link SteamEjectorHeadBlockEntity}). Right-click opens the menu.
 */
public class SteamEjectorHeadBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Builds the block's serialized form from its Properties alone; codec() returns this instance.
     */
    public static final MapCodec<SteamEjectorHeadBlock> CODEC = simpleCodec(SteamEjectorHeadBlock::new);

    public SteamEjectorHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING is a declared property, so the default state needs a value; NORTH holds until
        // placement sets the real side.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends SteamEjectorHeadBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Example: a player looking east has horizontal direction EAST, so FACING becomes WEST, and
     * the front, the pneumatic side, faces them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front turns toward the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteamEjectorHeadBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // Only the matching block entity type gets a ticker; any other type gets null and does not
        // tick.
        return type == Tier2Steam.STEAM_EJECTOR_HEAD_BE.get()
                ? (l, p, s, be) -> SteamEjectorHeadBlockEntity.tick(l, p, s, (SteamEjectorHeadBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Any item other than a brass capsule falls through to useWithoutItem and so opens the
        // menu.
        if (!(stack.getItem() instanceof BrassCapsuleItem)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // On the client a capsule click only reports SUCCESS; the pool and the held stack change
        // only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // One capsule per click goes into the pool; a full pool keeps the capsule.
        if (level.getBlockEntity(pos) instanceof SteamEjectorHeadBlockEntity be && be.tryAddCapsuleToPool()) {
            // One item leaves the held stack only after tryAddCapsuleToPool returned true, and not
            // at all for a player whose abilities set instabuild, as in creative mode.
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        // SUCCESS is returned whether or not the pool took the capsule, so a capsule click never
        // falls through to the menu.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client swings the hand and stops here; the menu is opened by the server alone.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof SteamEjectorHeadBlockEntity be && player instanceof ServerPlayer sp) {
            // The position lets the client side of the menu find this block entity.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        // CONSUME ends the click even when no block entity or server player matched, so nothing
        // else handles it.
        return InteractionResult.CONSUME;
    }
}
