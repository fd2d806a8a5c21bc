package com.sylenix.tool.hand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Lightweight data record describing a mortar-grinding conversion.
 *
 * <p>{@link MortarAndPestleItem#conversions()} remains the runtime source of truth; this
 * record is a read-only projection of it.
 */
public record MortarRecipe(ItemStack input, ItemStack output) {

    /** Build the full list from {@link MortarAndPestleItem#conversions()}. One record per
     *  crushed-ore → dust pair. */
    public static List<MortarRecipe> all() {
        // This makes one record per map entry, in map order, each with a count of 1 to match
        // use().
        List<MortarRecipe> out = new ArrayList<>();
        for (Map.Entry<Item, Item> e : MortarAndPestleItem.conversions().entrySet()) {
            // These stacks are new on every call, so changing them leaves the conversion map
            // untouched.
            out.add(new MortarRecipe(new ItemStack(e.getKey()), new ItemStack(e.getValue())));
        }
        return out;
    }
}
