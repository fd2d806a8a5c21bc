// Stand-in for GeckoLib's com.geckolib.renderer.GeoItemRenderer, written from this project's calls.
package com.geckolib.renderer;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** GeckoLib's item renderer; {@link #extractRenderState} fills a render state, nothing is drawn. */
public class GeoItemRenderer<T extends Item & GeoAnimatable> {
    /** The item being rendered. */
    public static final DataTicket<Item> CURRENT_ITEM = DataTicket.create("geckolib_current_item", Item.class);

    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** A plain render state carrying GeckoLib data. */
    public static class GeoItemRenderState implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return data;
        }
    }

    /** Host path: fills a render state for {@code stack} (whose item is {@code animatable}). */
    public GeoRenderState extractRenderState(T animatable, ItemStack stack) {
        GeoItemRenderState state = new GeoItemRenderState();
        state.addGeckolibData(CURRENT_ITEM, stack.getItem());
        model.addAdditionalStateData(animatable, stack, state);
        return state;
    }
}
