package com.sylenix.tier.t1_mechanical.block;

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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A bevel gear — turns shaft energy through a 90-degree angle.
 *
 * <p>State is {@code facing × rotation} per {@link BevelGearNode}: {@link #FACING} is the
 * primary axis and a {@link #ROTATION} (0-3) picks one of the four perpendicular
 * secondary axes around the primary.
 *
 * <p>Placement (in {@link #getStateForPlacement(BlockPlaceContext)}) sets the primary
 * axis to the <em>opposite</em> of the clicked face: clicking the top of an existing
 * block places the gear with holes pointing down. {@link #ROTATION} defaults to 0 —
 * the player points the intended secondary axis with a pry-bar
 * ({@link #cycleRotation}).
 *
 * <p>State changes fire {@code markDirty} on the entire rotational neighbourhood so
 * shaft networks rebuild immediately. The BE is thin — valid from/to lives entirely
 * on {@link BevelGearNode}.
 */
public class BevelGearBlock extends Block implements EntityBlock {

    /**
     * Only block properties are encoded; facing and rotation live in the block state, not in the
     * codec.
     */
    public static final MapCodec<BevelGearBlock> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(propertiesCodec()).apply(i, BevelGearBlock::new));

    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /**
     * 0-3 index into {@link BevelGearNode#perpendicularsOf(Direction)}. 0 = first
     * perpendicular (North for vertical facings / Up for horizontal facings).
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 3);

    public BevelGearBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH with rotation 0 gives a secondary of UP. Placement always overwrites FACING, so
        // this default mainly seeds the state definition.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ROTATION, 0));
    }

    @Override
    protected MapCodec<? extends BevelGearBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Both properties must be registered here. setValue on an unregistered property throws, so
        // the default state in the constructor depends on this.
        builder.add(FACING, ROTATION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Primary axis = opposite of clicked face: place on top of a block, gear holes
        // point down. ROTATION defaults to 0; player adjusts via pry-bar if they want
        // the secondary axis elsewhere.
        return defaultBlockState().setValue(FACING, ctx.getClickedFace().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BevelGearBlockEntity(pos, state);
    }

    /**
     * Right-click with the pry bar or a block item passes through to the item. Any
     * other item shows the pry-bar hint.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof IronPryBarItem) {
            return InteractionResult.PASS; // let the item do its thing
        }
        if (stack.getItem() instanceof BlockItem) {
            return InteractionResult.PASS; // let vanilla place the held block
        }
        // Any other item gets the hint and SUCCESS, so that item's own use does not run on this
        // block.
        return pryBarHint(level, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return pryBarHint(level, player);
    }

    /** Shared pry-bar hint emitter for both empty-hand and other-item paths. */
    private InteractionResult pryBarHint(Level level, Player player) {
        // The hint is sent only from the server, so the player sees it once. The null check covers
        // calls made without a player.
        if (!level.isClientSide() && player != null) {
            player.sendOverlayMessage(
                    Component.translatable(
                            "sylenix.tutorial.use_pry_bar_to_rotate"));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Cycle to the next canonical gear state — the iron pry-bar's action on this
     * block. The 12 canonical states are the unordered pairs of perpendicular
     * directions; the pry-bar steps through them in order. No-op on the client side.
     */
    public InteractionResult cycleRotation(BlockState state, Level level, BlockPos pos) {
        // The client changes nothing. The server's setBlock reaches clients through the update
        // flags.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Example: EAST with rotation 0 has secondary UP. It is stored as UP with rotation 1,
        // which is cycle index 7, so the next state is index 8: NORTH with rotation 3 (secondary
        // WEST).
        int idx = canonicalIndex(state.getValue(FACING), state.getValue(ROTATION));
        // The modulo wraps the last entry, index 11, back to index 0 (DOWN with rotation 0).
        CanonicalState next = CANONICAL_CYCLE.get((idx + 1) % CANONICAL_CYCLE.size());
        BlockState newState = state.setValue(FACING, next.facing).setValue(ROTATION, next.rotation);
        // Flag 3 notifies neighbours and sends the new state to clients.
        level.setBlock(pos, newState, 3);
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // The two connecting faces move with the state, so shafts on both the old and the new
            // sides must rebuild, not just this position.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
        return InteractionResult.SUCCESS;
    }

    /** Compact state: one canonical (facing, rotation) pair. */
    private record CanonicalState(Direction facing, int rotation) {}

    /**
     * The 12 valid gear states, grouped so consecutive entries share a facing and
     * differ by rotation — the sequence defines the pry-bar cycle order.
     */
    private static final List<CanonicalState> CANONICAL_CYCLE = buildCanonicalCycle();

    /**
     * Pairs are taken with i < j, so each unordered pair appears once with the lower-ordinal
     * direction as facing. Of the 15 pairs, 3 share an axis, which leaves 12. Within one facing,
     * entries follow the partner's ordinal rather than rotation order; DOWN yields rotations 0, 2,
     * 3, 1. Only DOWN, UP, NORTH and SOUTH ever appear as facing.
     */
    private static List<CanonicalState> buildCanonicalCycle() {
        List<CanonicalState> list = new ArrayList<>(12);
        Direction[] all = Direction.values();
        for (int i = 0; i < all.length; i++) {
            for (int j = i + 1; j < all.length; j++) {
                Direction a = all[i], b = all[j];
                if (a.getAxis() == b.getAxis()) continue;
                int rot = indexOfPerpendicular(a, b);
                // Each perpendicular row lists all four directions off the facing's axis, so rot
                // is never -1 here and all 12 pairs are kept.
                if (rot >= 0) list.add(new CanonicalState(a, rot));
            }
        }
        return List.copyOf(list);
    }

    /**
     * Returns -1 when target is not in the row, which includes any target on the facing's own
     * axis.
     */
    private static int indexOfPerpendicular(Direction facing, Direction target) {
        Direction[] perp = BevelGearNode.perpendicularsOf(facing);
        for (int i = 0; i < perp.length; i++) if (perp[i] == target) return i;
        return -1;
    }

    /**
     * Map an arbitrary {@code (facing, rotation)} to its canonical index by always
     * storing the <em>lower-ordinal</em> of the two gear directions as the facing,
     * recomputing rotation as needed.
     */
    private static int canonicalIndex(Direction facing, int rotation) {
        // Because the lower ordinal always becomes the facing, a pry-bar step can swap which side
        // is primary. Since the input axis is the primary axis, this also swaps input and output.
        Direction primary = facing;
        // floorMod folds a stray rotation into 0-3 before indexing the row.
        Direction secondary = BevelGearNode.perpendicularsOf(facing)[Math.floorMod(rotation, 4)];
        Direction canonFacing = primary.ordinal() <= secondary.ordinal() ? primary : secondary;
        Direction canonOther  = primary.ordinal() <= secondary.ordinal() ? secondary : primary;
        int canonRot = indexOfPerpendicular(canonFacing, canonOther);
        for (int i = 0; i < CANONICAL_CYCLE.size(); i++) {
            CanonicalState cs = CANONICAL_CYCLE.get(i);
            if (cs.facing == canonFacing && cs.rotation == canonRot) return i;
        }
        return 0; // unreachable — every canonical pair is in the cycle
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // The network manager is fetched per ServerLevel, so client-side placement skips the
        // rebuild.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // The level here is always a ServerLevel, so no side check is needed. The position and all
        // six neighbours are dirtied before the super call.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
