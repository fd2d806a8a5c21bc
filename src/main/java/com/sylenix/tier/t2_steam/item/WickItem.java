/*
 * Plain SylenixItem that passes the fixed value 2 to its superclass constructor along with the
 * properties.
 */
package com.sylenix.tier.t2_steam.item;

import com.sylenix.core.item.SylenixItem;

import net.minecraft.world.item.Item;

public class WickItem extends SylenixItem {

    public WickItem(Item.Properties properties) {
        super(properties, 2);
    }
}
