package com.sylenix.npc.zone.infirmary;

import com.sylenix.npc.api.WorkerClass;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Healing math. The base heal is a flat constant scaled by the medic's class efficiency.
 */
public final class InfirmaryHeal {

    private InfirmaryHeal() {}

    /** Base heal per Bandage at efficiency 1.0, before class scaling. */
    public static final int BASE_HEAL_PER_BANDAGE = 1500;

    /** Heal a single Bandage gives for a medic of the given class. */
    public static int healPerBandage(WorkerClass medicClass) {
        // Rounds to the nearest whole point: an efficiency of 1.25 gives 1875 and 0.9 gives 1350.
        return Math.round(BASE_HEAL_PER_BANDAGE * medicClass.efficiency());
    }

    /**
     * Consume one matching item from {@code buf} slots in {@code [from, from + count)}.
     * Decrements the stack in place. Returns {@code true} if an item was consumed.
     */
    public static boolean consumeOne(Container buf, int from, int count,
                                     Predicate<ItemStack> match) {
        // Slots are scanned in ascending order, so the lowest matching slot is drawn from first. A
        // count of 0 consumes nothing and returns false.
        for (int i = from; i < from + count; i++) {
            ItemStack s = buf.getItem(i);
            if (!s.isEmpty() && match.test(s)) {
                s.shrink(1);
                // A stack shrunk to zero is replaced with ItemStack.EMPTY so the slot holds the
                // shared empty value.
                if (s.isEmpty()) buf.setItem(i, ItemStack.EMPTY);
                return true;
            }
        }
        return false;
    }
}
