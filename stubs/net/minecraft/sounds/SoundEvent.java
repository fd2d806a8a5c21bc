// Stand-in for the host's net.minecraft.sounds.SoundEvent, written from this project's calls.
package net.minecraft.sounds;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.Optional;

/** A named sound (playing does nothing in the stand-in). */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static final Codec<SoundEvent> DIRECT_CODEC = Identifier.CODEC.xmap(SoundEvent::createVariableRangeEvent,
            SoundEvent::location);
    public static final StreamCodec<ByteBuf, SoundEvent> DIRECT_STREAM_CODEC =
            Identifier.STREAM_CODEC.map(SoundEvent::createVariableRangeEvent, SoundEvent::location);

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public float getRange(float volume) {
        return fixedRange.orElse(volume > 1.0F ? 16.0F * volume : 16.0F);
    }
}
