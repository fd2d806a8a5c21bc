package com.sylenix.economy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Sovereign coins: counting, paying out and taking them from a player or a container. */
public final class Coins {
    private Coins() {}

    /** The sovereign coin item ({@code Tier2Steam.SOVEREIGN}). */
    public static Item sovereign() {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse("sylenix:sovereign"));
    }

    /** Sovereigns in the player's inventory. */
    public static int count(Player player) {
        return count(player.getInventory(), sovereign());
    }

    /** Takes {@code amount} sovereigns from the player's inventory; takes nothing and returns false if there are too few. */
    public static boolean debit(Player player, int amount) {
        return debit(player.getInventory(), sovereign(), amount);
    }

    /** Total count of {@code coin} in the container. */
    public static int count(Container container, Item coin) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty() && s.is(coin)) n += s.getCount();
        }
        return n;
    }

    /** Takes {@code amount} of {@code coin} from the container; takes nothing and returns false if there are too few. */
    public static boolean debit(Container container, Item coin, int amount) {
        if (amount <= 0) return true;
        if (count(container, coin) < amount) return false;
        int left = amount;
        for (int i = 0; i < container.getContainerSize() && left > 0; i++) {
            ItemStack s = container.getItem(i);
            if (s.isEmpty() || !s.is(coin)) continue;
            int take = Math.min(left, s.getCount());
            container.removeItem(i, take);
            left -= take;
        }
        container.setChanged();
        return true;
    }

    /**
     * Puts {@code amount} of {@code coin} into the container, topping up existing stacks first and
     * then filling empty slots. Returns the amount that did not fit.
     */
    public static int credit(Container container, Item coin, int amount) {
        int left = amount;
        for (int i = 0; i < container.getContainerSize() && left > 0; i++) {
            ItemStack s = container.getItem(i);
            if (s.isEmpty() || !s.is(coin)) continue;
            int room = container.getMaxStackSize(s) - s.getCount();
            if (room <= 0) continue;
            int add = Math.min(room, left);
            s.grow(add);
            left -= add;
        }
        for (int i = 0; i < container.getContainerSize() && left > 0; i++) {
            if (!container.getItem(i).isEmpty()) continue;
            ItemStack fresh = new ItemStack(coin);
            int add = Math.min(container.getMaxStackSize(fresh), left);
            fresh.setCount(add);
            container.setItem(i, fresh);
            left -= add;
        }
        if (left != amount) container.setChanged();
        return left;
    }
}
