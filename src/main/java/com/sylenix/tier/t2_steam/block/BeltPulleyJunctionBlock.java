package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Belt-Pulley Junction — a single-block transmission that carries shaft
 * power between two perpendicular axes.
 *
 * <ul>
 *   <li>The <em>input axis</em> is the axis of the block's {@link #FACING}.
 *   <li>The <em>output axis</em> ({@link #OUTPUT_AXIS}) is perpendicular
 *       to the facing axis; both of its faces are exposed.
 * </ul>
 *
 * <p>The block entity resolves a {@link BeltPulleyJunctionNode} from
 * {@code (FACING, OUTPUT_AXIS)}; only the facing face and the two
 * output-axis faces connect. {@code cycleRotation(state, level, pos)}
 * steps through the 12 valid {@code (FACING, OUTPUT_AXIS)} combinations.
 * Any change marks the shaft network dirty at this position and all
 * neighbours.
 */
public class BeltPulleyJunctionBlock extends Block implements EntityBlock {

    /**
     * Only the block properties are serialized. FACING and OUTPUT_AXIS live in the blockstate.
     */
    public static final MapCodec<BeltPulleyJunctionBlock> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, BeltPulleyJunctionBlock::new));

    /** Block facing — the output axis is constrained to one of the two
     *  axes other than {@code facing.getAxis()}. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /** Output axis — perpendicular to {@link #FACING}'s axis. */
    public static final EnumProperty<Direction.Axis> OUTPUT_AXIS =
            EnumProperty.create("output_axis", Direction.Axis.class);

    public BeltPulleyJunctionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH with X is a valid pair. The state definition also allows pairs where the output
        // axis equals the facing axis, which the node lookup treats as invalid.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OUTPUT_AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<? extends BeltPulleyJunctionBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, OUTPUT_AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Face the OPPOSITE of the side the player clicked on. Output
        // axis defaults to the axis of the player's horizontal facing,
        // unless that equals the facing axis.
        Direction facing = ctx.getClickedFace().getOpposite();
        Direction.Axis defaultOut = pickDefaultOutputAxis(facing, ctx);
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OUTPUT_AXIS, defaultOut);
    }

    /** Picks an output axis perpendicular to {@code facing}, preferring
     *  the player's horizontal facing axis. If that is the same axis as
     *  {@code facing}, fall back to another perpendicular axis. */
    private static Direction.Axis pickDefaultOutputAxis(Direction facing, BlockPlaceContext ctx) {
        // Example: clicking an east face gives facing WEST (axis X). If the player looks north, Z
        // is returned. If the player looks east or west, the fallback Z is used. A vertical facing
        // never matches a horizontal look axis.
        Direction.Axis facingAxis = facing.getAxis();
        // A horizontal axis not equal to the facing's.
        Direction.Axis fallback = facingAxis == Direction.Axis.X
                ? Direction.Axis.Z : Direction.Axis.X;
        // Try the player's horizontal facing direction.
        Direction look = ctx.getHorizontalDirection();
        Direction.Axis lookAxis = look.getAxis();
        if (lookAxis == facingAxis) return fallback;
        return lookAxis;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BeltPulleyJunctionBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                           BlockPos pos, Player player, InteractionHand hand,
                                           BlockHitResult hit) {
        // PASS skips both the hint and useWithoutItem, leaving the interaction to the pry bar
        // item's own use.
        if (stack.getItem() instanceof IronPryBarItem) {
            return InteractionResult.PASS;
        }
        // PASS here also lets a held block item go on to its own placement.
        if (stack.getItem() instanceof BlockItem) {
            // Let block items be placed against the junction.
            return InteractionResult.PASS;
        }
        return pryBarHint(level, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        return pryBarHint(level, player);
    }

    private InteractionResult pryBarHint(Level level, Player player) {
        // The client only reports success so the hand swings. The message is sent once, from the
        // server side.
        if (level.isClientSide() || player == null) return InteractionResult.SUCCESS;
        player.sendOverlayMessage(
                Component.translatable("sylenix.tutorial.use_pry_bar_to_rotate"));
        return InteractionResult.SUCCESS;
    }

    /** The 12 valid (FACING, OUTPUT_AXIS) combinations in a stable
     *  cycle order. */
    private static final List<Orientation> CYCLE = buildCycle();

    /**
     * One valid (facing, output axis) pair. The axis never equals facing.getAxis().
     */
    private record Orientation(Direction facing, Direction.Axis axis) {}

    /**
     * Order follows Direction.values() then Direction.Axis.values(), giving 6 facings × 2 axes =
     * 12 entries. For example (DOWN, X), (DOWN, Z), (UP, X)... Reordering these loops changes the
     * rotation sequence players see.
     */
    private static List<Orientation> buildCycle() {
        List<Orientation> list = new ArrayList<>(12);
        for (Direction facing : Direction.values()) {
            for (Direction.Axis axis : Direction.Axis.values()) {
                if (axis != facing.getAxis()) {
                    list.add(new Orientation(facing, axis));
                }
            }
        }
        return List.copyOf(list);
    }

    /**
     * Linear scan over the 12 entries. Returns -1 for a blockstate whose output axis equals its
     * facing axis.
     */
    private static int indexOf(Direction facing, Direction.Axis axis) {
        for (int i = 0; i < CYCLE.size(); i++) {
            Orientation o = CYCLE.get(i);
            if (o.facing == facing && o.axis == axis) return i;
        }
        return -1;
    }

    /** Cycles to the next valid (FACING, OUTPUT_AXIS) combination. */
    public InteractionResult cycleRotation(BlockState state, Level level, BlockPos pos) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Direction facing = state.getValue(FACING);
        Direction.Axis axis = state.getValue(OUTPUT_AXIS);
        int idx = indexOf(facing, axis);
        // An invalid pair has no place in the cycle, so the block is left unchanged.
        if (idx < 0) return InteractionResult.FAIL;
        // Wraps from the last entry (EAST, Y) back to (DOWN, X).
        Orientation next = CYCLE.get((idx + 1) % CYCLE.size());
        level.setBlock(pos,
                state.setValue(FACING, next.facing)
                     .setValue(OUTPUT_AXIS, next.axis),
                Block.UPDATE_ALL);
        if (level instanceof ServerLevel sl) {
            // Invalidate the network graph so the new
            // topology rebuilds.
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            // Neighbours are marked as well because rotating changes which faces connect. A shaft
            // on a face that just closed or opened belongs to a different network now.
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Same dirty marking as rotation: the junction and all six neighbours, so that adjacent
     * networks rebuild with the new node.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    /**
     * Removal marks the same seven positions so that neighbouring networks drop the junction.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                                BlockPos pos, boolean movedByPiston) {
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
