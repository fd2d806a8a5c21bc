package com.sylenix.npc.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A low bedroll: expedition provision, quarry camp bed, and a player spawn point. It is not a
 * vanilla bed, so it carries no bed parts or occupancy; the spawn it sets is reverted through
 * {@link BedrollRespawnAttachment} when the bedroll goes away.
 */
public class BedrollBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<BedrollBlock> CODEC = simpleCodec(BedrollBlock::new);

    /** A flat roll 3 pixels high. */
    private static final VoxelShape SHAPE = Shapes.box(0.0, 0.0, 0.0, 1.0, 0.1875, 1.0);

    public BedrollBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            ServerPlayer.RespawnConfig current = sp.getRespawnConfig();
            if (BedrollRespawnAttachment.respawnPointsAt(current, level.dimension(), pos)) {
                sp.sendSystemMessage(Component.translatable("block.sylenix.bedroll.spawn_already_set"));
                return InteractionResult.SUCCESS;
            }
            // The spawn the player had before is kept, so breaking the bedroll can restore it.
            BedrollRespawnAttachment.recordIfAbsent(sp, current, pos);
            // sendMessage true: the host tells the player the spawn point is set.
            sp.setRespawnPosition(new ServerPlayer.RespawnConfig(
                    LevelData.RespawnData.of(level.dimension(), pos, sp.getYRot(), 0f), true), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Players whose spawn was this bedroll get their earlier spawn back.
        BedrollRespawnAttachment.revertForBedAt(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
