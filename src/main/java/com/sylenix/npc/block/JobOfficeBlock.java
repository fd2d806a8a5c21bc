/*
 * A facing block that owns a JobOfficeBlockEntity. Its ticker runs the entity's static serverTick
 * on the server only. Using the block records the player and opens the menu, and the menu's buffer
 * holds both the block position and the listings available at that moment. The client therefore
 * starts from the listings of the moment it opened rather than asking for them.
 */
package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.data.JobListing;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Job Office: posts laborer listings (ticked by its block entity) and opens the
 * Hire / Gigs / Roster screen.
 */
public class JobOfficeBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The codec needs only properties, since facing is stored in the block state.
     */
    public static final MapCodec<JobOfficeBlock> CODEC = simpleCodec(JobOfficeBlock::new);

    public JobOfficeBlock(BlockBehaviour.Properties props) {
        super(props);
        // North is the fallback; placement always sets facing from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The opposite of the placer's horizontal direction, so the front faces the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JobOfficeBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Recording the interactor and opening the menu happen only on the server, and only when
        // the entity here is a JobOfficeBlockEntity. The result is SUCCESS either way.
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof JobOfficeBlockEntity be) {
            // The interactor's reputation drives the next listing batch.
            be.setLastInteractor(player);
            // JobOfficeMenu's client constructor reads the position first, then the listings.
            sp.openMenu(be, buf -> {
                buf.writeBlockPos(pos);
                // Written after the position. The write order must stay in step with what the menu
                // reads.
                JobListing.writeList(buf, be.availableLaborers());
            });
        }
        return InteractionResult.SUCCESS;
    }

    @Override @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        if (l.isClientSide() || t != NpcFacade.JOB_OFFICE_BE.get()) return null;
        // The type check above is what makes this cast hold.
        return (lvl, pos, st, be) -> JobOfficeBlockEntity.serverTick(lvl, pos, st, (JobOfficeBlockEntity) be);
    }
}
