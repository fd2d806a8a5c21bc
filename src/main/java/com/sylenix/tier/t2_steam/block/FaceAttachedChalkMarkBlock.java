package com.sylenix.tier.t2_steam.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base of the chalk marks: a one-pixel decal hung on the floor, ceiling or a wall, like a
 * button or lever. Placement and survival come from the face-attached parent; the mark has an
 * outline but no collision. Subclasses supply their own {@code codec()}.
 */
public abstract class FaceAttachedChalkMarkBlock extends FaceAttachedHorizontalDirectionalBlock {

    /** Decal thickness in pixels. */
    private static final double THICKNESS = 1.0;

    private static final VoxelShape FLOOR = Block.box(0, 0, 0, 16, THICKNESS, 16);
    private static final VoxelShape CEILING = Block.box(0, 16 - THICKNESS, 0, 16, 16, 16);
    // A wall mark sits against the block it is drawn on, i.e. on the side opposite FACING.
    private static final VoxelShape WALL_NORTH = Block.box(0, 0, 16 - THICKNESS, 16, 16, 16);
    private static final VoxelShape WALL_SOUTH = Block.box(0, 0, 0, 16, 16, THICKNESS);
    private static final VoxelShape WALL_WEST = Block.box(16 - THICKNESS, 0, 0, 16, 16, 16);
    private static final VoxelShape WALL_EAST = Block.box(0, 0, 0, THICKNESS, 16, 16);

    protected FaceAttachedChalkMarkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACE, AttachFace.WALL)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> FLOOR;
            case CEILING -> CEILING;
            case WALL -> switch (state.getValue(FACING)) {
                case SOUTH -> WALL_SOUTH;
                case WEST -> WALL_WEST;
                case EAST -> WALL_EAST;
                default -> WALL_NORTH;
            };
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Walked through, like any drawn mark.
        return Shapes.empty();
    }
}
