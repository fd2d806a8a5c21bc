package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.block.PipeDirection;
import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Brass fluid pipe. One boolean connection property per face; a face connects when the block
 * across it offers a fluid node on the facing side and neither end has that face set to
 * {@link PipeDirection#DISCONNECTED}. Connections are recomputed on placement, on neighbour
 * changes and on the scheduled tick the {@link BrassPipeBlockEntity} asks for whenever a face
 * direction changes. The brass wrench cycles the face direction.
 */
public class BrassPipeBlock extends Block implements EntityBlock, WrenchableBlock {

    public static final MapCodec<BrassPipeBlock> CODEC = simpleCodec(BrassPipeBlock::new);

    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");

    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = new EnumMap<>(Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH,
            Direction.WEST, WEST, Direction.UP, UP, Direction.DOWN, DOWN));

    /** Core [6,10]³ in pixels; the brass wrench's face inference assumes it. */
    private static final VoxelShape CORE = Block.box(6, 6, 6, 10, 10, 10);
    private static final Map<Direction, VoxelShape> ARMS = new EnumMap<>(Map.of(
            Direction.NORTH, Block.box(6, 6, 0, 10, 10, 6),
            Direction.SOUTH, Block.box(6, 6, 10, 10, 10, 16),
            Direction.WEST, Block.box(0, 6, 6, 6, 10, 10),
            Direction.EAST, Block.box(10, 6, 6, 16, 10, 10),
            Direction.DOWN, Block.box(6, 0, 6, 10, 6, 10),
            Direction.UP, Block.box(6, 10, 6, 10, 16, 10)));

    public BrassPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState def = stateDefinition.any();
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) def = def.setValue(p, false);
        registerDefaultState(def);
    }

    @Override
    protected MapCodec<? extends BrassPipeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    /** The connection property for a face. */
    public BooleanProperty connectionProperty(Direction face) {
        return PROPERTY_BY_DIRECTION.get(face);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrassPipeBlockEntity(Tier2Steam.BRASS_PIPE_BE.get(), pos, state);
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        return WrenchAction.CYCLE_PIPE_DIRECTION;
    }

    // ---- connections ----

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return withConnections(defaultBlockState(), ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   Orientation orientation, boolean movedByPiston) {
        refreshConnections(state, level, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        refreshConnections(state, level, pos);
    }

    private void refreshConnections(BlockState state, Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        BlockState updated = withConnections(state, level, pos);
        if (updated != state) {
            // The network reads connected faces from the state, so it has to rebuild here.
            level.setBlock(pos, updated, Block.UPDATE_CLIENTS);
            if (level instanceof ServerLevel sl) FluidNetworkManager.get(sl).markDirty(pos);
        }
    }

    private BlockState withConnections(BlockState state, Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            state = state.setValue(connectionProperty(d), connects(level, pos, d));
        }
        return state;
    }

    /** True when face {@code d} of the pipe at {@code pos} links to the node across it. */
    private static boolean connects(Level level, BlockPos pos, Direction d) {
        // The block entity is absent while the placement state is computed; its faces start
        // bidirectional.
        if (level.getBlockEntity(pos) instanceof BrassPipeBlockEntity self
                && self.direction(d) == PipeDirection.DISCONNECTED) {
            return false;
        }
        BlockPos n = pos.relative(d);
        Direction back = d.getOpposite();
        IFluidNode node = level.getCapability(SylenixCapabilities.FLUID_NODE, n, back);
        if (node == null) return false;
        // A neighbouring pipe answers through its own face direction, since its connected faces
        // are read from the very property computed here.
        if (level.getBlockEntity(n) instanceof BrassPipeBlockEntity other) {
            return other.direction(back) != PipeDirection.DISCONNECTED;
        }
        return node.connectedFaces(level.getBlockState(n)).contains(back);
    }

    // ---- shape ----

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = CORE;
        for (Direction d : Direction.values()) {
            if (state.getValue(connectionProperty(d))) shape = Shapes.or(shape, ARMS.get(d));
        }
        return shape;
    }
}
