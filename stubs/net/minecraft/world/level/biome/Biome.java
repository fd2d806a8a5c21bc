// Stand-in for the host's net.minecraft.world.level.biome.Biome, written from this project's calls.
package net.minecraft.world.level.biome;

/** A biome; the in-memory world has a single plains biome. */
public class Biome {
    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome() {
        this(0.8f, true);
    }

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}
