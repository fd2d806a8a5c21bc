/*
 * Detects locomotives and cargo cars standing on a straight-only rail and turns that into a
 * redstone signal. Placing the block starts a scheduled tick that reschedules itself every
 * CHECK_INTERVAL_TICKS ticks; each tick searches a box over the rail and, only when the answer
 * differs from POWERED, writes the new state and updates the neighbours of the block below.
 * getSignal and getDirectSignal then read POWERED alone, so they never search for entities
 * themselves.
 */
package com.sylenix.tier.t2_transport.rail;

import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.AABB;

/**
 * Iron detector rail: a straight rail that gives a full redstone signal while a locomotive or a
 * cargo car stands on it. Vanilla minecarts are not detected. The rail checks every
 * {@link #CHECK_INTERVAL_TICKS} ticks through a scheduled tick.
 */
public class IronRailDetectorBlock extends BaseRailBlock {

    public static final MapCodec<IronRailDetectorBlock> CODEC = simpleCodec(IronRailDetectorBlock::new);
    /**
     * The shape property leaves out the four corner shapes, so only flat and sloped straight rails
     * are possible.
     */
    public static final EnumProperty<RailShape> SHAPE = EnumProperty.create("shape", RailShape.class,
            shape -> shape != RailShape.NORTH_EAST && shape != RailShape.NORTH_WEST
                    && shape != RailShape.SOUTH_EAST && shape != RailShape.SOUTH_WEST);
    /**
     * POWERED holds the last search result, which the signal methods read without a new search.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    private static final int CHECK_INTERVAL_TICKS = 4;

    public IronRailDetectorBlock(BlockBehaviour.Properties properties) {
        // Passing true marks the rail as straight-only for BaseRailBlock.
        super(true, properties);
        registerDefaultState(stateDefinition.any()
                .setValue(SHAPE, RailShape.NORTH_SOUTH)
                .setValue(POWERED, false)
                .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends IronRailDetectorBlock> codec() {
        return CODEC;
    }

    @Override
    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE, POWERED, BlockStateProperties.WATERLOGGED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Scheduling only when the block is new keeps one tick chain: the POWERED change in tick
        // calls onPlace again with this same block as oldState, and scheduling there would start a
        // second chain.
        if (!level.isClientSide() && !oldState.is(this)) {
            level.scheduleTick(pos, this, CHECK_INTERVAL_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The box spans 0.2 to 0.8 across and 0 to 0.8 up, so at (10, 64, 5) it covers x
        // 10.2–10.8, y 64–64.8 and z 5.2–5.8.
        AABB area = new AABB(pos.getX() + 0.2, pos.getY(), pos.getZ() + 0.2,
                pos.getX() + 0.8, pos.getY() + 0.8, pos.getZ() + 0.8);
        boolean occupied = !level.getEntitiesOfClass(Entity.class, area,
                e -> e instanceof SteamLocomotiveEntity || e instanceof CargoCarEntity).isEmpty();
        if (occupied != state.getValue(POWERED)) {
            // Flag 3 tells the neighbours, so a switch or lamp beside the rail hears the change.
            level.setBlock(pos, state.setValue(POWERED, occupied), 3);
            // The block below receives the strong signal from getDirectSignal, so the blocks
            // around it are updated too.
            level.updateNeighborsAt(pos.below(), this);
        }
        // The tick always reschedules itself, so the rail keeps checking for as long as it stands.
        level.scheduleTick(pos, this, CHECK_INTERVAL_TICKS);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // A weak signal of 15 goes out on every side while powered.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The strong signal goes only to the block below, which asks with direction UP.
        return state.getValue(POWERED) && direction == Direction.UP ? 15 : 0;
    }
}
