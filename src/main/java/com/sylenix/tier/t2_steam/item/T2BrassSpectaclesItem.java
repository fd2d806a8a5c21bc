/*
 * A single-stack Tier 2 item whose only behavior beyond a plain item is its expanded tooltip. That
 * tooltip has a gray description line and then a dark-gray italic line.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Prospector's Brass Spectacles. A single-stack Tier 2 item with a two-line
 * expanded tooltip description.
 */
public class T2BrassSpectaclesItem extends SylenixItem {

    public T2BrassSpectaclesItem(Properties properties) {
        // stacksTo(1) limits each stack to one item.
        super(properties.stacksTo(1), 2);
    }

    @Override
    protected boolean hasExpandedTooltip() {
        return true;
    }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                          TooltipFlag flag, Consumer<Component> lines) {
        // The order of these lines sets the order in the tooltip, with the gray description above
        // the dark-gray italic line.
        lines.accept(Component.translatable("item.sylenix.t2_brass_spectacles.desc.1")
            .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.t2_brass_spectacles.desc.2")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
