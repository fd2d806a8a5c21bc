// Stand-in for the host's com.mojang.serialization.Decoder, written from this project's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Reads a value from a serialized form; the second of the pair is what was left over. */
public interface Decoder<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);
}
