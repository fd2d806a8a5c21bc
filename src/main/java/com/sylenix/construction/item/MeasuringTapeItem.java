package com.sylenix.construction.item;

import com.sylenix.construction.mark.WorldPosMark;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Measuring Tape.
 *
 * <p>Two-stage clicker. The first right-click on a block server-side
 * latches {@link PlatformDataComponents#MEASURING_TAPE_POINT_A} onto
 * the held stack and sends a corner marker for the clicked block to
 * the player. A second right-click in the same dimension computes the
 * box dimensions defined by the two corners, reports them (and the
 * volume) via action-bar text, and sends a marker covering both
 * corners.
 *
 * <p>Sneak + right-click clears any latched point A.
 *
 * <p>Cross-dimension second clicks are rejected: the tape stores the
 * dimension id alongside the position, and a click in a different
 * dimension fails with an overlay message.
 */
public class MeasuringTapeItem extends Item {

    /** How long the client renders a marker. */
    public static final long MARKER_TTL_MILLIS = 10_000L;

    public MeasuringTapeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;

        // Server is authoritative — the item-component mutation only
        // happens server-side.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        ItemStack stack = ctx.getItemInHand();
        BlockPos clicked = ctx.getClickedPos();
        Identifier dimId = ctx.getLevel().dimension().identifier();

        WorldPosMark pointA = stack.get(PlatformDataComponents.MEASURING_TAPE_POINT_A.get());

        // Sneak is checked before anything else, so sneaking never latches a point. With nothing
        // latched it passes.
        if (player.isShiftKeyDown()) {
            if (pointA != null) {
                stack.remove(PlatformDataComponents.MEASURING_TAPE_POINT_A.get());
                sp.sendOverlayMessage(Component.translatable(
                        "item.sylenix.measuring_tape.point_a_cleared"));
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }

        // The first click latches A and sends a marker for that single block.
        if (pointA == null) {
            stack.set(PlatformDataComponents.MEASURING_TAPE_POINT_A.get(),
                    new WorldPosMark(clicked, dimId, System.currentTimeMillis()));
            ConstructionNetworking.sendMeasuringTapeMark(sp, clicked, Optional.empty(), MARKER_TTL_MILLIS);
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.measuring_tape.point_a_marked",
                    clicked.getX(), clicked.getY(), clicked.getZ()));
            return InteractionResult.CONSUME;
        }

        // A click in another dimension fails, and point A stays latched.
        if (!pointA.dimensionId().equals(dimId)) {
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.measuring_tape.wrong_dimension"));
            return InteractionResult.FAIL;
        }

        BlockPos a = pointA.pos();
        // The span is inclusive. A at (0,64,0) and a click at (3,66,9) give 4 x 3 x 10 = 120.
        int dx = Math.abs(a.getX() - clicked.getX()) + 1;
        int dy = Math.abs(a.getY() - clicked.getY()) + 1;
        int dz = Math.abs(a.getZ() - clicked.getZ()) + 1;
        // Widening to long before multiplying keeps a large span from overflowing int.
        long volume = (long) dx * dy * dz;

        sp.sendOverlayMessage(Component.translatable(
                "item.sylenix.measuring_tape.dimensions",
                dx, dy, dz, volume));

        // Point A stays latched so further measurements can reuse it;
        // sneak + right-click clears it.
        ConstructionNetworking.sendMeasuringTapeMark(sp, a, Optional.of(clicked), MARKER_TTL_MILLIS);
        return InteractionResult.CONSUME;
    }
}
