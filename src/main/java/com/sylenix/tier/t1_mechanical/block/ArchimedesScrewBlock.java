/*
 * Defines the Archimedes screw block: a horizontally faced block whose block entity is created
 * here and whose model is drawn by a separate renderer. Clicks with an empty hand or with most
 * items open the block entity's menu on the server, while pry bars and buckets are left to their
 * own use. Placing or removing it marks the shaft network dirty at its position and all six
 * neighbours, and the fluid network dirty at its position only.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * T1 Archimedes screw. A shaft consumer whose axis runs across its horizontal {@link #FACING};
 * its {@link ArchimedesScrewBlockEntity} lifts water from below into its tank. Right-click
 * opens the screw's menu.
 */
public class ArchimedesScrewBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Rebuilds the block from its properties alone through simpleCodec; codec() returns it.
     */
    public static final MapCodec<ArchimedesScrewBlock> CODEC = simpleCodec(ArchimedesScrewBlock::new);

    public ArchimedesScrewBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH only fills the default; getStateForPlacement sets the real facing.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<ArchimedesScrewBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Facing is opposite the placer's look, so placing while looking east gives FACING WEST,
        // toward the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArchimedesScrewBlockEntity(pos, state);
    }

    /** Drawn by the GeckoLib renderer. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // The pry bar and buckets keep their own use.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // PASS skips the menu so the held item's own use runs instead.
        if (stack.getItem() instanceof BucketItem) return InteractionResult.PASS;
        // Every other held item opens the menu directly rather than falling back to the empty-hand
        // path.
        return openMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    private InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        // The client reports success so the hand swings; only the server opens the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof ArchimedesScrewBlockEntity be) {
            // The buffer carries the position the client menu reads back.
            player.openMenu(be, pos);
            return InteractionResult.SUCCESS;
        }
        // No screw block entity at pos, so the click falls through.
        return InteractionResult.PASS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // The network managers are fetched per ServerLevel, so a client level skips this.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Neighbours are marked too, since a shaft beside the screw may now connect to it or
            // lose it.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
            // The fluid network is marked at the screw's own position only, not its neighbours.
            FluidNetworkManager.get(sl).markDirty(pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // Marks the same cells as onPlace so the networks rebuild without the screw; this runs
        // before the base removal step.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        FluidNetworkManager.get(level).markDirty(pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
