// Stand-in for the NeoForge loader's FMLEnvironment, written from this project's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Which physical side this process runs as; the launcher sets it before constructing mods. */
public final class FMLEnvironment {
    private static volatile Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    /** Host method: the launcher sets the side it starts as. */
    public static void setDist(Dist side) {
        dist = side;
    }
}
