/*
 * Controller block for the trip hammer. It holds the facing and the hammer mode in its block state
 * and hands the work to TripHammerAnvilBlockEntity. A server-only ticker drives the block entity.
 * A right-click with an item tries to load one item into the anvil; an empty hand goes through the
 * static openMenu, which the pivot beam also calls. openMenu tries to form the structure first and
 * opens the menu only once the anvil reports it is assembled. cycleMode rewrites MODE in the block
 * state and is static, so the menu side can call it with just a level and position.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;
import com.sylenix.tier.t1_mechanical.tools.IronPryBarItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Controller block of the trip hammer: the anvil, with the pivot beam above it and the cam
 * shaft two above. {@link #MODE} holds the hammer mode (crush / plate / quench), cycled from the
 * menu. Right-click here, on the beam or on the cam shaft forms the structure and opens the menu.
 */
public class TripHammerAnvilBlock extends HorizontalDirectionalBlock implements EntityBlock, WrenchableBlock {

    public static final MapCodec<TripHammerAnvilBlock> CODEC = simpleCodec(TripHammerAnvilBlock::new);

    /**
     * Kept in the block state rather than in the block entity, so a mode change is a block update
     * that every client sees.
     */
    public static final EnumProperty<HammerMode> MODE = EnumProperty.create("mode", HammerMode.class);

    public TripHammerAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new anvil starts facing north in CRUSH mode; placement then replaces the facing.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MODE, HammerMode.CRUSH));
    }

    @Override
    protected MapCodec<TripHammerAnvilBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces back toward the placing player; a player looking east places an anvil
        // facing west.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TripHammerAnvilBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker at all, so the block entity's tick runs only on the server.
        if (level.isClientSide()) return null; // server-only auto-push
        // The type is compared with the registered anvil type before the cast, so the ticker is
        // handed only to a TripHammerAnvilBlockEntity; any other type gets null.
        return type == Tier1Mechanical.TRIP_HAMMER_ANVIL_BE.get()
                ? (tickLevel, tickPos, tickState, tickBlockEntity) -> TripHammerAnvilBlockEntity.tick(
                        tickLevel, tickPos, tickState, (TripHammerAnvilBlockEntity) tickBlockEntity)
                : null;
    }

    /**
     * Shared menu opener for the anvil, the pivot beam and the cam shaft. Forms the structure
     * if needed; the menu opens only once it is assembled.
     */
    public static InteractionResult openMenu(Level level, BlockPos pos, Player player,
            TripHammerAnvilBlockEntity anvil) {
        // The client returns at once; forming and opening the menu happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Forming is tried only when the anvil isn't assembled yet, so an assembled structure
        // isn't checked again on every click.
        if (!anvil.isAssembled()) {
            anvil.tryForm(level);
        }
        // Checked a second time because tryForm may fail, for example when the beam or cam shaft
        // is missing, and then no menu may open.
        if (!anvil.isAssembled()) {
            return InteractionResult.CONSUME; // no menu
        }
        // pos is the anvil's own position, even when the click landed on the beam, because the
        // beam passes the position below it.
        player.openMenu(anvil, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
        return InteractionResult.CONSUME;
    }

    /** Steps MODE CRUSH → PLATE → QUENCH → CRUSH. */
    public static void cycleMode(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Returns without change if the block at pos is no longer an anvil, such as when it was
        // replaced before the call.
        if (!state.hasProperty(MODE)) return;
        // Each mode maps to the next one; for example, PLATE becomes QUENCH, and QUENCH wraps back
        // to CRUSH.
        HammerMode next = switch (state.getValue(MODE)) {
            case CRUSH -> HammerMode.PLATE;
            case PLATE -> HammerMode.QUENCH;
            case QUENCH -> HammerMode.CRUSH;
        };
        // UPDATE_ALL notifies neighbours and sends the new state to clients, so the change shows
        // on both sides.
        level.setBlock(pos, state.setValue(MODE, next), Block.UPDATE_ALL);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // A pry bar click passes straight through, so it is never inserted or used to open the
        // menu.
        if (stack.getItem() instanceof IronPryBarItem) return InteractionResult.PASS;
        // An item with a recipe in the current mode goes into the empty input slot.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof TripHammerAnvilBlockEntity anvil
                && anvil.tryInsert(stack)) {
            // One item is taken per click, and creative players keep theirs.
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        // This covers the client, a refused insert and a missing block entity; the click then
        // continues as an empty-hand use, which opens the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Without the block entity there is nothing to open, so the click passes.
        if (level.getBlockEntity(pos) instanceof TripHammerAnvilBlockEntity anvil) {
            return openMenu(level, pos, player, anvil);
        }
        return InteractionResult.PASS;
    }

    @Override
    public WrenchableBlock.WrenchAction wrenchAction(BlockState state, UseOnContext ctx) {
        // Wrench handling uses WrenchableBlock's shared controller action; this block adds nothing
        // of its own.
        return WrenchableBlock.controllerAction(ctx);
    }
}
