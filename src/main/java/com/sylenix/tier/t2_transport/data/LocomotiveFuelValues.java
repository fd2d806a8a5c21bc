package com.sylenix.tier.t2_transport.data;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Fuel duration table for the locomotive firebox. Anything not in the table burns for 0 ticks.
 */
public final class LocomotiveFuelValues {
    public static final int COAL_TICKS = 600;
    public static final int CHARCOAL_TICKS = 500;
    public static final int COKE_TICKS = 800;
    public static final int COAL_BLOCK_TICKS = 5400;
    public static final int BLOCK_OF_COKE_TICKS = 7200;
    public static final int BLOCK_OF_CHARCOAL_TICKS = 4500;

    private LocomotiveFuelValues() {}

    /** @return burn ticks granted to the supplied stack. {@code 0} => not fuel. */
    public static int burnTicks(ItemStack stack) {
        // Tests run in order and the first match wins. An empty stack returns 0 before any item
        // test.
        if (stack.isEmpty()) return 0;
        if (stack.is(Items.COAL)) return COAL_TICKS;
        if (stack.is(Items.CHARCOAL)) return CHARCOAL_TICKS;
        // The value is for one item regardless of stack count. Block fuels give nine times their
        // item: coal 600 to 5400, coke 800 to 7200, charcoal 500 to 4500.
        if (stack.is(Tier1Mechanical.COKE.get())) return COKE_TICKS;
        if (stack.is(Items.COAL_BLOCK.asItem())) return COAL_BLOCK_TICKS;
        if (stack.is(Tier1Mechanical.BLOCK_OF_COKE_ITEM.get())) return BLOCK_OF_COKE_TICKS;
        if (stack.is(Tier1Mechanical.BLOCK_OF_CHARCOAL_ITEM.get())) return BLOCK_OF_CHARCOAL_TICKS;
        return 0;
    }
}
