// Stand-in for the NeoForge loader's IConfigSpec, written from this project's calls.
package net.neoforged.fml.config;

/** A config specification a ModContainer can register. */
public interface IConfigSpec {
    /** Called when the config is registered; the stand-in loads the defaults then. */
    default void acceptConfig(ModConfig config) {
    }

    default boolean isEmpty() {
        return false;
    }
}
