// Stand-in for the host's net.minecraft.world.level.levelgen.structure.Structure, written from this project's calls.
package net.minecraft.world.level.levelgen.structure;

/** A kind of world-gen structure (only looked up; the in-memory world has none). */
public class Structure {
    public Structure() {}
}
