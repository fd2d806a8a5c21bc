package com.sylenix.tool.hand;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.metallurgy.SylenixMetallurgy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Mortar and Pestle — grinds the player's crushed-ore items into dusts, consuming the ore and
 * returning the dust to the inventory. Reusable with limited durability.
 *
 * <p>Flow: hold a crushed ore in offhand, mortar in main hand, right-click. If the offhand item
 * has a corresponding dust, the mortar:
 * <ul>
 *   <li>Consumes the crushed ore.</li>
 *   <li>Puts the dust into the player's inventory (or drops it if full).</li>
 *   <li>Plays the grindstone-use sound and wears the mortar by 1 durability.</li>
 * </ul>
 *
 * <p>Support is driven by a hardcoded {@code conversions()} map mapping each crushed-ore item to
 * its dust.
 */
public class MortarAndPestleItem extends SylenixItem {

    /**
     * This cooldown is short and only throttles repeat clicks.
     */
    private static final int COOLDOWN_TICKS = 10;

    public MortarAndPestleItem(Properties props) {
        super(props, 0);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand grinds. This matches the MAINHAND slot reported on break below.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack offhand = player.getItemInHand(InteractionHand.OFF_HAND);
        Item dust = dustFor(offhand.getItem());
        // PASS leaves the click unhandled when the offhand holds nothing with a mapping.
        if (dust == null) return InteractionResult.PASS;

        ItemStack mortar = player.getItemInHand(hand);

        if (level instanceof ServerLevel sl) {
            // Consume one crushed ore, insert one dust.
            offhand.shrink(1);
            ItemStack dustStack = new ItemStack(dust);
            // If the inventory won't take the dust, it is dropped at the player rather than lost.
            if (!player.getInventory().add(dustStack)) {
                player.drop(dustStack, false);
            }
            // Durability-hurt the mortar — 1 use per grind.
            mortar.hurtAndBreak(1, sl,
                    player instanceof net.minecraft.server.level.ServerPlayer sp ? sp : null,
                    item -> player.onEquippedItemBroken(item, net.minecraft.world.entity.EquipmentSlot.MAINHAND));
        }
        // The sound and cooldown run on both sides, so the client also shows the cooldown and
        // returns SUCCESS.
        level.playSound(null, player.blockPosition(),
                SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 0.8f, 1.0f);
        player.getCooldowns().addCooldown(mortar, COOLDOWN_TICKS);
        return InteractionResult.SUCCESS;
    }

    /** Crushed ore → dust mapping, built fresh from the {@link SylenixMetallurgy} items. */
    public static Map<Item, Item> conversions() {
        // This builds a new map on every call, including every dustFor lookup. LinkedHashMap keeps
        // this order for MortarRecipe#all.
        Map<Item, Item> m = new LinkedHashMap<>();
        m.put(SylenixMetallurgy.CRUSHED_COPPER_ORE.get(),  SylenixMetallurgy.COPPER_DUST.get());
        m.put(SylenixMetallurgy.CRUSHED_IRON_ORE.get(),    SylenixMetallurgy.IRON_DUST.get());
        m.put(SylenixMetallurgy.CRUSHED_TIN_ORE.get(),     SylenixMetallurgy.TIN_DUST.get());
        m.put(SylenixMetallurgy.CRUSHED_ZINC_ORE.get(),    SylenixMetallurgy.ZINC_DUST.get());
        m.put(SylenixMetallurgy.CRUSHED_NICKEL_ORE.get(),  SylenixMetallurgy.NICKEL_DUST.get());
        m.put(SylenixMetallurgy.CRUSHED_SILVER_ORE.get(),  SylenixMetallurgy.SILVER_DUST.get());
        m.put(SylenixMetallurgy.CRUSHED_GOLD_ORE.get(),    SylenixMetallurgy.GOLD_DUST.get());
        return m;
    }

    /**
     * This returns null for any item without a mapping.
     */
    private static Item dustFor(Item crushed) {
        return conversions().get(crushed);
    }

    // ── Tooltip ──

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                         TooltipFlag flag, Consumer<Component> lines) {
        lines.accept(Component.translatable("item.sylenix.mortar_and_pestle.desc.1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.mortar_and_pestle.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
