// Stand-in for the host's net.minecraft.world.item.component.CustomModelData, written from this project's calls.
package net.minecraft.world.item.component;

import java.util.List;

/** Values an item model can switch on: floats, flags, strings and colours. */
public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    public static final CustomModelData EMPTY = new CustomModelData(List.of(), List.of(), List.of(), List.of());

    public String getString(int index) {
        return index >= 0 && index < strings.size() ? strings.get(index) : null;
    }

    public Float getFloat(int index) {
        return index >= 0 && index < floats.size() ? floats.get(index) : null;
    }
}
