// Stand-in for the host's net.minecraft.network.syncher.SynchedEntityData, written from this project's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity's synced values by slot. Slot ids are given per class in defineId order, after the
 * slots of the superclasses (as the host does).
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object holder;
    private final DataItem<?>[] items;

    SynchedEntityData(Object holder, DataItem<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /** A new slot for the class (call once per slot, from a static field of the class). */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int parent = 0;
            Class<?> c = clazz;
            while (c != Object.class && c != null) {
                c = c.getSuperclass();
                if (ID_COUNTS.containsKey(c)) {
                    parent = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
            id = parent;
        }
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        ID_COUNTS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) {
            throw new IllegalStateException("Data value " + accessor + " was not defined for " + holder);
        }
        return (DataItem<T>) item;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return accessor.id() < items.length && items[accessor.id()] != null;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !java.util.Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            if (holder instanceof SyncedDataHolder h) {
                h.onSyncedDataUpdated(accessor);
            }
        }
    }

    /**
     * Dirty flags here are never reset because this stub has no packDirty, whereas in the host
     * packDirty collects changed values and clears their flags.
     */
    public boolean isDirty() {
        for (DataItem<?> item : items) {
            if (item != null && item.dirty) {
                return true;
            }
        }
        return false;
    }

    /** One slot's value. */
    public static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    /** Collects the slots' default values (Entity.defineSynchedData), then builds the data. */
    public static class Builder {
        private final Object holder;
        /**
         * This stub uses a fixed 255-slot array, while the host sizes it by the number of ids
         * defined for the holder's class tree.
         */
        private final DataItem<?>[] items = new DataItem<?>[255];

        public Builder(Object holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items[accessor.id()] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            items[accessor.id()] = new DataItem<>(accessor, value);
            return this;
        }

        /**
         * Undefined slots simply stay null here, while the host's build throws when any slot of
         * the holder's class tree was left undefined.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(holder, items.clone());
        }
    }
}
