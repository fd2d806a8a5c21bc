// Stand-in for the host's net.minecraft.client.resources.sounds.SimpleSoundInstance, written from this project's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** A sound to play: the event, volume and pitch. */
public class SimpleSoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    /**
     * Only event, volume and pitch are kept; Minecraft's instance also carries a category,
     * position and attenuation.
     */
    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch);
    }

    @Override
    public String toString() {
        return "sound " + sound;
    }
}
