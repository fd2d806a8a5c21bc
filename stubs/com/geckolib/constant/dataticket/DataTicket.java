// Stand-in for GeckoLib's com.geckolib.constant.dataticket.DataTicket, written from this project's calls.
package com.geckolib.constant.dataticket;

import java.util.Objects;

import com.google.common.reflect.TypeToken;

/** A typed key for data carried in a GeckoLib render state. Equal by id. */
public final class DataTicket<D> {
    private final String id;
    private final Class<?> objectType;

    private DataTicket(String id, Class<?> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id, objectType);
    }

    public static <D> DataTicket<D> create(String id, TypeToken<D> objectType) {
        return new DataTicket<>(id, objectType.getRawType());
    }

    public String id() {
        return id;
    }

    public Class<?> objectType() {
        return objectType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataTicket<?> other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
