// Stand-in for the host's net.minecraft.network.VarLong, written from this project's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length long: seven bits a byte, high bit set while more bytes follow (at most 10). */
public final class VarLong {
    public static final int MAX_VARLONG_SIZE = 10;

    private VarLong() {
    }

    public static long read(ByteBuf buf) {
        long value = 0L;
        int size = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << size++ * 7;
            if (size > MAX_VARLONG_SIZE) {
                throw new RuntimeException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }
}
