/*
 * A redstone-gated drivetrain block whose state holds a shaft axis and an ENGAGED flag that is
 * true only while no neighbour signal reaches it. On placement, the axis comes from the clicked
 * face and ENGAGED from the current signal, and neighborChanged later rewrites ENGAGED and marks
 * the clutch position dirty in ShaftNetworkManager. Placement and removal mark the clutch and all
 * six adjacent positions dirty. ClutchBlockEntity reads AXIS and ENGAGED, and it zeroes its output
 * when ENGAGED is false. A right-click opens the clutch menu on the server, except when the player
 * holds an IronPryBarItem.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.menu.ClutchMenu;
import com.sylenix.tier.t1_mechanical.menu.DrivetrainMenuOpener;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * T1 clutch. A two-sided ratio gearbox that engages or disengages its
 * output based on redstone signal.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>{@code engaged=true} (no redstone): passthrough — same as a gearbox.</li>
 *   <li>{@code engaged=false} (powered by redstone): output zeroed.</li>
 * </ul>
 *
 * <p>The engaged flag is updated by {@link #neighborChanged}; on transitions
 * the clutch's own position is marked dirty in the shaft network.
 */
public class ClutchBlock extends Block implements EntityBlock, WrenchableBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone, and codec() returns this instance.
     */
    public static final MapCodec<ClutchBlock> CODEC = simpleCodec(ClutchBlock::new);

    /**
     * Vanilla's shared axis property is reused here, and ClutchBlockEntity.axis() reads it to pick
     * the shaft direction.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    /** Inverse of "powered". {@code true} = passing torque; {@code false} = drivetrain disengaged. */
    public static final BooleanProperty ENGAGED = BooleanProperty.create("engaged");

    public ClutchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // These defaults are X and engaged, and getStateForPlacement overwrites both from the
        // clicked face and the redstone signal.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(AXIS, Direction.Axis.X)
            .setValue(ENGAGED, true));
    }

    @Override
    protected MapCodec<ClutchBlock> codec() {
        return CODEC;
    }

    // ----------------- Wrench -----------------

    @Override
    public WrenchableBlock.WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        // Every state and context yields the same wrench action, because neither argument is read.
        return WrenchableBlock.WrenchAction.ROTATE_FACING;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Both properties must be registered here, because setValue on a property the state does
        // not hold throws.
        builder.add(AXIS, ENGAGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Default to engaged when no redstone present; mirrors the runtime
        // neighborChanged logic.
        boolean signal = ctx.getLevel().hasNeighborSignal(ctx.getClickedPos());
        // Clicking the east or west face of a block yields axis X, and clicking the top or bottom
        // face yields Y.
        return this.defaultBlockState()
            .setValue(AXIS, ctx.getClickedFace().getAxis())
            .setValue(ENGAGED, !signal);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn swaps X and Z, while Y is unchanged because it is vertical. A half turn
        // or no rotation leaves the axis as it is, because an axis has no direction to flip.
        return switch (rotation) {
            case CLOCKWISE_90, COUNTERCLOCKWISE_90 -> switch (state.getValue(AXIS)) {
                case X -> state.setValue(AXIS, Direction.Axis.Z);
                case Z -> state.setValue(AXIS, Direction.Axis.X);
                default -> state;
            };
            default -> state;
        };
    }

    // ----------------- Block entity -----------------

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ClutchBlockEntity(pos, state);
    }

    // ----------------- Network membership + redstone gating -----------------

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // This work runs only on the server. Besides the clutch position, each of the six adjacent
        // positions is marked dirty, so pipes or shafts that touch the new clutch are revisited by
        // the network manager.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With a pry bar in hand, PASS lets the pry bar's own use handle the click instead of
        // opening the menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Any other held item also opens the menu.
        return openMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
            BlockPos pos, Player player, BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    private InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        // The client reports SUCCESS without opening anything, and the actual opening happens in
        // the server call.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The block at the position is checked again, so the menu never opens for a position that
        // no longer holds a clutch.
        if (!(level.getBlockState(pos).getBlock() instanceof ClutchBlock)) {
            return InteractionResult.PASS;
        }
        // A player that is not a ServerPlayer still gets SUCCESS but no menu.
        if (player instanceof ServerPlayer sp) {
            DrivetrainMenuOpener.open(sp, pos,
                Component.translatable("sylenix.menu.clutch.title"),
                ClutchMenu::new);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level.isClientSide()) {
            return;
        }
        // Any redstone signal from any side disengages the clutch, and losing every signal
        // re-engages it.
        boolean shouldEngage = !level.hasNeighborSignal(pos);
        // The state is written only when it changes, so repeated neighbour updates with the same
        // signal do not cause extra setBlock calls or dirty marks.
        if (state.getValue(ENGAGED) != shouldEngage) {
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbours, so the
            // change does not set off another round of neighbour updates.
            level.setBlock(pos, state.setValue(ENGAGED, shouldEngage), Block.UPDATE_CLIENTS);
            if (level instanceof ServerLevel sl) {
                // Mark the clutch dirty so the shaft network picks up the new gate state.
                ShaftNetworkManager.get(sl).markDirty(pos);
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // This marks the same positions as onPlace, and it runs before super so that network
        // rebuilding sees the clutch removed along with its six neighbours.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
