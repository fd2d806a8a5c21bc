/*
 * Defines water wheel blocks of a given size whose axle lies on X or Z, while the block entity
 * does the work of turning. Each instance fixes its size at construction; the codec always
 * rebuilds a SMALL wheel. Placement picks the axle from the player's horizontal look, and rotate
 * swaps X and Z on quarter turns. Placing or removing a wheel marks it and its six neighbours
 * dirty in ShaftNetworkManager, so the connected network is rebuilt.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Water wheel block — T1 mechanical rotational producer, in three sizes that share the
 * {@link WaterWheelBlockEntity}. The wheel turns about a horizontal {@link #AXIS}; flowing water
 * beside it drives the block entity.
 */
public class WaterWheelBlock extends Block implements EntityBlock
{
    /**
     * The codec always rebuilds a SMALL wheel; the size of a registered instance is set only
     * through the constructor.
     */
    public static final MapCodec<WaterWheelBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockBehaviour.propertiesCodec())
            .apply(i, p -> new WaterWheelBlock(p, WaterWheelSize.SMALL)));

    /** The wheel's axle: X or Z. */
    public static final EnumProperty<Direction.Axis> AXIS =
            EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);

    /**
     * Final and set only in the constructor; it is read through size() and is not part of the
     * block state.
     */
    private final WaterWheelSize size;

    public WaterWheelBlock(BlockBehaviour.Properties properties, WaterWheelSize size)
    {
        super(properties);
        this.size = size;
        // X is only the default; getStateForPlacement always replaces it.
        this.registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    public WaterWheelSize size()
    {
        return this.size;
    }

    @Override
    protected MapCodec<? extends WaterWheelBlock> codec()
    {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS);
    }

    /**
     * For example, a player looking north places a wheel with a Z axle, and one looking east
     * places one with an X axle.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx)
    {
        // The axle runs along the placing player's horizontal look, so the wheel faces them.
        return this.defaultBlockState().setValue(AXIS, ctx.getHorizontalDirection().getAxis());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation)
    {
        // A 90-degree turn either way swaps the axle; an X wheel turned clockwise becomes Z. A
        // 180-degree turn or no rotation keeps it.
        return switch (rotation) {
            // AXIS allows only X and Z, so the else branch always sends Z back to X.
            case CLOCKWISE_90, COUNTERCLOCKWISE_90 -> state.setValue(AXIS,
                    state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            default -> state;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new WaterWheelBlockEntity(pos, state);
    }

    /** Rendered through the block entity's mesh renderer. */
    @Override
    protected RenderShape getRenderShape(BlockState state)
    {
        // The block draws no model of its own, so the only visible wheel is the one the block
        // entity renders.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving)
    {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Only the server keeps a shaft network; the client does nothing here.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // All six directions are marked, so a shaft can join on any side of the wheel.
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston)
    {
        // The wheel and its neighbours are marked before super so the network drops this producer
        // on its next pass.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
