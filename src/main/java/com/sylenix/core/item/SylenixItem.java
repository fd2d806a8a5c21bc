/*
 * Base item that stores a numeric tier and builds its tooltip from the inherited lines and a gold
 * tier line. After those it adds either subclass detail lines while Shift is held or a grey hint
 * that such lines exist. Subclasses opt in by overriding both the detail method and the flag
 * below.
 */
package com.sylenix.core.item;

import com.sylenix.core.client.TooltipModifierKeys;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class SylenixItem extends Item {

    public static final String TIER_KEY = "sylenix.tooltip.tier";
    public static final String SHIFT_HINT_KEY = "sylenix.tooltip.shift_hint";

    private final int tier;

    public SylenixItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    public final int tier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // Added on every hover after the inherited lines, with the tier as the translation
        // argument, so tier 3 fills the key's placeholder with 3.
        lines.accept(Component.translatable(TIER_KEY, tier).withStyle(ChatFormatting.GOLD));

        boolean expanded = TooltipModifierKeys.isShiftDown();
        if (expanded) {
            appendExpandedTooltip(stack, context, flag, lines);
        } else if (hasExpandedTooltip()) {
            // Reached only with Shift up and a subclass reporting extra lines. With Shift held,
            // the expanded method runs whether or not that flag is true, and no hint is added.
            lines.accept(Component.translatable(SHIFT_HINT_KEY)
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /** Subclasses override to add lines shown while Shift is held. */
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
            TooltipFlag flag, Consumer<Component> lines) {
        // Default: nothing beyond tier line.
    }

    /** Whether {@link #appendExpandedTooltip} adds anything beyond tier. Controls shift-hint. */
    protected boolean hasExpandedTooltip() {
        return false;
    }
}
