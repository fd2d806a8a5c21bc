package com.sylenix.npc.zone.quarry;

import com.sylenix.npc.profession.expedition.Provisions;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * The camp kit: a three-slot container holding a bedroll, a campfire and a food stack.
 * Larger shifts just eat more food from the single food stack.
 */
public final class CampKit {

    /** Food units eaten per shift day. */
    public static final int FOOD_PER_DAY = 4;

    public static final int SLOT_BEDROLL = 0;
    public static final int SLOT_CAMPFIRE = 1;
    public static final int SLOT_FOOD = 2;

    private CampKit() {}

    /** Units of food currently in the kit. */
    public static int foodCount(Container c) {
        ItemStack f = c.getItem(SLOT_FOOD);
        // A non-food stack in the food slot counts as zero units.
        return Provisions.isFood(f) ? f.getCount() : 0;
    }

    /** True iff both gear items are present and food covers every day of {@code days}. */
    public static boolean satisfied(Container c, int days) {
        // Days below 1 still need one day's food; for example, 3 days need 12 units.
        return Provisions.isBedroll(c.getItem(SLOT_BEDROLL))
            && Provisions.isCampfire(c.getItem(SLOT_CAMPFIRE))
            && foodCount(c) >= FOOD_PER_DAY * Math.max(1, days);
    }

    /** Eat the shift's food. No-op if the food slot doesn't hold food. */
    public static void consumeFood(Container c, int days) {
        ItemStack f = c.getItem(SLOT_FOOD);
        if (!Provisions.isFood(f)) return;
        // Takes at least one day's food even when days is 0 or negative.
        f.shrink(FOOD_PER_DAY * Math.max(1, days));
        // A drained stack is replaced with the shared EMPTY stack.
        if (f.isEmpty()) c.setItem(SLOT_FOOD, ItemStack.EMPTY);
        // Marks the container dirty so the change is saved.
        c.setChanged();
    }
}
