// Stand-in for the host's net.minecraft.util.StringRepresentable, written from this project's calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** A value with a serialized name (enum values in JSON, block state property values). */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec reading and writing the values of an enum by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnumWithMapping(
            Supplier<E[]> values, Function<String, String> keyMapper) {
        return new EnumCodec<>(values.get(), keyMapper);
    }

    /** The enum codec: a string codec with lookups by name. */
    final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Codec<E> codec;
        private final Map<String, E> byName;

        EnumCodec(E[] values) {
            this(values, s -> s);
        }

        EnumCodec(E[] values, Function<String, String> keyMapper) {
            this.byName = Arrays.stream(values).collect(Collectors.toMap(
                    v -> keyMapper.apply(v.getSerializedName()), v -> v, (a, b) -> a, java.util.LinkedHashMap::new));
            this.codec = Codec.STRING.comapFlatMap(s -> {
                E e = byName.get(keyMapper.apply(s));
                return e != null ? DataResult.success(e) : DataResult.error(() -> "Unknown element name: " + s);
            }, StringRepresentable::getSerializedName);
        }

        @Override
        public <T> DataResult<T> encode(E input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            return codec.encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<com.mojang.datafixers.util.Pair<E, T>> decode(
                com.mojang.serialization.DynamicOps<T> ops, T input) {
            return codec.decode(ops, input);
        }

        /** The value with this name, or null. */
        public E byName(String name) {
            return name == null ? null : byName.get(name);
        }

        public E byName(String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }

        public E byName(String name, Supplier<? extends E> fallback) {
            E e = byName(name);
            return e != null ? e : fallback.get();
        }
    }
}
