package com.sylenix.construction.block;

import com.sylenix.construction.menu.GhostProjectorMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Ghost Projector block.
 *
 * <p>Right-click opens the anchor-offset menu. The block's
 * {@link #PROJECTING} blockstate mirrors whether its block entity
 * currently holds an active projection.
 *
 * <p>Facing is horizontal (N/E/S/W) per
 * {@link HorizontalDirectionalBlock#FACING}, set opposite to the
 * placing player's facing.
 */
public class GhostProjectorBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final BooleanProperty PROJECTING =
            BooleanProperty.create("projecting");

    /**
     * simpleCodec needs a constructor that takes only Properties.
     */
    public static final MapCodec<GhostProjectorBlock> CODEC = simpleCodec(GhostProjectorBlock::new);

    public GhostProjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new block starts facing north and not projecting.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PROJECTING, false));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or setValue throws for them.
        builder.add(FACING, PROJECTING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces back toward the player who placed it.
        return this.defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GhostProjectorBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Server-side only for menu opening; client just acks the right-
        // click so the crosshair hand animation plays.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A server-side player that is not a ServerPlayer has the click consumed, but no menu
        // opens.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.CONSUME;
        // If the block entity is missing or of another type, the click passes through.
        if (!(level.getBlockEntity(pos) instanceof GhostProjectorBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // The block position is written to the open-menu buffer so the
        // client-side menu can locate this projector.
        SimpleMenuProvider provider = new SimpleMenuProvider(
                (containerId, inv, p) -> GhostProjectorMenu.serverSide(containerId, inv, be),
                Component.translatable("sylenix.menu.ghost_projector.title"));
        sp.openMenu(provider, buf -> buf.writeBlockPos(pos));
        return InteractionResult.CONSUME;
    }
}
