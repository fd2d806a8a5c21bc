/*
 * A non-directional block that owns a CrucibleBlockEntity and calls that entity's instance
 * serverTick on the server only. Right-click handling matches the other workstations: the pry bar
 * passes, and any other item falls through to useWithoutItem, which opens the menu on the server
 * with the block position attached. Placement and removal both call markNetworksDirty, which flags
 * this position and its six neighbours with the level's ShaftNetworkManager. On placement the
 * parent's onPlace runs first and the flagging follows; on removal the flagging runs before the
 * parent's neighbour updates.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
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
 * Crucible: three inputs alloyed into one output with shaft power, taken on any face
 * ({@link CrucibleBlockEntity}). Right-click opens the menu.
 */
public class CrucibleBlock extends Block implements EntityBlock {

    /**
     * The block declares no FACING property and no placement state, so all its blockstates are the
     * same and no face is set apart as the front.
     */
    public static final MapCodec<CrucibleBlock> CODEC = simpleCodec(CrucibleBlock::new);

    public CrucibleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CrucibleBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrucibleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-side only; the type check guards the cast.
        if (level.isClientSide()) return null;
        // This calls an instance method on the cast entity, not a static tick that takes the level
        // and position.
        return type == Tier2Steam.CRUCIBLE_BE.get()
                ? (l, p, s, be) -> ((CrucibleBlockEntity) be).serverTick()
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar's own use wins: no menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A missing or mismatched block entity, or a non-server player, opens nothing; the call
        // still returns CONSUME.
        if (level.getBlockEntity(pos) instanceof CrucibleBlockEntity be && player instanceof ServerPlayer sp) {
            // The position lets the client side of the menu find this block entity.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The parent's placement handling runs before the networks are flagged.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The shaft networks here and next door re-form around the new node.
        if (level instanceof ServerLevel sl) markNetworksDirty(sl, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        // This hook already receives a ServerLevel, so unlike onPlace it needs no instanceof
        // check.
        markNetworksDirty(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Flags seven positions. For a crucible at (0, 64, 0), these are the position itself plus (0,
     * 63, 0), (0, 65, 0), (0, 64, -1), (0, 64, 1), (-1, 64, 0) and (1, 64, 0).
     */
    private static void markNetworksDirty(ServerLevel level, BlockPos pos) {
        ShaftNetworkManager shaft = ShaftNetworkManager.get(level);
        shaft.markDirty(pos);
        // Direction.values() holds all six directions, up and down included, so shafts above and
        // below are flagged as well as the four sides.
        for (Direction d : Direction.values()) shaft.markDirty(pos.relative(d));
    }
}
