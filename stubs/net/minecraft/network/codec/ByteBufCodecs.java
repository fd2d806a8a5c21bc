// Stand-in for the host's net.minecraft.network.codec.ByteBufCodecs, written from this project's calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** The basic stream codecs: numbers, booleans, strings, NBT, optionals, lists, maps, registry entries. */
public final class ByteBufCodecs {
    public static final int MAX_INITIAL_COLLECTION_SIZE = 65536;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT =
            StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readUnsignedShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(
            (b, v) -> {
                VarInt.write(b, v.length);
                b.writeBytes(v);
            },
            b -> {
                // The length is not checked against the readable bytes in this stub, while
                // Minecraft's BYTE_ARRAY refuses a length larger than what remains in the buffer.
                byte[] data = new byte[VarInt.read(b)];
                b.readBytes(data);
                return data;
            });
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    public static final StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            FriendlyByteBuf::writeNbt,
            b -> {
                Tag t = FriendlyByteBuf.readNbt(b);
                if (t instanceof CompoundTag c) {
                    return c;
                }
                throw new IllegalStateException("Not a compound tag: " + t);
            });
    public static final StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (b, v) -> FriendlyByteBuf.writeNbt(b, v.orElse(null)),
            b -> FriendlyByteBuf.readNbt(b) instanceof CompoundTag c ? Optional.of(c) : Optional.empty());

    private ByteBufCodecs() {
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> Utf8String.write(b, v, maxLength), b -> Utf8String.read(b, maxLength));
    }

    /** Encodes through the codec into NBT, and writes the tag. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of(
                (b, v) -> FriendlyByteBuf.writeNbt(b, codec.encodeStart(NbtOps.INSTANCE, v)
                        .getOrThrow(msg -> new IllegalArgumentException("Failed to encode: " + msg + " " + v))),
                b -> codec.parse(NbtOps.INSTANCE, FriendlyByteBuf.readNbt(b))
                        .getOrThrow(msg -> new IllegalStateException("Failed to decode: " + msg)));
    }

    /** Same as fromCodec, for registry-aware buffers. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Uses plain NbtOps and ignores the buffer's registry access, unlike Minecraft, which
        // encodes and decodes with registry-aware ops built from that access, so codecs that refer
        // to registry entries can behave differently here.
        return fromCodec(codec).cast();
    }

    /** A presence flag, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of(
                (b, v) -> {
                    b.writeBoolean(v.isPresent());
                    v.ifPresent(x -> codec.encode(b, x));
                },
                b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    /** A VarInt count, then the elements. */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of(
                (b, values) -> {
                    if (values.size() > maxSize) {
                        throw new IllegalArgumentException("Collection too big: " + values.size() + " > " + maxSize);
                    }
                    VarInt.write(b, values.size());
                    for (V v : values) {
                        codec.encode(b, v);
                    }
                },
                b -> {
                    int n = VarInt.read(b);
                    if (n > maxSize) {
                        throw new IllegalStateException("Collection too big: " + n + " > " + maxSize);
                    }
                    C out = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
                    for (int i = 0; i < n; i++) {
                        out.add(codec.decode(b));
                    }
                    return out;
                });
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(
            IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec,
            int maxSize) {
        return StreamCodec.of(
                (b, map) -> {
                    // Any size is written here, while Minecraft's map codec refuses to write a map
                    // larger than maxSize, just as collection does.
                    VarInt.write(b, map.size());
                    map.forEach((k, v) -> {
                        keyCodec.encode(b, k);
                        valueCodec.encode(b, v);
                    });
                },
                b -> {
                    int n = VarInt.read(b);
                    if (n > maxSize) {
                        throw new IllegalStateException("Map too big: " + n + " > " + maxSize);
                    }
                    M out = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
                    for (int i = 0; i < n; i++) {
                        K k = keyCodec.decode(b);
                        out.put(k, valueCodec.decode(b));
                    }
                    return out;
                });
    }

    /** A value by its int id (VarInt). */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((b, v) -> VarInt.write(b, toId.applyAsInt(v)), b -> byId.apply(VarInt.read(b)));
    }

    /** A registry entry by its id in the buffer's registry access. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        // Writes the entry's identifier as a string in this stub, while Minecraft's
        // ByteBufCodecs.registry writes the entry's integer network id as a VarInt.
        return StreamCodec.of(
                (b, v) -> {
                    Registry<T> registry = b.registryAccess().lookupOrThrow(registryKey);
                    Identifier id = registry.getKey(v);
                    if (id == null) {
                        throw new IllegalArgumentException("Unregistered entry of " + registryKey + ": " + v);
                    }
                    Utf8String.write(b, id.toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
                },
                b -> {
                    Registry<T> registry = b.registryAccess().lookupOrThrow(registryKey);
                    Identifier id = Identifier.parse(Utf8String.read(b, FriendlyByteBuf.MAX_STRING_LENGTH));
                    T value = registry.getValue(id);
                    if (value == null) {
                        throw new IllegalStateException("Unknown entry of " + registryKey + ": " + id);
                    }
                    return value;
                });
    }

    /** A holder of a registry entry, by the entry's id. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(
            ResourceKey<? extends Registry<T>> registryKey) {
        // As in registry above, the stub writes an identifier string where Minecraft writes the
        // holder's integer network id.
        return StreamCodec.of(
                (b, holder) -> {
                    Registry<T> registry = b.registryAccess().lookupOrThrow(registryKey);
                    Identifier id = holder.unwrapKey().map(ResourceKey::identifier)
                            .orElseGet(() -> registry.getKey(holder.value()));
                    if (id == null) {
                        throw new IllegalArgumentException("Unregistered entry of " + registryKey + ": " + holder);
                    }
                    Utf8String.write(b, id.toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
                },
                b -> {
                    Registry<T> registry = b.registryAccess().lookupOrThrow(registryKey);
                    Identifier id = Identifier.parse(Utf8String.read(b, FriendlyByteBuf.MAX_STRING_LENGTH));
                    return registry.get(id).<Holder<T>>map(h -> h)
                            .orElseThrow(() -> new IllegalStateException("Unknown entry of " + registryKey + ": " + id));
                });
    }
}
