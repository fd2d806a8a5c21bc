// Stand-in for the host's net.minecraft.world.level.levelgen.feature.ConfiguredFeature, written from this project's calls.
package net.minecraft.world.level.levelgen.feature;

/** A world-gen feature with its configuration (only named by resource keys here). */
public class ConfiguredFeature<FC, F> {
    private final F feature;
    private final FC config;

    public ConfiguredFeature(F feature, FC config) {
        this.feature = feature;
        this.config = config;
    }

    public F feature() {
        return feature;
    }

    public FC config() {
        return config;
    }
}
