// Stand-in for the host's net.minecraft.core.component.DataComponentPatch, written from this project's calls.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Changes to a component map: per type, a new value (Optional.of) or a removal (Optional.empty).
 * Saved as a map "type id" -> value, "!type id" -> {} for removals; sent as (id, value) pairs.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType<?> type = e.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null || type.isTransient()) {
                    continue;
                }
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                    continue;
                }
                DataResult<T> value = encodeValue(type, e.getValue().get(), ops);
                if (value.isError()) {
                    return DataResult.error(() -> "Component " + id + ": " + value.error().get().message());
                }
                out.put(ops.createString(id.toString()), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder builder = builder();
                List<String> errors = new ArrayList<>();
                entries.forEach(pair -> {
                    String key = ops.getStringValue(pair.getFirst()).result().orElse("");
                    boolean removal = key.startsWith("!");
                    Identifier id = Identifier.parse(removal ? key.substring(1) : key);
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.isTransient()) {
                        errors.add("Unknown component type " + id);
                        return;
                    }
                    if (removal) {
                        builder.map.put(type, Optional.empty());
                        return;
                    }
                    DataResult<?> value = type.codec().parse(ops, pair.getSecond());
                    if (value.isError()) {
                        errors.add(id + ": " + value.error().get().message());
                    } else {
                        builder.map.put(type, Optional.of(value.getOrThrow()));
                    }
                });
                DataComponentPatch patch = builder.build();
                return errors.isEmpty()
                        ? DataResult.success(Pair.of(patch, ops.empty()))
                        : DataResult.error(() -> String.join("; ", errors), Pair.of(patch, ops.empty()));
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            DataComponentPatch::write, DataComponentPatch::read);

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The change for the type: Optional.of(value), Optional.empty() (removed), or null (untouched). */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return map.entrySet();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> DataResult<T> encodeValue(DataComponentType type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void write(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
        List<Map.Entry<DataComponentType<?>, Optional<?>>> sent = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
            // This stub leaves out of the packet any set entry whose type has no stream codec. In
            // the host, a type built without networkSynchronized gets a stream codec derived from
            // its persistent codec, so such entries are still sent.
            if (e.getValue().isEmpty() || e.getKey().streamCodec() != null) {
                sent.add(e);
            }
        }
        buf.writeVarInt(sent.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : sent) {
            // This stub writes the type as its id string and follows it with a presence flag. The
            // host writes the registry's numeric network id, and sends two counts followed by two
            // separate lists, added entries with values first and then removed types.
            buf.writeUtf(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey())));
            buf.writeBoolean(e.getValue().isPresent());
            if (e.getValue().isPresent()) {
                ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue().get());
            }
        }
    }

    private static DataComponentPatch read(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Builder builder = builder();
        for (int i = 0; i < n; i++) {
            Identifier id = Identifier.parse(buf.readUtf());
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
            if (type == null) {
                throw new IllegalStateException("Unknown component type " + id);
            }
            if (buf.readBoolean()) {
                builder.map.put(type, Optional.of(type.streamCodec().decode(buf)));
            } else {
                builder.map.put(type, Optional.empty());
            }
        }
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return "DataComponentPatch" + map;
    }

    /** Builds a patch: set(type, value), remove(type). */
    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            return setUnchecked(type, value);
        }

        Builder setUnchecked(DataComponentType<?> type, Object value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(map);
        }
    }
}
