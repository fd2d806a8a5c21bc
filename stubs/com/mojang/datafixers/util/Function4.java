// Stand-in for the host's com.mojang.datafixers.util.Function4, written from this project's calls.
package com.mojang.datafixers.util;

/** A function of 4 arguments. */
@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
