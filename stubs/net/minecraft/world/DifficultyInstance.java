// Stand-in for the host's net.minecraft.world.DifficultyInstance, written from this project's calls.
package net.minecraft.world;

/** The local difficulty at a place; plain in the stand-in. */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance() {
        this(1.0F);
    }

    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }
}
