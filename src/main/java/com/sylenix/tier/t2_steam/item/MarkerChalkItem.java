package com.sylenix.tier.t2_steam.item;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Single-chalk placement item. Places the tier's chalk mark block; the shared
 * placement logic lives in {@link ChalkMarkPlacingItem}.
 */
public class MarkerChalkItem extends ChalkMarkPlacingItem {
    public MarkerChalkItem(Properties properties) {
        super(properties);
    }

    @Override
    protected Block chalkMarkBlock() {
        // This is the block placed by this chalk. It is read from Tier2Steam.CHALK_MARK on every
        // call.
        return Tier2Steam.CHALK_MARK.get();
    }
}
