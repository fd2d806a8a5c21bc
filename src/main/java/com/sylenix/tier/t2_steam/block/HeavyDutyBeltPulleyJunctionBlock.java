/*
 * Defines a rotational conduit block whose block state holds a facing, an output axis and an
 * OK/BROKEN flag, with a block entity made per position. On placement, facing comes from the
 * clicked face and the output axis from the player's horizontal look, so the two never share an
 * axis. A rubber drive belt in the main hand turns a BROKEN junction back to OK; pry bars and
 * block items pass the click on, and any other click shows a pry-bar hint. The repair,
 * cycleRotation, placement and removal paths each mark the block and its six neighbours dirty in
 * ShaftNetworkManager so the shaft network is rebuilt around the change.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Heavy-Duty Belt-Pulley Junction.
 *
 * A rotational conduit oriented by a facing and an output axis. When it
 * snaps ({@link State#BROKEN}) it can be repaired in place by using a
 * rubber drive belt on it with the main hand.
 */
public class HeavyDutyBeltPulleyJunctionBlock extends Block implements EntityBlock {

    /**
     * Decodes from block properties alone; facing, axis and state live in the block state, not in
     * the codec.
     */
    public static final MapCodec<HeavyDutyBeltPulleyJunctionBlock> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec())
                    .apply(i, HeavyDutyBeltPulleyJunctionBlock::new));

    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final EnumProperty<Direction.Axis> OUTPUT_AXIS =
            EnumProperty.create("output_axis", Direction.Axis.class);
    public static final EnumProperty<State> STATE = EnumProperty.create("state", State.class);

    /**
     * The serialized names "ok" and "broken" are the values stored for the "state" property.
     */
    public enum State implements StringRepresentable {
        OK("ok"),
        BROKEN("broken");

        private final String name;
        State(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }

    public HeavyDutyBeltPulleyJunctionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Gives a valid default: NORTH lies on axis Z, so output axis X does not collide with it.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OUTPUT_AXIS, Direction.Axis.X)
                .setValue(STATE, State.OK));
    }

    @Override
    protected MapCodec<? extends HeavyDutyBeltPulleyJunctionBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Without these three properties every setValue call on this block's states would fail.
        builder.add(new Property[]{FACING, OUTPUT_AXIS, STATE});
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The block faces away from the clicked face, so clicking a block's top face (UP) gives
        // facing DOWN.
        Direction facing = ctx.getClickedFace().getOpposite();
        Direction.Axis defaultOut = pickDefaultOutputAxis(facing, ctx);
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OUTPUT_AXIS, defaultOut)
                .setValue(STATE, State.OK);
    }

    /** Uses the player's horizontal look axis as the output axis, falling
     *  back to a perpendicular horizontal axis when it matches the facing. */
    private static Direction.Axis pickDefaultOutputAxis(Direction facing, BlockPlaceContext ctx) {
        Direction.Axis facingAxis = facing.getAxis();
        Direction.Axis fallback = facingAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        // The horizontal direction is on axis X or Z only, so for facing UP or DOWN (axis Y) the
        // look axis never matches and is used as is.
        Direction look = ctx.getHorizontalDirection();
        Direction.Axis lookAxis = look.getAxis();
        // Example: facing EAST (axis X) while looking east gives look axis X, which matches, so
        // the result is Z; looking north gives Z directly.
        if (lookAxis == facingAxis) return fallback;
        return lookAxis;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HeavyDutyBeltPulleyJunctionBlockEntity(pos, state);
    }

    // ----- Item interaction -----
    //
    // Repair: when own BlockState is BROKEN and the player is holding the
    // rubber drive belt in the main hand, consume the belt and flip back
    // to OK.

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // Only the main hand can repair; a belt in the off hand falls through to the checks below.
        if (hand == InteractionHand.MAIN_HAND) {
            if (state.getValue(STATE) == State.BROKEN
                    && stack.is(Tier2Steam.RUBBER_DRIVE_BELT.get())) {
                // The client returns SUCCESS without changing anything; the server sets the state,
                // takes the belt and plays the sound.
                if (!level.isClientSide()) {
                    // Flag 3 combines neighbour and client updates, so nearby blocks and players
                    // both see the repaired state.
                    level.setBlock(pos, state.setValue(STATE, State.OK), 3);
                    // Players in creative (instabuild) keep their belt.
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE,
                            SoundSource.BLOCKS, 0.6F, 1.0F);
                    // The rebuilt network must see the junction transmitting again, so its own
                    // position and all six neighbours are flagged.
                    if (level instanceof ServerLevel sl) {
                        ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
                        mgr.markDirty(pos);
                        for (Direction d : Direction.values()) {
                            mgr.markDirty(pos.relative(d));
                        }
                    }
                }
                return InteractionResult.SUCCESS;
            }
        }
        // Returning PASS here lets the pry bar's own use handle the click instead of the hint.
        if (stack.getItem() instanceof IronPryBarItem) {
            return InteractionResult.PASS;
        }
        // Block items pass so placement against this block still works.
        if (stack.getItem() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        // Reached by any other item, and also by a belt on an OK junction or a belt held in the
        // off hand.
        return pryBarHint(level, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return pryBarHint(level, player);
    }

    private InteractionResult pryBarHint(Level level, Player player) {
        // The message goes out on the server only, but SUCCESS is returned on both sides so the
        // click is consumed.
        if (!level.isClientSide() && player != null) {
            player.sendOverlayMessage(Component.translatable("sylenix.tutorial.use_pry_bar_to_rotate"));
        }
        return InteractionResult.SUCCESS;
    }

    /** Advances to the next facing/output-axis pair in the 12-state cycle. */
    public InteractionResult cycleRotation(BlockState state, Level level, BlockPos pos) {
        // The client does nothing and reports SUCCESS; the server performs the rotation.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Direction facing = state.getValue(FACING);
        Direction.Axis axis = state.getValue(OUTPUT_AXIS);
        int idx = indexOf(facing, axis);
        // The index is -1 only when facing and output axis share an axis, a pair CYCLE never
        // holds.
        if (idx < 0) return InteractionResult.FAIL;
        // Wraps around: with CYCLE in Direction order DOWN, UP, NORTH, SOUTH, WEST, EAST, entry 11
        // (EAST, Z) advances to (11 + 1) % 12 = 0, which is (DOWN, X).
        Orientation next = CYCLE.get((idx + 1) % CYCLE.size());
        // Only FACING and OUTPUT_AXIS change, so a BROKEN junction stays BROKEN after rotating.
        level.setBlock(pos, state
                .setValue(FACING, next.facing)
                .setValue(OUTPUT_AXIS, next.axis), 3);
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
        return InteractionResult.SUCCESS;
    }

    private record Orientation(Direction facing, Direction.Axis axis) {}

    /**
     * Built once at class load; the order it produces sets the rotation sequence.
     */
    private static final List<Orientation> CYCLE = buildCycle();

    private static List<Orientation> buildCycle() {
        List<Orientation> list = new ArrayList<>(12);
        for (Direction facing : Direction.values()) {
            for (Direction.Axis axis : Direction.Axis.values()) {
                // Dropping the axis the facing lies on leaves two axes for each of the six
                // directions, giving twelve entries.
                if (axis == facing.getAxis()) continue;
                list.add(new Orientation(facing, axis));
            }
        }
        // The copy cannot be modified, so the rotation order cannot change at runtime.
        return List.copyOf(list);
    }

    /**
     * A linear scan is enough for twelve entries.
     */
    private static int indexOf(Direction facing, Direction.Axis axis) {
        for (int i = 0; i < CYCLE.size(); i++) {
            Orientation o = CYCLE.get(i);
            if (o.facing == facing && o.axis == axis) return i;
        }
        return -1;
    }

    // ----- Network-manager neighbour hooks -----

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // onPlace can also run on the client, so the network is only touched through a
        // ServerLevel.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // This hook already receives a ServerLevel, so no side check is needed before marking the
        // vacated position and its neighbours.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
