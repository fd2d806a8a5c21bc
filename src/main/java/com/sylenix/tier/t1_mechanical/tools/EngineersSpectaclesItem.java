/*
 * Defines the engineer's spectacles item, which has a two-line expanded tooltip and no behavior of
 * its own. Whether it is worn in the head slot or through Curios is decided by the registration
 * factory and bootstrap in EngineersToolkit, not here.
 */
package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.core.item.SylenixItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * {@code sylenix:engineers_spectacles}. Registered as a head-slot equippable when
 * Curios is absent; with Curios present the Curios capability is registered instead.
 */
public class EngineersSpectaclesItem extends SylenixItem {

    public EngineersSpectaclesItem(Item.Properties properties) {
        super(properties, 1);
    }

    @Override
    protected boolean hasExpandedTooltip() {
        return true;
    }

    @Override
    protected void appendExpandedTooltip(
            ItemStack stack,
            TooltipContext context,
            TooltipFlag flag,
            Consumer<Component> lines
    ) {
        // The second line is dimmer and italic, matching the other toolkit items.
        lines.accept(Component.translatable("item.sylenix.engineers_spectacles.desc.1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.engineers_spectacles.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
