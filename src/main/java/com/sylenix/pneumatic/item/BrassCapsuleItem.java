/*
 * An item whose stack size is forced to 16, overriding the given properties.
 */
package com.sylenix.pneumatic.item;

import net.minecraft.world.item.Item;

public class BrassCapsuleItem extends Item {

    public BrassCapsuleItem(Properties props) {
        super(props.stacksTo(16));
    }
}
