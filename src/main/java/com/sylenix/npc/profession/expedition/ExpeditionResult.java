package com.sylenix.npc.profession.expedition;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The outcome of one resolved expedition, returned by {@link Expedition#resolve} and
 * applied by the post: rewards inserted to the output slots, coins credited to the
 * output as coin items, a kit item consumed if {@code kitLost}, and the worker resting
 * if {@code injured}.
 */
public record ExpeditionResult(List<ItemStack> rewards, int coins, boolean injured, boolean kitLost) {

    /**
     * Shared empty outcome: no rewards, no coins and no mishaps, with an immutable reward list.
     */
    public static final ExpeditionResult NOTHING = new ExpeditionResult(List.of(), 0, false, false);

    /**
     * Coin-only outcome with an empty, immutable reward list.
     */
    public static ExpeditionResult coins(int amount, boolean injured, boolean kitLost) {
        return new ExpeditionResult(List.of(), amount, injured, kitLost);
    }
}
