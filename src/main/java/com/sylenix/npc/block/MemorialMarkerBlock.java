/*
 * A small horizontally facing marker block whose placement creates a MemorialMarkerBlockEntity
 * holding the epitaph. Clicking it, with or without an item in hand, leads to one routine that
 * reads that block entity on the server and sends the player a translated chat line; the block
 * itself keeps only its facing and drops nothing.
 */
package com.sylenix.npc.block;

import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Memorial marker for a deceased worker. Using it shows the worker's epitaph: name, days
 * employed and cause of death.
 */
public class MemorialMarkerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Rebuilds the block from its properties alone; the facing lives in the block state, not in
     * the codec.
     */
    public static final MapCodec<MemorialMarkerBlock> CODEC = simpleCodec(MemorialMarkerBlock::new);

    /**
     * Three boxes in block units: an 8×4×8-pixel base, a 2-pixel-thick post rising from it to full
     * height, and a crossbar spanning x from 0.25 to 0.75 between heights 0.625 and 0.75. getShape
     * ignores FACING, so the crossbar runs along x for every facing.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Shapes.box(0.25, 0.0, 0.25, 0.75, 0.25, 0.75),
            Shapes.box(0.4375, 0.25, 0.4375, 0.5625, 1.0, 0.5625),
            Shapes.box(0.25, 0.625, 0.4375, 0.75, 0.75, 0.5625));

    public MemorialMarkerBlock(BlockBehaviour.Properties props) {
        super(props);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The marker faces back toward the placer: a player looking north places it with FACING
        // south.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MemorialMarkerBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /** No drops. */
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Breaking the marker yields nothing, and the epitaph goes away with its block entity.
        return Collections.emptyList();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return openInscription(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return openInscription(level, pos, player);
    }

    private InteractionResult openInscription(Level level, BlockPos pos, Player player) {
        // The client returns success without touching the block entity; the epitaph is looked up
        // and sent only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // PASS when the block entity is missing or of another type, so the interaction falls
        // through.
        if (!(level.getBlockEntity(pos) instanceof MemorialMarkerBlockEntity be)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            String name = be.workerName();
            String cause = be.cause();
            // Integer division by a 24000-tick day truncates: 50000 employment ticks show as 2
            // days, anything under 24000 as 0.
            long days = be.employmentTicks() / 24000L;
            // A missing name or cause becomes a dash, so the translation always receives three
            // arguments.
            sp.sendSystemMessage(Component.translatable(
                    "block.sylenix.memorial_marker.epitaph",
                    name == null ? "—" : name,
                    days,
                    cause == null ? "—" : cause));
        }
        return InteractionResult.SUCCESS;
    }
}
