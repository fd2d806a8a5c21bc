/*
 * Defines a directional gearbox block whose state holds an output facing and a mode, backed by a
 * GearboxBlockEntity. Right-clicks with any item except the pry bar, and with an empty hand, go
 * through openMenu. On the server, openMenu opens a GearboxMenu for the block's position through
 * DrivetrainMenuOpener. The wrench rotates FACING, and rotate() turns it under world rotations.
 * Placing or removing the gearbox marks its position and the six around it dirty in the
 * ShaftNetworkManager, so the shafts next to it are flagged.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.menu.DrivetrainMenuOpener;
import com.sylenix.tier.t1_mechanical.menu.GearboxMenu;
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
 * T1 1:2 gearbox. {@link #FACING} points at the output face (input on the opposite face);
 * {@link #MODE} picks SPEEDUP or TORQUEUP and is toggled from the {@link GearboxMenu}.
 */
public class GearboxBlock extends Block implements EntityBlock, WrenchableBlock {

    public static final MapCodec<GearboxBlock> CODEC = simpleCodec(GearboxBlock::new);

    /** Output face; the input is the opposite face. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /**
     * An enum property named mode over GearboxMode; the default state starts at SPEEDUP.
     */
    public static final EnumProperty<GearboxMode> MODE = EnumProperty.create("mode", GearboxMode.class);

    public GearboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The output starts north by default; getStateForPlacement replaces FACING with the
        // clicked face.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MODE, GearboxMode.SPEEDUP));
    }

    @Override
    protected MapCodec<GearboxBlock> codec() {
        return CODEC;
    }

    @Override
    public WrenchableBlock.WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        // Every wrench use asks for a facing rotation, whatever the context.
        return WrenchableBlock.WrenchAction.ROTATE_FACING;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, MODE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The output faces away from the clicked block; the input sits against it.
        return defaultBlockState().setValue(FACING, ctx.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation.rotate leaves UP and DOWN unchanged, so only horizontal outputs turn; for
        // example, CLOCKWISE_90 turns NORTH into EAST. MODE is carried over as it is.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GearboxBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item other than the pry bar opens the menu instead of being used, so a block in
        // hand is not placed against the gearbox by this click.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        return openMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    /**
     * Both use paths share this method. The client gets SUCCESS at once, a missing block entity
     * gives PASS, and the server opens the menu.
     */
    private InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // PASS when the block entity at pos is missing or of another type, leaving the click for
        // other handlers.
        if (!(level.getBlockEntity(pos) instanceof GearboxBlockEntity)) return InteractionResult.PASS;
        // Only a ServerPlayer can be sent the menu; any other Player still gets SUCCESS and
        // nothing opens.
        if (player instanceof ServerPlayer sp) {
            DrivetrainMenuOpener.open(sp, pos,
                    Component.translatable("sylenix.menu.gearbox.title"),
                    GearboxMenu::new);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // The shaft network is updated on the server only; the client skips the marking.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Marking pos plus one neighbour per direction flags seven positions, covering both
            // the input face and the output face.
            for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
        // The removal hook already receives a ServerLevel, so no side check is needed before
        // marking.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
        // Marking happens before super performs the regular neighbour updates.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
