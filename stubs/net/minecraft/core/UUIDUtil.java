// Stand-in for the host's net.minecraft.core.UUIDUtil, written from this project's calls.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Codecs for UUIDs: saved as the usual dashed string, sent as two longs. */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(UUIDUtil::parse, UUID::toString);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (ByteBuf buf, UUID id) -> {
                buf.writeLong(id.getMostSignificantBits());
                buf.writeLong(id.getLeastSignificantBits());
            },
            (ByteBuf buf) -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {
    }

    private static DataResult<UUID> parse(String text) {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + text + ": " + e.getMessage());
        }
    }
}
