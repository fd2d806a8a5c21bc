package com.sylenix.npc.profession.expedition;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.PantryBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The expedition supply check: a party may depart only when the supply container is fully
 * kitted (campfire, bedroll, tent in their slots) and holds {@code days × }{@link #FOOD_PER_DAY} food.
 */
public final class Provisions {

    /**
     * Food needed is FOOD_PER_DAY per day, and a trip of zero or fewer days counts as one. For
     * example, 3 days needs 12 food and 0 days needs 4.
     */
    public static final int FOOD_PER_DAY = 4;

    public static final int SLOT_CAMPFIRE = 0;
    public static final int SLOT_BEDROLL = 1;
    public static final int SLOT_TENT = 2;
    public static final int SLOT_FOOD = 3;

    private Provisions() {}

    public static boolean isCampfire(ItemStack stack) {
        return stack.is(Items.CAMPFIRE);
    }

    public static boolean isBedroll(ItemStack stack) {
        return stack.is((Item) NpcFacade.BEDROLL.get());
    }

    public static boolean isTent(ItemStack stack) {
        return stack.is(NpcFacade.TENT.get());
    }

    public static boolean isFood(ItemStack stack) {
        return stack.is(PantryBlockEntity.WORKER_FOOD);
    }

    public static int foodCount(Container chest) {
        ItemStack stack = chest.getItem(SLOT_FOOD);
        // A non-food stack in the food slot counts as zero, so the wrong item there always fails
        // the check.
        return isFood(stack) ? stack.getCount() : 0;
    }

    /** True when the supply chest holds the campfire/bedroll/tent and enough food for the trip. */
    public static boolean satisfied(Container chest, int days) {
        return isCampfire(chest.getItem(SLOT_CAMPFIRE))
                && isBedroll(chest.getItem(SLOT_BEDROLL))
                && isTent(chest.getItem(SLOT_TENT))
                && foodCount(chest) >= FOOD_PER_DAY * Math.max(1, days);
    }

    /** Spends the food for the trip. */
    public static void consume(Container chest, int days) {
        ItemStack food = chest.getItem(SLOT_FOOD);
        if (isFood(food)) {
            // This uses the same Math.max(1, days) as satisfied(), so the amount spent matches the
            // amount checked. For example, days = 0 still spends 4.
            food.shrink(FOOD_PER_DAY * Math.max(1, days));
            if (food.isEmpty()) {
                // An emptied stack is replaced with the shared EMPTY stack.
                chest.setItem(SLOT_FOOD, ItemStack.EMPTY);
            }
        }
        // The container is marked changed even when the food slot held no food.
        chest.setChanged();
    }
}
