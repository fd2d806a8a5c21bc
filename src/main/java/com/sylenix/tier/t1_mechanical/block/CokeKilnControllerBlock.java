package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.platform.block.WrenchableBlock;
import com.sylenix.platform.transfer.WorkstationFluidUX;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Controller block — the front face of the Coke Kiln multiblock. States:
 *
 * <ul>
 *     <li>{@link #ASSEMBLED} — whether the multiblock pattern has validated.</li>
 *     <li>{@link #LIT} — whether the kiln is burning.</li>
 * </ul>
 *
 * <p>Right-click with a bucket drains or fills the coal-tar tank. Right-click otherwise tries to
 * form the structure if it isn't assembled, and opens the controller's menu once it is.
 */
public class CokeKilnControllerBlock extends HorizontalDirectionalBlock implements EntityBlock, WrenchableBlock {

    public static final MapCodec<CokeKilnControllerBlock> CODEC = simpleCodec(CokeKilnControllerBlock::new);
    public static final BooleanProperty ASSEMBLED = BooleanProperty.create("assembled");
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CokeKilnControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ASSEMBLED, false)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<CokeKilnControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here; the default state in the constructor sets
        // each of them.
        builder.add(FACING, ASSEMBLED, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Facing is opposite to the player's horizontal look, so the front face turns toward the
        // placer.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CokeKilnControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) return null; // server-only tick
        // The type check guards the cast inside the lambda; any other block entity type gets no
        // ticker.
        return type == Tier1Mechanical.COKE_KILN_CONTROLLER_BE.get()
                ? (tickLevel, tickPos, tickState, tickBlockEntity) -> CokeKilnControllerBlockEntity.tick(
                        tickLevel, tickPos, tickState, (CokeKilnControllerBlockEntity) tickBlockEntity)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // Pry-bar — let the item handle the click. Any other held item is
        // treated like an empty-hand click.
        if (stack.getItem() instanceof IronPryBarItem) {
            return InteractionResult.PASS;
        }
        // Buckets fill from or empty into the coal-tar tank, formed or not.
        if (level.getBlockEntity(pos) instanceof CokeKilnControllerBlockEntity be) {
            InteractionResult r = WorkstationFluidUX.handleBucket(level, pos, player, hand, stack, be.fluidHandler());
            if (r == InteractionResult.SUCCESS) return r;
        }
        // TRY_WITH_EMPTY_HAND routes the click into useWithoutItem, so holding any other item still
        // forms the structure or opens the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, SUCCESS is returned without touching the block entity. Forming and
        // opening the menu happen only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof CokeKilnControllerBlockEntity be) {
            if (!be.isAssembled()) {
                // Re-run the pattern match on each click. Server side only —
                // it's authoritative on whether the structure is correct.
                be.tryForm(level);
            }
            // The check is repeated because tryForm may have just assembled the structure, which
            // lets a single click both form the structure and open the menu.
            if (!be.isAssembled()) {
                return InteractionResult.CONSUME; // no menu
            }
            // The buffer carries the controller position to the client side of the menu.
            player.openMenu(
                    be,
                    (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(pos));
        }
        // Also reached when no controller block entity exists at pos; the click is consumed
        // without effect.
        return InteractionResult.CONSUME;
    }

    @Override
    public WrenchableBlock.WrenchAction wrenchAction(
            BlockState state,
            UseOnContext ctx) {
        return WrenchableBlock.controllerAction(ctx);
    }
}
