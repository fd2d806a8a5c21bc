package com.sylenix.tree;

import com.sylenix.tool.hand.SylenixHandTools;
import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Rubber log — a {@link RotatedPillarBlock} with a tappable spile site on each
 * horizontal face. Spiles are installed via the treetap hand tool; the rubber
 * reservoir they drain lives on the companion {@link RubberLogBlockEntity}.
 *
 * <p><b>Tapping:</b> right-clicking a horizontal face of a living rubber tree
 * installs a spile at that face, driving the face's {@code BooleanProperty}
 * to {@code true}. At most {@value #MAX_SPILES} faces can be tapped at once.
 *
 * <p><b>Living-tree gate:</b> installation requires that the log is part of
 * a living tree — a vertical column rooted on dirt, with a
 * {@link RubberLeavesBlock} directly adjacent to one of the column's logs.
 *
 * <p>Breaking the block (outside creative) drops one treetap per installed
 * spile.
 */
public class RubberLogBlock extends RotatedPillarBlock implements EntityBlock {

    /**
     * Returned by codec(), so the block can be rebuilt from its Properties alone.
     */
    public static final MapCodec<RubberLogBlock> CODEC = simpleCodec(RubberLogBlock::new);

    /** Maximum number of simultaneously installed spiles per rubber log. */
    public static final int MAX_SPILES = 3;

    public static final BooleanProperty TAPPED_NORTH = BooleanProperty.create("tapped_north");
    public static final BooleanProperty TAPPED_SOUTH = BooleanProperty.create("tapped_south");
    public static final BooleanProperty TAPPED_EAST = BooleanProperty.create("tapped_east");
    public static final BooleanProperty TAPPED_WEST = BooleanProperty.create("tapped_west");

    public RubberLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(TAPPED_NORTH, false)
                .setValue(TAPPED_SOUTH, false)
                .setValue(TAPPED_EAST, false)
                .setValue(TAPPED_WEST, false));
    }

    @Override
    public MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // AXIS has to be registered first, since isLivingTree and isTrunkSegment read it on every
        // log.
        super.createBlockStateDefinition(builder); // AXIS from RotatedPillarBlock
        builder.add(TAPPED_NORTH, TAPPED_SOUTH, TAPPED_EAST, TAPPED_WEST);
    }

    /** Property corresponding to the given horizontal face, or {@code null} for vertical faces. */
    public static BooleanProperty propertyFor(Direction side) {
        // Only the four horizontal faces can hold a spile. UP and DOWN map to null, and every
        // caller checks for that.
        return switch (side) {
            case NORTH -> TAPPED_NORTH;
            case SOUTH -> TAPPED_SOUTH;
            case EAST -> TAPPED_EAST;
            case WEST -> TAPPED_WEST;
            default -> null;
        };
    }

    public static boolean isTapped(BlockState state, Direction side) {
        BooleanProperty prop = propertyFor(side);
        // The null check comes first, so a vertical face reads as untapped instead of failing on
        // getValue.
        return prop != null && state.getValue(prop);
    }

    /**
     * Result is 0 to 4. tryTap stops at MAX_SPILES, so with 3 taps the fourth face stays free.
     */
    private static int countSpiles(BlockState state) {
        int n = 0;
        if (state.getValue(TAPPED_NORTH)) n++;
        if (state.getValue(TAPPED_SOUTH)) n++;
        if (state.getValue(TAPPED_EAST)) n++;
        if (state.getValue(TAPPED_WEST)) n++;
        return n;
    }

    /**
     * Try to install a spile at {@code hit}'s face. Returns {@link InteractionResult#SUCCESS}
     * when the tap is accepted, {@link InteractionResult#CONSUME} when the interaction is
     * handled but did nothing (already-tapped face, spile cap reached, spent log, or not
     * a living tree). Non-horizontal hits return {@link InteractionResult#PASS}.
     */
    public InteractionResult tryTap(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        Direction side = hit.getDirection();
        BooleanProperty prop = propertyFor(side);
        // A top or bottom hit returns PASS instead of CONSUME, so the click can still fall through
        // to other handling.
        if (prop == null) {
            return InteractionResult.PASS;
        }
        // This runs before the cap check, so clicking an already-tapped face on a full log shows
        // already_tapped, not full.
        if (state.getValue(prop)) {
            overlay(player, "sylenix.treetap.already_tapped", ChatFormatting.GRAY);
            return InteractionResult.CONSUME;
        }
        if (countSpiles(state) >= MAX_SPILES) {
            overlay(player, "sylenix.treetap.full", ChatFormatting.GRAY);
            return InteractionResult.CONSUME;
        }

        // Block-entity gate: if this log is already "spent" (3 installs
        // across its lifetime), no more taps can go in.
        if (level.getBlockEntity(pos) instanceof RubberLogBlockEntity beCheck && beCheck.isSpent()) {
            overlay(player, "sylenix.treetap.spent", ChatFormatting.GRAY);
            return InteractionResult.CONSUME;
        }

        // Living-tree gate: must be part of a rooted trunk with leaves.
        if (!isLivingTree(level, pos)) {
            overlay(player, "sylenix.treetap.not_living", ChatFormatting.GRAY);
            return InteractionResult.CONSUME;
        }

        // The gates run on both sides and both return the same result, but only the server changes
        // state. The client just returns SUCCESS.
        if (!level.isClientSide()) {
            // Flag 3 notifies neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(prop, true), 3);
            // Credit the install on the BE; the first install seeds the reservoir.
            if (level.getBlockEntity(pos) instanceof RubberLogBlockEntity be) {
                // This runs after setBlock and counts toward the lifetime limit. On the first
                // install it also fills the reservoir.
                be.freshSpile();
            }
            // With a null player the sound reaches everyone nearby, the tapping player included.
            level.playSound(null, pos, SoundEvents.HONEY_BLOCK_BREAK, SoundSource.BLOCKS, 0.4f, 1.2f);
            overlay(player, "sylenix.treetap.installed", ChatFormatting.YELLOW);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns {@code true} when this rubber log is part of a "living" tree:
     * a vertical column of rubber logs rooted on dirt, with at least one
     * rubber leaf directly adjacent to a log in the column. The upward scan
     * is bounded to 32 segments. Stripped logs count as trunk segments.
     */
    public static boolean isLivingTree(BlockGetter level, BlockPos pos) {
        BlockState here = level.getBlockState(pos);
        // The starting block must be an unstripped rubber log. Stripped logs only count as
        // segments above or below it.
        if (!(here.getBlock() instanceof RubberLogBlock)) {
            return false;
        }
        // Horizontal rubber logs are never part of a living tree.
        if (here.getValue(AXIS) != Direction.Axis.Y) {
            return false;
        }

        // Walk to the bottom of the column.
        BlockPos bottom = pos;
        // The downward walk has no limit. It stops at the first block that is not a vertical
        // rubber or stripped rubber log.
        while (isTrunkSegment(level.getBlockState(bottom.below()))) {
            bottom = bottom.below();
        }
        // Bottom must be on dirt.
        if (!level.getBlockState(bottom.below()).is(BlockTags.DIRT)) {
            return false;
        }

        // Walk up and check each log in the column for an adjacent leaf.
        int climbed = 0;
        BlockPos cur = bottom;
        // The scan starts from the bottom, not from the clicked log, and checks at most 32
        // segments. On a 40-log trunk with leaves only beside logs 33 to 40, the result is false.
        while (climbed < 32 && isTrunkSegment(level.getBlockState(cur))) {
            // All six directions count, so a leaf block sitting on top of the trunk satisfies the
            // check.
            for (Direction d : Direction.values()) {
                if (level.getBlockState(cur.relative(d)).getBlock() instanceof RubberLeavesBlock) {
                    return true;
                }
            }
            cur = cur.above();
            climbed++;
        }
        return false;
    }

    private static boolean isTrunkSegment(BlockState state) {
        Block b = state.getBlock();
        // The stripped log is matched by identity, and it must also carry AXIS, because getValue
        // reads it here.
        boolean isSegment = b instanceof RubberLogBlock || b == SylenixTree.STRIPPED_RUBBER_LOG.get();
        return isSegment && state.getValue(AXIS) == Direction.Axis.Y;
    }

    private static void overlay(Player player, String key, ChatFormatting style) {
        // Only a server player receives the overlay, so the client-side pass of tryTap shows
        // nothing.
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable(key).withStyle(style));
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RubberLogBlockEntity(pos, state);
    }

    /**
     * When the rubber log is broken by a non-creative player, drop one
     * treetap per installed spile.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaks drop nothing. Drops happen only on the server, so items are spawned
        // once.
        if (!level.isClientSide() && !player.getAbilities().instabuild) {
            int spiles = countSpiles(state);
            if (spiles > 0) {
                // All spiles drop as one stack, for example 3 treetaps for 3 tapped faces.
                popResource(level, pos, new ItemStack(SylenixHandTools.TREETAP.get(), spiles));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
