// Stand-in for the host's net.minecraft.world.level.block.entity.FuelValues, written from this project's calls.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Furnace burn times by item: a small fixed table of the common fuels. */
public class FuelValues {
    private final Map<Item, Integer> values;

    public FuelValues() {
        this.values = Map.of(
                Items.COAL, 1600,
                Items.CHARCOAL, 1600,
                Items.COAL_BLOCK, 16000,
                Items.LAVA_BUCKET, 20000,
                Items.OAK_LOG, 300,
                Items.OAK_PLANKS, 300,
                Items.STICK, 100);
    }

    public boolean isFuel(ItemStack stack) {
        return burnDuration(stack) > 0;
    }

    public int burnDuration(ItemStack stack) {
        return stack.isEmpty() ? 0 : values.getOrDefault(stack.getItem(), 0);
    }
}
