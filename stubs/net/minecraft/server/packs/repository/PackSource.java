// Stand-in for the host's net.minecraft.server.packs.repository.PackSource, written from this project's calls.
package net.minecraft.server.packs.repository;

/** Where a pack comes from. */
public enum PackSource {
    DEFAULT,
    BUILT_IN,
    FEATURE,
    WORLD,
    SERVER
}
