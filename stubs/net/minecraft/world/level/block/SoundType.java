// Stand-in for the host's net.minecraft.world.level.block.SoundType, written from this project's calls.
package net.minecraft.world.level.block;

/** The family of sounds a block makes (no sound is played by the stand-in). */
public class SoundType {
    public static final SoundType EMPTY = new SoundType("empty");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType MUD = new SoundType("mud");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
