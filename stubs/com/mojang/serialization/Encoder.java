// Stand-in for the host's com.mojang.serialization.Encoder, written from this project's calls.
package com.mojang.serialization;

/** Writes a value into a serialized form, onto a prefix (usually ops.empty()). */
public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
}
