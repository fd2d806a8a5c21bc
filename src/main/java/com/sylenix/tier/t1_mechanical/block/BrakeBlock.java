/*
 * Defines the brake block: an axis-oriented block, set by the clicked face and turned by world
 * rotations, whose block entity is created here. Empty-hand clicks and clicks with any item but
 * the pry bar open a brake menu through DrivetrainMenuOpener on the server, once the block at the
 * position is confirmed to still be a brake. Placing or removing it marks the shaft network dirty
 * at its position and its six neighbours, so connected shafts regroup with or without it.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.menu.BrakeMenu;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * T1 brake. A two-sided axis block whose {@link BrakeBlockEntity} drains SU from the driven
 * side; the drain is set from the {@link BrakeMenu} opened on right-click.
 */
public class BrakeBlock extends Block implements EntityBlock, WrenchableBlock {

    public static final MapCodec<BrakeBlock> CODEC = simpleCodec(BrakeBlock::new);

    /** The vanilla axis property; the brake has X, Y or Z orientation only. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public BrakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // X only fills the default; getStateForPlacement picks the real axis.
        this.registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<BrakeBlock> codec() {
        return CODEC;
    }

    @Override
    public WrenchableBlock.WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        // Reports ROTATE_FACING whatever the state or context.
        return WrenchableBlock.WrenchAction.ROTATE_FACING;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeps any properties the base class adds before adding AXIS.
        super.createBlockStateDefinition(builder);
        builder.add(AXIS);
    }

    /**
     * E.g. clicking the top face (UP) gives axis Y, and clicking an east or west side gives X.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The axis follows the clicked face.
        return this.defaultBlockState().setValue(AXIS, ctx.getClickedFace().getAxis());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn swaps X and Z; Y and half turns leave the axis as it is.
        return switch (rotation) {
            // E.g. an X brake turned CLOCKWISE_90 becomes Z, and a second quarter turn brings it
            // back to X.
            case CLOCKWISE_90, COUNTERCLOCKWISE_90 -> switch (state.getValue(AXIS)) {
                case X -> state.setValue(AXIS, Direction.Axis.Z);
                case Z -> state.setValue(AXIS, Direction.Axis.X);
                // A Y brake stands vertically, so a horizontal turn leaves it unchanged.
                default -> state;
            };
            // NONE and CLOCKWISE_180 keep the axis, since a half turn maps each axis onto itself.
            default -> state;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrakeBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Only the server level carries a shaft network manager.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // All six neighbours are marked so shafts touching either side of the brake regroup.
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A pry bar in hand is left to the pry bar.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // Any other item is treated like an empty hand and opens the menu.
        return openMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
            BlockPos pos, Player player, BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    private InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) {
            // The client just reports success; the server decides and opens the menu.
            return InteractionResult.SUCCESS;
        }
        // If the block at pos is no longer a brake, no menu opens and the click falls through.
        if (!(level.getBlockState(pos).getBlock() instanceof BrakeBlock)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer sp) {
            // The opener gets the position, a translated title and the BrakeMenu constructor to
            // build the menu with.
            DrivetrainMenuOpener.open(sp, pos,
                Component.translatable("sylenix.menu.brake.title"),
                BrakeMenu::new);
        }
        // SUCCESS is returned even when the player is not a ServerPlayer and nothing was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Marks the same cells as onPlace, before the base removal step runs.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
