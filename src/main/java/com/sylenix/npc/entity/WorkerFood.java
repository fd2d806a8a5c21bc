/*
 * Maps a food item to how much worker food it restores. Items in the sylenix:prepared_meal item
 * tag give 80 and anything else gives 50. WorkerBrain's pantry-eating step adds that amount to the
 * worker's food need.
 */
package com.sylenix.npc.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Worker food classification. Prepared meals restore more food than other items. */
public final class WorkerFood {
    private WorkerFood() {}

    public static final TagKey<Item> PREPARED_MEAL = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("sylenix", "prepared_meal"));

    public static final int MEAL_FOOD_VALUE = 80;
    public static final int DEFAULT_FOOD_VALUE = 50;

    /**
     * Any stack outside the tag, an empty one included, gets the default 50, which is why
     * consumeAtPantry rejects empty stacks before calling this.
     */
    public static int restoreValue(ItemStack stack) {
        return stack.is(PREPARED_MEAL) ? MEAL_FOOD_VALUE : DEFAULT_FOOD_VALUE;
    }
}
