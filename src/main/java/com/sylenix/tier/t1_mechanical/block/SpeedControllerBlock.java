/*
 * Defines an axis-oriented block that creates a SpeedControllerBlockEntity, opens its menu when
 * used, and asks the shaft network manager to recheck connections when it is placed or removed.
 * Placement takes the axis from the clicked face, and horizontal rotation swaps X and Z while Y
 * stays put. Both use paths share openMenu, which works only on the server and only when the
 * matching block entity is present. Place and removal each mark the block's own position and all
 * six neighbours dirty, so networks on every side are rebuilt.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.menu.DrivetrainMenuOpener;
import com.sylenix.tier.t1_mechanical.menu.SpeedControllerMenu;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Wrench-rotatable axis block that hosts the speed-controller block entity.
 * The target RPM is set via the menu; see {@link SpeedControllerBlockEntity}
 * for the transform.
 *
 * <p>Opens the menu on right-click via {@link DrivetrainMenuOpener}.
 * Using an iron pry bar on it passes instead of opening the menu.</p>
 */
public class SpeedControllerBlock extends Block implements EntityBlock, WrenchableBlock {
    public static final MapCodec<SpeedControllerBlock> CODEC = simpleCodec(SpeedControllerBlock::new);

    /**
     * The vanilla AXIS property, which SpeedControllerBlockEntity.axis() reads through this field
     * to orient its input and output.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public SpeedControllerBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<SpeedControllerBlock> codec() {
        return CODEC;
    }

    @Override
    public WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        // Returns ROTATE_FACING for every state and context, whatever face was clicked.
        return WrenchAction.ROTATE_FACING;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Clicking the top of a block (face UP) gives a Y-axis controller, and clicking an east or
        // west face gives X.
        return defaultBlockState().setValue(AXIS, ctx.getClickedFace().getAxis());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn swaps X and Z, and a Y axis is unchanged by any rotation. NONE and
        // CLOCKWISE_180 fall to the default because an axis is the same after a half turn.
        return switch (rotation) {
            case CLOCKWISE_90, COUNTERCLOCKWISE_90 -> switch (state.getValue(AXIS)) {
                case X -> state.setValue(AXIS, Direction.Axis.Z);
                case Z -> state.setValue(AXIS, Direction.Axis.X);
                default -> state;
            };
            default -> state;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpeedControllerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning PASS keeps the menu closed when an iron pry bar is used on the block.
        if (stack.getItem() instanceof IronPryBarItem) {
            return InteractionResult.PASS;
        }
        return openMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    private InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        // The client reports SUCCESS without opening anything, and the menu is opened only by the
        // server branch below.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Without a SpeedControllerBlockEntity at pos the menu has nothing to edit, so the use is
        // passed on.
        if (!(level.getBlockEntity(pos) instanceof SpeedControllerBlockEntity)) return InteractionResult.PASS;
        // Only a ServerPlayer can be sent the menu, yet any other player still gets SUCCESS.
        if (player instanceof ServerPlayer sp) {
            DrivetrainMenuOpener.open(sp, pos,
                    Component.translatable("sylenix.menu.speed_controller.title"),
                    SpeedControllerMenu::new);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Marks this position and its six neighbours, and only on a server level, so the networks
        // on each side are rebuilt around the new node.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // The level is always a ServerLevel here, so no side check is needed before marking this
        // position and its neighbours ahead of the super call.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
