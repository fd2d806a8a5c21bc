package com.sylenix.tool.hand;

import com.sylenix.core.item.SylenixItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Flint Hammer — a durability hand tool that stays in the crafting grid as a remainder,
 * taking one point of damage per craft.
 */
public class FlintHammerItem extends SylenixItem {

    public FlintHammerItem(Properties props) {
        super(props, 0);
    }

    /** 1 damage per use; returns no remainder once the hammer reaches its max damage. The
     *  {@code ItemStackTemplate} carries a components patch (only {@code DAMAGE}) rather than
     *  a full stack. */
    public net.minecraft.world.item.ItemStackTemplate getCraftingRemainder(
            net.minecraft.world.item.ItemInstance instance) {
        // A missing DAMAGE counts as 0.
        Integer damageObj = instance.get(net.minecraft.core.component.DataComponents.DAMAGE);
        int damage = (damageObj == null) ? 0 : damageObj;
        Integer maxObj = instance.get(net.minecraft.core.component.DataComponents.MAX_DAMAGE);
        // A missing MAX_DAMAGE gives 0, and the hammer then never breaks.
        int max = (maxObj == null) ? 0 : maxObj;
        int newDamage = damage + 1;
        // With max 64, crafts at damage 0 through 62 return a hammer. The craft at damage 63
        // reaches 64 and returns nothing, so the hammer lasts 64 crafts.
        if (max > 0 && newDamage >= max) return null;   // broke; no remainder
        net.minecraft.core.component.DataComponentPatch patch =
                net.minecraft.core.component.DataComponentPatch.builder()
                        .set(net.minecraft.core.component.DataComponents.DAMAGE, newDamage)
                        .build();
        // The patch carries only DAMAGE. No other component of the used hammer is set on the
        // remainder.
        return new net.minecraft.world.item.ItemStackTemplate(this, patch);
    }

    // ── Tooltip ──

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                         TooltipFlag flag, Consumer<Component> lines) {
        lines.accept(Component.translatable("item.sylenix.flint_hammer.desc.1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.flint_hammer.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
