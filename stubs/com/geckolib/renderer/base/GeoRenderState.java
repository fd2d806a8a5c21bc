// Stand-in for GeckoLib's com.geckolib.renderer.base.GeoRenderState, written from this project's calls.
package com.geckolib.renderer.base;

import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;

/**
 * A render state that carries GeckoLib data by {@link DataTicket}. Implementations give the map
 * the data lives in ({@link #getDataMap()}).
 */
public interface GeoRenderState {
    Map<DataTicket<?>, Object> getDataMap();

    default <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        getDataMap().put(ticket, data);
    }

    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) getDataMap().get(ticket);
    }

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        D value = getGeckolibData(ticket);
        return value != null ? value : defaultValue;
    }
}
