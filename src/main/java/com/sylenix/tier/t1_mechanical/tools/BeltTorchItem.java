package com.sylenix.tier.t1_mechanical.tools;

import com.sylenix.core.item.SylenixItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * {@code sylenix:belt_torch}: a durability-based light source.
 *
 * <p>The lit / burned-out distinction is encoded in the stack's damage value: the torch
 * counts as lit while its damage is below its maximum damage.
 */
public class BeltTorchItem extends SylenixItem {

    /** Ticks between two points of durability drain. */
    public static final int DRAIN_INTERVAL_TICKS = 180;

    public BeltTorchItem(Item.Properties properties) {
        super(properties, 1);
    }

    /**
     * Returns {@code true} while the torch still has durability left.
     */
    public static boolean isLit(ItemStack stack) {
        // Damage equal to max damage means burned out. With the belt torch's 200 durability the
        // torch counts as lit for damage 0 through 199. A stack with max damage 0 is never lit.
        return stack.getDamageValue() < stack.getMaxDamage();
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
        boolean lit = isLit(stack);
        Component statusLine = lit
                ? Component.translatable("tooltip.sylenix.belt_torch.lit")
                        .withStyle(ChatFormatting.GOLD)
                : Component.translatable("tooltip.sylenix.belt_torch.burned_out")
                        .withStyle(ChatFormatting.DARK_GRAY);
        lines.accept(statusLine);

        // Worked example: max 200 and damage 50 give "150 / 200". A burned-out torch shows "0 /
        // 200".
        int remaining = stack.getMaxDamage() - stack.getDamageValue();
        int total = stack.getMaxDamage();
        lines.accept(Component.translatable("tooltip.sylenix.belt_torch.durability",
                        remaining, total)
                .withStyle(ChatFormatting.GRAY));

        lines.accept(Component.translatable("tooltip.sylenix.belt_torch.repair_hint")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
