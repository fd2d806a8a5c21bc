/*
 * Defines a block with no facing that owns a StubSteamSourceBlockEntity, ticks it through its
 * serverTick on the server, and opens its screen on right-click. It also tells the fluid network
 * when it is placed or removed. Having no block-state property, it keeps the default state and
 * needs no placement logic. Placement and removal call markNetworksDirty, which flags the
 * FluidNetworkManager only; no shaft network is touched.
 */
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Stub steam source, a development block: its {@link StubSteamSourceBlockEntity} produces steam on
 * every face with the pressure, temperature and rate set from its screen or from
 * {@code /sylenix stub_steam_source}. Right-click opens the screen.
 */
public class StubSteamSourceBlock extends Block implements EntityBlock {

    /**
     * Serialized form built from the block's Properties alone; codec() returns it.
     */
    public static final MapCodec<StubSteamSourceBlock> CODEC = simpleCodec(StubSteamSourceBlock::new);

    public StubSteamSourceBlock(BlockBehaviour.Properties properties) {
        // No properties are added and no default state is registered, so the block has a single
        // state.
        super(properties);
    }

    @Override
    protected MapCodec<? extends StubSteamSourceBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is passed in from StubSteamSourceBlockEntity.type(), while the
        // ticker below matches against Tier2Steam.STUB_STEAM_SOURCE_BE.
        return new StubSteamSourceBlockEntity(StubSteamSourceBlockEntity.type(), pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // Any other type gets null and does not tick; a match casts the entity and calls its
        // serverTick.
        return type == Tier2Steam.STUB_STEAM_SOURCE_BE.get()
                ? (l, p, s, be) -> StubSteamSourceBlockEntity.serverTick(l, p, s, (StubSteamSourceBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Every other item falls through to useWithoutItem, so the screen opens with anything but
        // the pry bar in hand.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client returns SUCCESS so the hand swings; only the server opens the screen.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof StubSteamSourceBlockEntity be && player instanceof ServerPlayer sp) {
            // The position lets the client side of the menu find this block entity.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        // CONSUME ends the click even when no matching block entity or server player was found.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // super runs first; the guard keeps the fluid network manager, fetched per ServerLevel,
        // out of any client-side call.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The fluid networks here and next door re-form around the new node.
        if (level instanceof ServerLevel sl) markNetworksDirty(sl, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        // The fluid network is flagged before super updates the neighbours; this level is already
        // a ServerLevel.
        markNetworksDirty(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Flags seven positions, pos and its six neighbours from Direction.values(). Example: a source
     * at (5,70,5) marks (5,70,5), (5,69,5), (5,71,5), (5,70,4), (5,70,6), (4,70,5) and (6,70,5).
     */
    private static void markNetworksDirty(ServerLevel level, BlockPos pos) {
        FluidNetworkManager fluid = FluidNetworkManager.get(level);
        fluid.markDirty(pos);
        for (Direction d : Direction.values()) fluid.markDirty(pos.relative(d));
    }
}
