// Stand-in for the host's net.minecraft.client.sounds.SoundManager, written from this project's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays nothing; keeps the sounds asked for (the last few) so the host can tell. */
public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound);
        if (played.size() > 64) {
            played.remove(0);
        }
    }

    public void stop() {
    }

    /** Stand-in: the sounds played so far (up to 64, oldest first). */
    public List<SimpleSoundInstance> played() {
        return List.copyOf(played);
    }
}
