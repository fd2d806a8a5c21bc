/*
 * An item for one fixed CargoModuleType, kept both in a field and as the stack's default data
 * component. Each stack holds one item.
 */
package com.sylenix.tier.t2_transport.item;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.data.CargoModuleType;

import net.minecraft.world.item.Item;

public class CargoModuleItem extends Item {

    private final CargoModuleType type;

    public CargoModuleItem(Properties props, CargoModuleType type) {
        super(props
                .component(PlatformDataComponents.CARGO_MODULE_TYPE.get(), type)
                .stacksTo(1));
        this.type = type;
    }

    public CargoModuleType type() { return type; }
}
