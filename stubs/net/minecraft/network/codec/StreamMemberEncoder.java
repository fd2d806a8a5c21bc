// Stand-in for the host's net.minecraft.network.codec.StreamMemberEncoder, written from this project's calls.
package net.minecraft.network.codec;

/** Writes a value into a buffer, as a method of the value (value first). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
