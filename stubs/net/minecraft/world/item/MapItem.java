// Stand-in for the host's net.minecraft.world.item.MapItem, written from this project's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * A filled map. Each map stack carries a map id (the "minecraft:map_id" component); the map data
 * for an id is kept per level.
 */
public class MapItem extends Item {
    public static final DataComponentType<Integer> MAP_ID = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            "minecraft:map_id", DataComponentType.<Integer>builder().persistent(Codec.INT).build());
    private static final Map<Level, Map<Integer, MapItemSavedData>> MAPS = new WeakHashMap<>();

    public MapItem(Properties properties) {
        super(properties);
    }

    /** A new filled map centred near (x, z), with fresh data stored in the level. */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition,
            boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        MapItemSavedData data = MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking,
                level.dimension());
        Map<Integer, MapItemSavedData> maps;
        synchronized (MAPS) {
            maps = MAPS.computeIfAbsent(level, l -> new HashMap<>());
        }
        int id;
        synchronized (maps) {
            id = maps.size();
            maps.put(id, data);
        }
        stack.set(MAP_ID, id);
        return stack;
    }

    /** The map data of the stack's id in the level, or null. */
    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        Integer id = stack.get(MAP_ID);
        if (id == null || level == null) {
            return null;
        }
        synchronized (MAPS) {
            Map<Integer, MapItemSavedData> maps = MAPS.get(level);
            return maps == null ? null : maps.get(id);
        }
    }

    /** Draws the terrain preview into the map; the stand-in has no pixels to draw. */
    public static void renderBiomePreviewMap(Level level, ItemStack stack) {
    }
}
