/*
 * An item that carries a blueprint component. The constructor attaches an empty blueprint, so new
 * stacks already hold one. The tooltip reads that component to show the title, then either the
 * dimensions and block count or an empty notice, then the description and a hint. Right-clicking a
 * stack that has blocks opens the materials screen on the client and calls the viewed hook on the
 * server. Both the tooltip and use fall back to the empty blueprint when the component is missing.
 */
package com.sylenix.construction.blueprint;

import com.sylenix.construction.client.BlueprintMaterialsScreenOpener;
import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.quest.event.hooks.BlueprintMaterialsViewedHooks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item carrying a {@code BlueprintData} component. Tooltip surfaces the title,
 * dimensions, description and a usage hint.
 *
 * <p>Tier 2.
 */
public class BlueprintNote extends SylenixItem {

    /**
     * Passed to the SylenixItem constructor below.
     */
    public static final int TIER = 2;

    /**
     * Stacks hold up to 16, and the default component means the getOrDefault lookups below
     * normally find a real value.
     */
    public BlueprintNote(Item.Properties properties) {
        super(properties
                .stacksTo(16)
                // Blank stacks carry an empty blueprint by default.
                .component(PlatformDataComponents.BLUEPRINT_DATA.get(), BlueprintData.EMPTY),
                TIER);
    }

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, Item.TooltipContext ctx,
                                         TooltipFlag tooltipFlag,
                                         Consumer<Component> lines) {
        // If the component was removed, the empty blueprint is used instead, which gives the empty
        // line and no title or description.
        BlueprintData data = stack.getOrDefault(PlatformDataComponents.BLUEPRINT_DATA.get(),
                BlueprintData.EMPTY);

        // Title first, when present.
        data.metadata().title().ifPresent(title ->
                lines.accept(Component.literal(title)
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD)));

        int blockCount = data.blocks().size();
        // Emptiness is judged by entry count alone, so a blueprint with a nonzero size but no
        // entries still shows as empty.
        if (blockCount == 0) {
            lines.accept(Component.translatable("item.sylenix.blueprint_note.empty")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // For a synthesised pattern, size is width, height and depth. For example, a 3×2×3
            // pattern with 12 non-air cells passes the arguments 3, 2, 3 and 12.
            int sx = data.size().getX();
            int sy = data.size().getY();
            int sz = data.size().getZ();
            lines.accept(Component.translatable("item.sylenix.blueprint_note.dimensions",
                            sx, sy, sz, blockCount)
                    .withStyle(ChatFormatting.GRAY));
        }

        data.metadata().description().ifPresent(desc ->
                lines.accept(Component.literal(desc)
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));

        // Usage hint.
        lines.accept(Component.translatable("item.sylenix.blueprint_note.use_hint")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    /**
     * Right-click a non-empty blueprint note: the client opens the materials screen through
     * {@link BlueprintMaterialsScreenOpener}; the server fires
     * {@link BlueprintMaterialsViewedHooks#onMaterialsViewed}.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlueprintData data = stack.getOrDefault(
                PlatformDataComponents.BLUEPRINT_DATA.get(), BlueprintData.EMPTY);
        // Returning PASS here means neither side opens a screen or fires the hook for an empty
        // note.
        if (data.blocks().isEmpty()) return InteractionResult.PASS;

        // The swing runs before the side check, so it happens on both client and server.
        player.swing(hand);
        if (level.isClientSide()) {
            BlueprintMaterialsScreenOpener.open(stack);
        } else if (player instanceof ServerPlayer sp) {
            BlueprintMaterialsViewedHooks.onMaterialsViewed(sp);
        }
        return InteractionResult.SUCCESS;
    }
}
