// Stand-in for the host's net.minecraft.world.level.storage.ValueOutput, written from this project's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** Writes saved data by key (block entities, entities). The host's implementation is {@link TagValueOutput}. */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    <T> void storeNullable(String key, Codec<T> codec, T value);

    <T> void store(MapCodec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    ValueOutput child(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    ValueOutputList childrenList(String key);

    void discard(String key);

    boolean isEmpty();

    /** A list of codec values being written. */
    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }

    /** A list of child outputs being written. */
    interface ValueOutputList {
        ValueOutput addChild();

        void discardLast();

        boolean isEmpty();
    }
}
