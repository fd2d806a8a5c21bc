/*
 * Defines a drying rack block with a stage and a horizontal facing in its block state, a fixed
 * frame shape, and a DryingRackBlockEntity that holds its items. Ticking happens only on the
 * server and is delegated to DryingRackBlockEntity.serverTick. An empty-hand use with a non-empty
 * output slot moves the whole output stack to the player; otherwise, and for any use with an item
 * in hand, the rack's menu opens on the server.
 */
package com.sylenix.production;

import com.sylenix.platform.event.PlatformEvents;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Drying rack with a {@link Stage} block state and a {@link DryingRackBlockEntity}. Using it with an
 * empty hand takes the output stack if there is one; otherwise the rack's menu opens.
 */
public class DryingRackBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<DryingRackBlock> CODEC = simpleCodec(DryingRackBlock::new);

    /**
     * Serialized names are the lowercase values the stage property takes in block state data.
     */
    public enum Stage implements StringRepresentable {
        EMPTY("empty"),
        DRYING("drying"),
        DRIED("dried");

        private final String name;
        Stage(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }

    public static final EnumProperty<Stage> STAGE = EnumProperty.create("stage", Stage.class);
    /**
     * Reuses the parent's horizontal FACING so it holds only the four horizontal directions.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    // Four corner posts, inset one pixel from the block boundary.
    private static final VoxelShape POST_NW =
            Block.box(1.0, 0.0, 1.0, 3.0,  14.0, 3.0);
    /**
     * Block.box takes pixel units from 0 to 16, so each post is a 2x2 column, 14 pixels tall; this
     * one spans x 13–15 and z 1–3.
     */
    private static final VoxelShape POST_NE =
            Block.box(13.0,0.0, 1.0, 15.0, 14.0, 3.0);
    private static final VoxelShape POST_SW =
            Block.box(1.0, 0.0, 13.0,3.0,  14.0, 15.0);
    private static final VoxelShape POST_SE =
            Block.box(13.0,0.0, 13.0,15.0, 14.0, 15.0);
    // Bottom rails joining each pair of corners, 2px tall.
    private static final VoxelShape RAIL_N =
            Block.box(1.0, 0.0, 1.0, 15.0, 2.0, 3.0);
    private static final VoxelShape RAIL_S =
            Block.box(1.0, 0.0, 13.0,15.0, 2.0, 15.0);
    /**
     * The east and west rails run z 3 to 13 only, filling the gap between the north and south
     * rails without overlapping them.
     */
    private static final VoxelShape RAIL_W =
            Block.box(1.0, 0.0, 3.0, 3.0,  2.0, 13.0);
    private static final VoxelShape RAIL_E =
            Block.box(13.0,0.0, 3.0, 15.0, 2.0, 13.0);
    // Crossbars along the top of the north and south sides.
    private static final VoxelShape CROSSBAR_N =
            Block.box(3.0, 12.0, 1.0, 13.0, 14.0, 3.0);
    /**
     * Crossbars sit at y 12–14, level with the post tops, and span x 3–13 between the posts.
     */
    private static final VoxelShape CROSSBAR_S =
            Block.box(3.0, 12.0, 13.0,13.0, 14.0, 15.0);
    /**
     * The shape is never rotated by FACING, so it is the same for every facing; this works because
     * the frame is symmetric apart from the crossbar sides.
     */
    private static final VoxelShape SHAPE =
            Shapes.or(
                    POST_NW, POST_NE, POST_SW, POST_SE,
                    RAIL_N, RAIL_S, RAIL_W, RAIL_E,
                    CROSSBAR_N, CROSSBAR_S);

    /**
     * New racks start EMPTY and facing north until getStateForPlacement overrides the facing.
     */
    public DryingRackBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(STAGE, Stage.EMPTY).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends DryingRackBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The rack faces back toward the placer: a player looking north places it with FACING
        // south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    // Outline and collision both use the frame shape.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DryingRackBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so all stage and item progress is computed on the server.
        if (level.isClientSide()) return null;
        // The type check keeps this ticker from being handed a block entity of another type, which
        // the cast would reject.
        return type == SylenixProduction.DRYING_RACK_BE.get()
                ? (lvl, pos, s, be) -> DryingRackBlockEntity.serverTick(lvl, pos, s, (DryingRackBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty hand → take the whole output stack if there is one, else open the menu.
        // The stack goes into the player's inventory (or on the floor if no room).
        if (!(level.getBlockEntity(pos) instanceof DryingRackBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Slot 1 is the output slot.
        ItemStack output = be.getItem(1);
        if (!output.isEmpty()) {
            // The client reports success without touching the inventory; only the server removes
            // and hands over the stack.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // Removes the full stack, e.g. all 12 items when the output holds 12.
            ItemStack taken = be.removeItem(1, output.getCount());
            if (player instanceof ServerPlayer sp) {
                // The copy is published before Inventory.add, because add shrinks the stack it is
                // given.
                PlatformEvents.publishItemAcquired(sp, taken.copy());
            }
            // Whatever is still in taken after add falls back to a drop at the player.
            if (!player.getInventory().add(taken) && !taken.isEmpty()) {
                player.drop(taken, false);
            }
            // A null player plays the sound for everyone nearby, including the user, at low volume
            // and raised pitch.
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.2f, 1.6f);
            return InteractionResult.SUCCESS;
        }
        return openMenu(level, pos, player);
    }

    /**
     * A held item always opens the menu, even when the output slot has items.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item → open menu.
        return openMenu(level, pos, player);
    }

    private InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof DryingRackBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // The menu opens only server-side; a non-ServerPlayer on the server still gets SUCCESS
        // without any menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // The rack's position is written into the extra data sent with the menu opening.
            sp.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
