package com.sylenix.tool.hand;

import com.sylenix.core.item.SylenixItem;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * Wire-Drawing Plate — a die used as a crafting remainder. Instead of vanishing
 * it damages itself: each craft bumps the stack's DAMAGE by 1, and it
 * disintegrates when DAMAGE reaches max.
 */
public class WireDrawingPlateItem extends SylenixItem {

    public WireDrawingPlateItem(Item.Properties properties) {
        super(properties, 0);
    }

    @Override protected boolean hasExpandedTooltip() { return true; }

    /** Craft-damage remainder: +1 DAMAGE per use (null = disintegrate at max). */
    public ItemStackTemplate getCraftingRemainder(ItemInstance instance) {
        Integer currentDamage = instance.get(DataComponents.DAMAGE);
        // A missing DAMAGE counts as 0.
        int damage = currentDamage == null ? 0 : currentDamage;
        Integer maxDamage = instance.get(DataComponents.MAX_DAMAGE);
        // With no MAX_DAMAGE, max is 0 and the plate never disintegrates.
        int max = maxDamage == null ? 0 : maxDamage;
        int newDamage = damage + 1;
        // For example, with max 64 a fresh plate gives 64 crafts. The craft at damage 63 returns
        // null.
        if (max > 0 && newDamage >= max) return null;
        // The template carries only this DAMAGE value. No other component of the instance is
        // copied.
        DataComponentPatch patch = DataComponentPatch.builder()
                .set(DataComponents.DAMAGE, newDamage)
                .build();
        return new ItemStackTemplate(this, patch);
    }
}
