package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Legacy port block, replaced by {@link DistillationColumnManifoldBlock}.
 *
 * <p>Any placed instance is replaced with a typed manifold whose role is
 * derived from the band the controller assigns to its position.
 *
 * <h2>Migration path</h2>
 * The block uses {@link #isRandomlyTicking(BlockState)} so stale blocks get
 * migrated as their chunks tick. We also call {@code scheduleTick} on place so
 * newly placed blocks get migrated quickly.
 */
public class DistillationColumnPortBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<DistillationColumnPortBlock> CODEC =
            simpleCodec(DistillationColumnPortBlock::new);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public DistillationColumnPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Always true, so ports that never got a scheduled tick are still migrated once random
        // ticks reach their chunk.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        migrate(state, level, pos);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Migrate on the next tick when a stale port is newly placed.
        if (level instanceof ServerLevel serverLevel && !state.is(oldState.getBlock())) {
            // The oldState check skips state-only changes of this same block, so a port only
            // schedules migration when it is first placed.
            serverLevel.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        migrate(state, level, pos);
    }

    /**
     * Replace the stale port block with the appropriate typed manifold based on the
     * controller's port-position list (or fall back to LOW_OUT if we can't find the
     * controller).
     */
    private static void migrate(BlockState oldState, ServerLevel level, BlockPos pos) {
        // The facing is read from the old state before it is replaced, so the manifold keeps the
        // port's orientation.
        Direction facing = oldState.getValue(FACING);
        DistillationColumnManifoldBlock.Role newRole = resolveRole(level, pos);

        BlockState manifoldState = Tier2Steam.DISTILLATION_COLUMN_MANIFOLD.get()
                .defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing);
        // The manifold block entity exists only after this call, so the role can only be set
        // afterwards.
        level.setBlock(pos, manifoldState, Block.UPDATE_ALL);

        BlockEntity be = level.getBlockEntity(pos);
        // If no manifold block entity is found, the block keeps the default FEEDSTOCK_IN role.
        if (be instanceof DistillationColumnManifoldBlockEntity manifold) {
            manifold.setRole(newRole);
        }
    }

    /** Look up the controller and find which band this position belongs to, then map to a typed role. */
    private static DistillationColumnManifoldBlock.Role resolveRole(ServerLevel level, BlockPos portPos) {
        // Falls back to LOW_OUT when no controller claims this position or the controller assigns
        // it no band.
        DistillationColumnControllerBlockEntity ctrl =
                DistillationColumnControllerBlockEntity.findControllerForPort(level, portPos);
        if (ctrl == null) {
            return DistillationColumnManifoldBlock.Role.LOW_OUT;
        }
        DistillationRecipe.Band band = ctrl.bandForPortPos(portPos);
        if (band == null) {
            return DistillationColumnManifoldBlock.Role.LOW_OUT;
        }
        // The switch must stay exhaustive over Band, so a new band needs a matching manifold role.
        return switch (band) {
            case LOW -> DistillationColumnManifoldBlock.Role.LOW_OUT;
            case MID -> DistillationColumnManifoldBlock.Role.MID_OUT;
            case HIGH -> DistillationColumnManifoldBlock.Role.HIGH_OUT;
        };
    }
}
