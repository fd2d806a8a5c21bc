// Stand-in for the host's com.mojang.serialization.Codec, written from this project's calls.
package com.mojang.serialization;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Encodes values of A into a serialized form and decodes them back, through any DynamicOps.
 */
public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ---- primitives ----

    Codec<Boolean> BOOL = new Primitive<>("Bool") {
        @Override
        protected <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };

    Codec<Byte> BYTE = new Primitive<>("Byte") {
        @Override
        protected <T> DataResult<Byte> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::byteValue);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Byte value) {
            return ops.createByte(value);
        }
    };

    Codec<Short> SHORT = new Primitive<>("Short") {
        @Override
        protected <T> DataResult<Short> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::shortValue);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Short value) {
            return ops.createShort(value);
        }
    };

    Codec<Integer> INT = new Primitive<>("Int") {
        @Override
        protected <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    };

    Codec<Long> LONG = new Primitive<>("Long") {
        @Override
        protected <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }
    };

    Codec<Float> FLOAT = new Primitive<>("Float") {
        @Override
        protected <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }
    };

    Codec<Double> DOUBLE = new Primitive<>("Double") {
        @Override
        protected <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }
    };

    Codec<String> STRING = new Primitive<>("String") {
        @Override
        protected <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        protected <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    /** A codec of one primitive value (number, boolean or string). */
    abstract class Primitive<A> implements Codec<A> {
        private final String name;

        protected Primitive(String name) {
            this.name = name;
        }

        protected abstract <T> DataResult<A> read(DynamicOps<T> ops, T input);

        protected abstract <T> T write(DynamicOps<T> ops, A value);

        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(ops, input));
        }

        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            if (input == null) {
                return DataResult.error(() -> "Missing " + name);
            }
            return read(ops, input).map(a -> Pair.of(a, ops.empty()));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // ---- entry points ----

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    // ---- builders ----

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return lenientOptionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<? extends A> a = from.apply(input);
                return a.flatMap(v -> self.encode(v, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> {
                    DataResult<? extends S> s = to.apply(p.getFirst());
                    return s.map(v -> Pair.<S, T>of(v, p.getSecond()));
                });
            }

            @Override
            public String toString() {
                // Every codec built here prints as "[xmapped]", including those from comapFlatMap
                // and validate, because xmap also goes through flatXmap; in the library, xmap
                // prints "[xmapped]" and flatXmap prints "[flatXmapped]".
                return self + "[xmapped]";
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<A> orElse(A value) {
        return orElseGet(() -> value);
    }

    default Codec<A> orElseGet(Supplier<? extends A> value) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = self.decode(ops, input);
                return r.isSuccess() ? r : DataResult.success(Pair.of(value.get(), input));
            }
        };
    }

    /**
     * Returns this same codec with no lifecycle mark in this stub, unlike the library, where
     * stable() wraps the codec so that its results report a stable lifecycle.
     */
    default Codec<A> stable() {
        return this;
    }

    /** Dispatch on a type key: reads the key with this codec, then the rest with the codec it picks. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return partialDispatchMap(typeKey, e -> DataResult.success(type.apply(e)), k -> {
            MapCodec<? extends E> sub = codec.apply(k);
            return sub == null ? DataResult.error(() -> "No codec for type " + k) : DataResult.success(sub);
        });
    }

    /** Dispatch where picking the key and the codec may each fail with an error result. */
    default <E> Codec<E> partialDispatch(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
                                         Function<? super A, ? extends DataResult<? extends MapCodec<? extends E>>> codec) {
        return partialDispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> partialDispatchMap(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
                                               Function<? super A, ? extends DataResult<? extends MapCodec<? extends E>>> codec) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(typeKey));
            }

            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return self.parse(ops, typeValue).flatMap(k -> codec.apply(k).flatMap(
                        sub -> sub.decode(ops, input).map(e -> (E) e)));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<? extends A> key = type.apply(input);
                if (!key.isSuccess()) {
                    return prefix.withErrorsFrom(key);
                }
                A k = key.getOrThrow();
                DataResult<? extends MapCodec<? extends E>> picked = codec.apply(k);
                if (!picked.isSuccess()) {
                    return prefix.withErrorsFrom(picked);
                }
                prefix.add(typeKey, self.encodeStart(ops, k));
                return ((MapCodec<E>) picked.getOrThrow()).encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "Dispatch[" + typeKey + "]";
            }
        };
    }

    // ---- combinators ----

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                DataResult<Object> errors = DataResult.success(null);
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    r.resultOrPartial().ifPresent(out::add);
                    if (r.isError()) {
                        errors = errors.apply2((x, y) -> x, r);
                    }
                }
                DataResult<T> result = ops.mergeToList(prefix, out);
                if (errors.isError()) {
                    Supplier<String> msg = errors.error().get().messageSupplier();
                    return result.isSuccess() ? DataResult.error(msg, result.getOrThrow()) : result;
                }
                return result;
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> {
                        DataResult<A> r = element.parse(ops, t);
                        r.resultOrPartial().ifPresent(out::add);
                        r.error().ifPresent(e -> errors.add(e.message()));
                    });
                    List<A> list = List.copyOf(out);
                    Pair<List<A>, T> pair = Pair.of(list, ops.empty());
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("; ", errors), pair);
                    }
                    return DataResult.success(pair);
                });
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                input.forEach((k, v) -> builder.add(keyCodec.encodeStart(ops, k), valueCodec.encodeStart(ops, v)));
                return builder.build(prefix);
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        if (k.isSuccess() && v.isSuccess()) {
                            out.put(k.getOrThrow(), v.getOrThrow());
                        }
                        k.error().ifPresent(e -> errors.add(e.message()));
                        v.error().ifPresent(e -> errors.add(e.message()));
                    });
                    Pair<Map<K, V>, T> pair = Pair.of(ImmutableMap.copyOf(out), ops.empty());
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("; ", errors), pair);
                    }
                    return DataResult.success(pair);
                });
            }

            @Override
            public String toString() {
                return "UnboundedMap[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> f = first.decode(ops, input);
                if (f.isSuccess()) {
                    return f.map(p -> Pair.of(Either.<F, S>left(p.getFirst()), p.getSecond()));
                }
                DataResult<Pair<S, T>> s = second.decode(ops, input);
                if (s.isSuccess()) {
                    return s.map(p -> Pair.of(Either.<F, S>right(p.getFirst()), p.getSecond()));
                }
                // When both branches fail, this stub returns a plain error and drops any partial
                // results. The library's either codec would instead return the first branch's
                // partial result, or else the second's, before it falls back to this combined
                // error.
                String fm = f.error().get().message();
                String sm = s.error().get().message();
                return DataResult.error(() -> "Failed to parse either. First: " + fm + "; Second: " + sm);
            }

            @Override
            public String toString() {
                return "Either[" + first + ", " + second + "]";
            }
        };
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return either(primary, alternative).xmap(e -> e.map(a -> a, a -> a), Either::left);
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        Supplier<Codec<A>> memo = Suppliers.memoize(delegate::get);
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return memo.get().encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return memo.get().decode(ops, input);
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }
}
