// Stand-in for the host's net.minecraft.core.IdMapper, written from this project's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Numeric ids for values, both ways (e.g. Block.BLOCK_STATE_REGISTRY). */
public class IdMapper<T> implements Iterable<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public IdMapper() {
    }

    /**
     * The expected size is ignored in this stub; the host uses it only to presize its maps, so
     * lookups behave the same.
     */
    public IdMapper(int expectedSize) {
    }

    public void add(T value) {
        if (!ids.containsKey(value)) {
            addMapping(value, byId.size());
        }
    }

    public void addMapping(T value, int id) {
        ids.put(value, id);
        while (byId.size() <= id) {
            byId.add(null);
        }
        byId.set(id, value);
    }

    /** The value's id, or -1. */
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public boolean contains(int id) {
        return byId(id) != null;
    }

    public int size() {
        return ids.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().filter(v -> v != null).iterator();
    }
}
