package com.sylenix.correspondence.block;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.network.CorrespondenceSync;
import com.sylenix.quest.QuestLifecycle;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The Letterbox. Placing one binds it as the placing player's letterbox, where letters and
 * rewards arrive and from which items and completion notices are sent. Right-click opens
 * {@link LetterboxMenu}; the contents live in {@link LetterboxBlockEntity}.
 */
public class LetterboxBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<LetterboxBlock> CODEC = simpleCodec(LetterboxBlock::new);

    /** True while any inbound slot holds an item. */
    public static final BooleanProperty HAS_UNREAD = BooleanProperty.create("has_unread");
    /** UP while an outbound package from this box waits for pickup. */
    public static final EnumProperty<OutboundFlag> OUTBOUND_FLAG = EnumProperty.create("outbound_flag", OutboundFlag.class);

    /** A post-mounted box, narrower than a full block. */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 16, 13);

    public LetterboxBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HAS_UNREAD, false)
                .setValue(OUTBOUND_FLAG, OutboundFlag.DOWN));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, HAS_UNREAD, OUTBOUND_FLAG);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LetterboxBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placing player's letterbox becomes this one; rewards held back for want of a box
        // are flushed into it.
        if (placer instanceof ServerPlayer sp) {
            CorrespondenceAttachments.correspondence(sp).setLetterboxPos(level.dimension(), pos.immutable());
            CorrespondenceSync.sendTo(sp);
            QuestLifecycle.flushPendingRewards(sp);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof LetterboxBlockEntity lb) {
                // The client's LetterboxMenu reads the position first.
                player.openMenu(lb, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
