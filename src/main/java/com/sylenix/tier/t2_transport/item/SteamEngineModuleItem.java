/*
 * A single-stack item whose stacks start with an EMPTY engine module state component, so that
 * component is present on fresh stacks.
 */
package com.sylenix.tier.t2_transport.item;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_transport.data.EngineModuleState;

import net.minecraft.world.item.Item;

public class SteamEngineModuleItem extends Item {

    public SteamEngineModuleItem(Properties props) {
        super(props
                .component(PlatformDataComponents.ENGINE_MODULE_STATE.get(), EngineModuleState.EMPTY)
                .stacksTo(1));
    }
}
