package com.sylenix.construction.item;

import com.sylenix.construction.mark.WorldPosMark;
import com.sylenix.construction.menu.SketchbookCaptureMenu;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.data.PlatformDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Builder's Sketchbook.
 *
 * <p>Two-corner marking model: sneak+right-click a block to store
 * corner A (with a client corner marker for
 * {@link #CORNER_MARKER_TTL_MILLIS}), then sneak+right-click another
 * block in the same dimension to open the capture menu server-side.
 * The selection is limited to {@link #MAX_DIM} blocks per axis.
 *
 * <p>Non-sneak clicks only show a hint telling the player to sneak.
 *
 * <p>Corner A lives on
 * {@link com.sylenix.platform.data.PlatformDataComponents#SKETCHBOOK_CORNER_A}.
 */
public class BuildersSketchbookItem extends SylenixItem {

    /** Maximum capture size per axis, in blocks. */
    public static final int MAX_DIM = 32;

    /** How long the client shows the corner-A marker. */
    public static final long CORNER_MARKER_TTL_MILLIS = 30_000L;

    /**
     * Builds the sketchbook; the second argument is passed to SylenixItem unchanged.
     */
    public BuildersSketchbookItem(Properties properties) {
        super(properties, 2);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // Without sneaking, the client only returns SUCCESS, and the server sends the hint. No
        // corner is stored and no menu opens.
        if (!player.isShiftKeyDown()) {
            // Sneak is required for any corner mark or menu open; a
            // plain click only shows a hint.
            if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable(
                        "item.sylenix.builders_sketchbook.hint_sneak_rclick"));
            }
            return InteractionResult.CONSUME;
        }

        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        ItemStack stack = ctx.getItemInHand();
        BlockPos clicked = ctx.getClickedPos();
        Identifier dimId = ctx.getLevel().dimension().identifier();

        // With no stored corner A, this click becomes corner A. Corner A is not removed anywhere
        // here, so later sneak-clicks keep measuring from the same A.
        WorldPosMark cornerA = stack.get(PlatformDataComponents.SKETCHBOOK_CORNER_A.get());
        if (cornerA == null) {
            stack.set(PlatformDataComponents.SKETCHBOOK_CORNER_A.get(),
                    new WorldPosMark(clicked, dimId, System.currentTimeMillis()));
            // Push the client-side corner marker so the player sees
            // their first click confirmed.
            ConstructionNetworking.sendSketchbookCornerMark(sp, clicked, CORNER_MARKER_TTL_MILLIS);
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.builders_sketchbook.corner_a_marked",
                    clicked.getX(), clicked.getY(), clicked.getZ()));
            return InteractionResult.CONSUME;
        }

        // A click in another dimension fails and leaves corner A unchanged.
        if (!cornerA.dimensionId().equals(dimId)) {
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.builders_sketchbook.corner_a_wrong_dimension"));
            return InteractionResult.FAIL;
        }

        BlockPos a = cornerA.pos();
        // The span is inclusive of both corners. Clicking corner A itself gives 1. With A at x=10,
        // x=41 gives 32 and passes, while x=42 gives 33 and is rejected.
        int dx = Math.abs(a.getX() - clicked.getX()) + 1;
        int dy = Math.abs(a.getY() - clicked.getY()) + 1;
        int dz = Math.abs(a.getZ() - clicked.getZ()) + 1;
        if (dx > MAX_DIM || dy > MAX_DIM || dz > MAX_DIM) {
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.builders_sketchbook.corner_b_too_big",
                    dx, dy, dz, MAX_DIM));
            return InteractionResult.FAIL;
        }

        // Both corners are written to the open-menu buffer for the client-side menu.
        final BlockPos b = clicked;
        // The menu factory runs server-side and gets both corners directly.
        SimpleMenuProvider provider = new SimpleMenuProvider(
                (containerId, inv, p) -> SketchbookCaptureMenu.serverSide(
                        containerId, inv, a, b),
                Component.translatable("menu.sylenix.sketchbook_capture.title"));
        // The cast selects the openMenu overload that takes a buffer writer. The client menu must
        // read the two positions in this same order, a then b.
        sp.openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) buf -> {
            buf.writeBlockPos(a);
            buf.writeBlockPos(b);
        });
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Sneaking passes through; plain use only shows the hint.
        if (player.isShiftKeyDown()) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.builders_sketchbook.hint_sneak_rclick"));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean hasExpandedTooltip() {
        return true;
    }

    @Override
    protected void appendExpandedTooltip(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipFlag flag,
            Consumer<Component> lines) {
        // The fourth tooltip line receives MAX_DIM as its argument, so the shown limit follows the
        // constant.
        lines.accept(Component.translatable("item.sylenix.builders_sketchbook.tooltip.line1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.builders_sketchbook.tooltip.line2")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.builders_sketchbook.tooltip.line3")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable(
                "item.sylenix.builders_sketchbook.tooltip.line4", MAX_DIM)
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
