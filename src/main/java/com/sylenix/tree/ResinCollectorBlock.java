/*
 * Defines the collector block: a small bucket shape, a four-step FILL_LEVEL property, its block
 * entity and a server-only ticker. The block entity owns the resin count and rewrites FILL_LEVEL
 * whenever the count changes. On the server, a right-click empties the stock through take(), plays
 * a sound, gives or drops the stack and publishes an item-acquired event.
 */
package com.sylenix.tree;

import com.sylenix.platform.event.PlatformEvents;
import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The resin collector — a small block placed next to a tapped rubber log.
 * Periodically pulls resin out of tapped logs on its horizontal sides and
 * stockpiles up to 16 units. Right-click moves the stockpile into the
 * player's inventory.
 *
 * <p>{@code fill_level} reflects the stockpile size:
 * <ul>
 *   <li>{@code 0} — empty</li>
 *   <li>{@code 1} — 1-4 sticky_resin</li>
 *   <li>{@code 2} — 5-8 sticky_resin</li>
 *   <li>{@code 3} — 9-16 sticky_resin</li>
 * </ul>
 */
public class ResinCollectorBlock extends Block implements EntityBlock {

    /**
     * Rebuilt from Properties alone, so the block can hold no other constructor state; codec()
     * returns it.
     */
    public static final MapCodec<ResinCollectorBlock> CODEC = simpleCodec(ResinCollectorBlock::new);

    /**
     * The 0-3 range must cover every band computed by the block entity's syncFillLevel; a value
     * outside it would make setValue throw.
     */
    public static final IntegerProperty FILL_LEVEL = IntegerProperty.create("fill_level", 0, 3);

    /** Hitbox shape — short, square bucket on a thin base. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2.0, 0.0, 2.0, 14.0, 4.0, 14.0),
            Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0)
    );

    public ResinCollectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed collectors start empty. This works because the super constructor has already
        // built the state definition, including FILL_LEVEL, through createBlockStateDefinition.
        registerDefaultState(defaultBlockState().setValue(FILL_LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FILL_LEVEL);
    }

    @Override
    protected MapCodec<? extends ResinCollectorBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Collision uses the same shape as the outline, so entities rest on the 4-pixel bucket and
        // 1-pixel base rather than a full cube.
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResinCollectorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker: resin is gathered only on the server, and clients see the stock
        // through the block state that setBlock sends them.
        if (level.isClientSide()) return null;
        // The type check makes the cast in the lambda hold; any other type gets no ticker.
        return type == SylenixTree.RESIN_COLLECTOR_BE.get()
                ? (lvl, pos, s, be) -> ResinCollectorBlockEntity.serverTick(lvl, pos, s, (ResinCollectorBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS when the block entity is missing or of another class, so the click falls through to
        // other handling.
        if (!(level.getBlockEntity(pos) instanceof ResinCollectorBlockEntity be)) return InteractionResult.PASS;
        // The client reports success for the hand swing but leaves the stock alone; only the
        // server calls take().
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack out = be.take();
        if (out.isEmpty()) {
            // Empty collector: action-bar feedback only.
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("sylenix.resin_collector.empty")
                        .withStyle(ChatFormatting.GRAY));
            }
            return InteractionResult.CONSUME;
        }

        // Slightly randomised pickup pitch.
        final float PITCH_LOW = 0.85f;
        final float PITCH_SPREAD = 0.2f;
        // nextFloat is in [0, 1), so the pitch falls in [0.85, 1.05); for example, 0.5 gives 0.85
        // + 0.1 = 0.95.
        float pitch = PITCH_LOW + (level.getRandom().nextFloat() * PITCH_SPREAD);
        level.playSound(null, pos,
                SoundEvents.HONEY_BLOCK_FALL, SoundSource.BLOCKS,
                0.6f, pitch);

        // Publish a copy: the original stack may be merged into the inventory.
        ItemStack acquired = out.copy();
        // If all seven resin fit, add can shrink out to 0 while acquired still reports 7; anything
        // that does not fit is dropped at the player.
        if (!player.getInventory().add(out)) player.drop(out, false);
        if (player instanceof ServerPlayer sp) {
            PlatformEvents.publishItemAcquired(sp, acquired);
        }
        return InteractionResult.SUCCESS;
    }
}
