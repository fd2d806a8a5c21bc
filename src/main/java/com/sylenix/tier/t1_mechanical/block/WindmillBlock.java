/*
 * Defines the windmill foot block: one instance per size, with a horizontal facing and a damaged
 * flag, creating the shared windmill block entity that draws it. Placement faces the block toward
 * the placer and clears damage, and an iron ingot clears damage on a damaged windmill. Placing,
 * repairing and removing all mark this position dirty with the shaft network manager, and placing
 * and removing also mark all six neighbours, so the network re-reads production after each change.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.MilestoneId;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Windmill block — T1 mechanical rotational producer.
 *
 * <p>Three sizes (Small/Medium/Large), all on a Y-axis shaft. Each size is held as a
 * separate block instance — the BE class itself is shared across all three.
 *
 * <p>{@link #FACING} is a horizontal direction set from the placing player's facing.
 *
 * <p>State: {@link #DAMAGED} = false (functioning) / true (damaged — output is halved).
 * Right-clicking a damaged windmill with an iron ingot repairs it.
 */
public class WindmillBlock extends HorizontalDirectionalBlock implements EntityBlock
{
    /**
     * Only the block properties are encoded, so a block decoded through this codec is always built
     * with the SMALL size.
     */
    public static final MapCodec<WindmillBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockBehaviour.propertiesCodec())
            .apply(i, p -> new WindmillBlock(p, WindmillSize.SMALL)));

    public static final BooleanProperty DAMAGED = BooleanProperty.create("damaged");

    private final WindmillSize size;

    public WindmillBlock(BlockBehaviour.Properties properties, WindmillSize size)
    {
        super(properties);
        // Size is fixed per block instance; WindmillBlockEntity reads it by casting its block
        // state's block and calling size().
        this.size = size;
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DAMAGED, false));
    }

    public WindmillSize size()
    {
        return this.size;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, DAMAGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx)
    {
        // The facing is the opposite of the placer's look direction, so a player looking north
        // gets a windmill facing south, toward them.
        return this.defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(DAMAGED, false);
    }

    /** Right-click handler — accepts an iron ingot to repair a damaged windmill. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Undamaged windmills and other items return PASS so ordinary item use goes ahead; the
        // client returns SUCCESS without changing anything and leaves the repair to the server.
        if (!state.getValue(DAMAGED)) return InteractionResult.PASS;
        if (!stack.is(Items.IRON_INGOT)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The milestone below needs a ServerPlayer, so any other player type passes.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        // Creative players keep the ingot.
        if (!player.isCreative()) stack.shrink(1);
        // Flag 3 both notifies neighbours and sends the new state to clients.
        level.setBlock(pos, state.setValue(DAMAGED, false), 3);
        if (level instanceof ServerLevel sl) {
            // Only this position is marked; on its next network tick the block entity recomputes
            // with a damage factor of 1.0 instead of 0.5.
            ShaftNetworkManager.get(sl).markDirty(pos);
        }
        // A null player sends the sound to everyone nearby, including the repairing player.
        level.playSound(null, pos, SoundEvents.IRON_GOLEM_REPAIR, SoundSource.BLOCKS, 0.8f, 1.1f);
        HiddenQuestListenerHub.onMilestone(sp, MilestoneId.WINDMILL_REPAIRED, 1L);
        return InteractionResult.SUCCESS;
    }

    // ----- EntityBlock ------------------------------------------------------

    @Override
    protected MapCodec<? extends WindmillBlock> codec()
    {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new WindmillBlockEntity(pos, state);
    }

    /** Rendered through the block entity — block-model rendering disabled. */
    @Override
    protected RenderShape getRenderShape(BlockState state)
    {
        // With the block model hidden, only the block entity's GeckoLib renderer draws the
        // windmill.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving)
    {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(pos);
            // Neighbours are marked as well so adjacent shaft nodes re-evaluate their connection
            // to the new windmill.
            for (Direction d : Direction.values()) {
                mgr.markDirty(pos.relative(d));
            }
        }
    }

    /**
     * This hook gets a ServerLevel directly, so unlike onPlace no client check is needed before
     * marking positions dirty.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston)
    {
        ShaftNetworkManager mgr = ShaftNetworkManager.get(level);
        mgr.markDirty(pos);
        for (Direction d : Direction.values()) {
            mgr.markDirty(pos.relative(d));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
