/*
 * Supplies the UV chalk mark block to ChalkMarkPlacingItem through chalkMarkBlock, and looks up
 * the registered block only when it is asked for.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class UvChalkItem extends ChalkMarkPlacingItem {

    public UvChalkItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected Block chalkMarkBlock() {
        return Tier2Steam.UV_CHALK_MARK.get();
    }
}
