// Stand-in for the NeoForge loader's Dist, written from this project's calls (not the real code).
package net.neoforged.api.distmarker;

/** The physical side a mod class is loaded on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
