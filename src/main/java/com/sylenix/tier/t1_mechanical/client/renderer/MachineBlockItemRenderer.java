package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.tier.t1_mechanical.client.model.MachineBlockItemModel;
import com.sylenix.tier.t1_mechanical.item.MachineBlockItem;
import com.geckolib.renderer.GeoItemRenderer;

/**
 * Client-side item renderer shared by the machine block items, backed by
 * {@link MachineBlockItemModel}.
 */
public final class MachineBlockItemRenderer extends GeoItemRenderer<MachineBlockItem> {

    /**
     * One renderer class serves every MachineBlockItem, and each instance builds its own
     * MachineBlockItemModel.
     */
    public MachineBlockItemRenderer() {
        super(new MachineBlockItemModel());
    }
}
