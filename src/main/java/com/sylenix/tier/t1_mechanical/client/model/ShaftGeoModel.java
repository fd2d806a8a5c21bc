/*
 * Supplies the shaft's GeckoLib model from the sylenix:shaft base name and, on each render-state
 * pass, copies the block's AXIS blockstate property into the render state, so a reader of the
 * render state can orient the shaft from the AXIS ticket.
 */
package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.block.ShaftBlockEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.common.reflect.TypeToken;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Geo model for the shaft. Stamps the block's axis into the render
 * state under the {@code AXIS} geckolib data ticket.
 */
public final class ShaftGeoModel extends DefaultedBlockGeoModel<ShaftBlockEntity> {

    /**
     * Key that carries the axis from addAdditionalStateData to whatever reads the render state.
     */
    public static final DataTicket<Direction.Axis> AXIS =
            DataTicket.create("sylenix_shaft_axis", new TypeToken<>() {});

    public ShaftGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "shaft"));
    }

    @Override
    public void addAdditionalStateData(ShaftBlockEntity be, @Nullable Object relatedObject,
                                       GeoRenderState renderState) {
        // The parent's data is added first, and the axis ticket is then layered on top.
        super.addAdditionalStateData(be, relatedObject, renderState);
        renderState.addGeckolibData(AXIS, be.getBlockState().getValue(BlockStateProperties.AXIS));
    }
}
