package com.sylenix.tier.t2_steam.item;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.world.level.block.Block;

/** Chalk variant that places the glow chalk mark. */
public class GlowChalkItem extends ChalkMarkPlacingItem {
    public GlowChalkItem(Properties properties) { super(properties); }

    @Override
    protected Block chalkMarkBlock() {
        // The registry entry is resolved on each call, at use time, not when the item is built.
        return Tier2Steam.GLOW_CHALK_MARK.get();
    }
}
