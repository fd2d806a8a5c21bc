// Stand-in for the host's net.minecraft.world.level.block.state.StateHolder, written from this project's calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * One combination of property values of an owner (a block). Every holder knows, for each of its
 * properties and each value, the sibling holder that differs only in that value, so setValue is a
 * table look-up and states can be compared with ==.
 */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Map<Comparable<?>, S> row = neighbours.get(property);
        if (row == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        S s = row.get(value);
        if (s == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return s;
    }

    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : self();
    }

    /** The next value of the property (wrapping round), as a state. */
    public <T extends Comparable<T>> S cycle(Property<T> property) {
        T cur = getValue(property);
        List<T> all = property.getPossibleValues();
        int i = all.indexOf(cur);
        return setValue(property, all.get((i + 1) % all.size()));
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    /** Property name to serialized value name, in definition order. */
    public Map<String, String> getPropertyNames() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            out.put(e.getKey().getName(), e.getKey().getNameUnchecked(e.getValue()));
        }
        return out;
    }

    /** Host: wires the setValue table once all states of the owner exist. */
    public void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (Property<?> p : values.keySet()) {
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Comparable<?> v : p.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
                key.put(p, v);
                row.put(v, all.get(key));
            }
            table.put(p, row);
        }
        this.neighbours = table;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append(values.entrySet().stream()
                    .map(e -> e.getKey().getName() + "=" + e.getKey().getNameUnchecked(e.getValue()))
                    .collect(Collectors.joining(",", "[", "]")));
        }
        return sb.toString();
    }
}
