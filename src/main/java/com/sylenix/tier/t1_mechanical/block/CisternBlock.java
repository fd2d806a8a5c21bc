/*
 * Defines the cistern block: a hollow shape, a fill_level state from 0 to 4 that
 * CisternBlockEntity rewrites as its tank changes, and a CisternBlockEntity created for each
 * placed block. The server gets a ticker that forwards to CisternBlockEntity.serverTick, and the
 * client gets none. Right-clicking with an item goes to WorkstationFluidUX.handleBucket, and only
 * a SUCCESS result from it is kept.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.platform.transfer.WorkstationFluidUX;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Block for the {@link CisternBlockEntity} — water reservoir + farmland hydrator.
 *
 * <p>Block state:
 * <ul>
 *   <li>{@code fill_level} 0..4 — visual indicator. Mirrors the BE's fluid amount
 *       so the blockstate renders taller as water is added. 0 = empty, 4 = max.</li>
 * </ul>
 *
 * <p>Right-click with a bucket is delegated to {@link WorkstationFluidUX#handleBucket}.
 */
public class CisternBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone, and codec() returns this instance.
     */
    public static final MapCodec<CisternBlock> CODEC = simpleCodec(CisternBlock::new);

    /**
     * CisternBlockEntity.computeFillLevel maps mB onto this range, so 2500 mB gives (2500 + 999) /
     * 1000 = 3 and a full 4000 mB gives 4.
     */
    public static final IntegerProperty FILL_LEVEL = IntegerProperty.create("fill_level", 0, 4);

    /** Cistern shape: full block with the interior carved out, leaving 1px walls and a 2px floor. */
    private static final VoxelShape SHAPE = Shapes.join(
        Shapes.block(),
        Block.box(1.0, 2.0, 1.0, 15.0, 16.0, 15.0), // hollowed interior
        BooleanOp.ONLY_FIRST
    );

    public CisternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default of 0 matches the empty tank of a new CisternBlockEntity, whose syncFillLevel
        // only writes the state when the computed level differs.
        this.registerDefaultState(this.stateDefinition.any().setValue(FILL_LEVEL, 0));
    }

    @Override
    protected MapCodec<CisternBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // FILL_LEVEL must be registered here, because setValue on a property the state does not
        // hold throws.
        builder.add(FILL_LEVEL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CisternBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means hydration and any other ticking run only on the
        // server.
        if (level.isClientSide()) {
            return null;
        }
        // The type check guards the cast in the lambda, so no other block entity type is passed to
        // serverTick.
        return type == Tier1Mechanical.CISTERN_BE.get()
            ? (tickLevel, tickPos, tickState, tickEntity) ->
                CisternBlockEntity.serverTick(tickLevel, tickPos, tickState, (CisternBlockEntity) tickEntity)
            : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same hollow shape is used at every fill level, because the state is not consulted.
        return SHAPE;
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        // Any result other than SUCCESS, such as CONSUME or FAIL, is reported as PASS.
        InteractionResult r = WorkstationFluidUX.handleBucket(level, pos, player, hand, stack);
        if (r == InteractionResult.SUCCESS) {
            return r;
        }
        return InteractionResult.PASS;
    }
}
