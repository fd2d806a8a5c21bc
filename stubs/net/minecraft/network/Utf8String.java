// Stand-in for the host's net.minecraft.network.Utf8String, written from this project's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** A string as a VarInt byte length and its UTF-8 bytes. */
public final class Utf8String {
    private Utf8String() {
    }

    public static String read(ByteBuf buf, int maxLength) {
        int bytes = VarInt.read(buf);
        if (bytes > maxLength * 3) {
            // The host throws DecoderException for these checks, not IllegalStateException.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        byte[] data = new byte[bytes];
        buf.readBytes(data);
        String s = new String(data, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public static void write(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) {
            // The host throws EncoderException and also checks the UTF-8 byte length.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] data = value.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, data.length);
        buf.writeBytes(data);
    }
}
