// Stand-in for the host's net.minecraft.world.level.saveddata.maps.MapItemSavedData, written from this project's calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** A filled map's data: centre, scale (0..4), dimension. */
public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final byte scale;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final boolean locked;

    /**
     * This stub keeps only the placement fields; unlike the real class it holds no colour pixels
     * or decorations, so nothing drawn on a map is stored.
     */
    public MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition,
                            boolean unlimitedTracking, boolean locked, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
        this.dimension = dimension;
    }

    /** A fresh map centred on the grid cell holding (x, z) at this scale. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) (Math.floor((x + 64.0) / size) * size + size / 2 - 64);
        int cz = (int) (Math.floor((z + 64.0) / size) * size + size / 2 - 64);
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, false, dimension);
    }
}
