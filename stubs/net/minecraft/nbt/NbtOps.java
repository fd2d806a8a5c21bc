// Stand-in for the host's net.minecraft.nbt.NbtOps, written from this project's calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** The NBT form of codecs. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        // Always builds a ListTag; the game's NbtOps turns a stream of only bytes, only ints or
        // only longs into a ByteArrayTag, IntArrayTag or LongArrayTag.
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> tag.put(k.asString().orElseThrow(), v));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream().map(t -> t instanceof CompoundTag c && c.size() == 1
                    && c.contains("") ? c.get("") : t));
        }
        if (input instanceof ByteArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (byte b : a.getAsArray()) {
                out.add(ByteTag.valueOf(b));
            }
            return DataResult.success(out.stream());
        }
        if (input instanceof IntArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (int i : a.getAsArray()) {
                out.add(IntTag.valueOf(i));
            }
            return DataResult.success(out.stream());
        }
        if (input instanceof LongArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (long l : a.getAsArray()) {
                out.add(LongTag.valueOf(l));
            }
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.entrySet().stream()
                    .map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public Tag get(Tag key) {
                return key.asString().map(c::get).orElse(null);
            }

            @Override
            public Tag get(String key) {
                return c.get(key);
            }

            @Override
            public Stream<Pair<Tag, Tag>> entries() {
                return c.entrySet().stream().map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + c + "]";
            }
        });
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        if (!(key instanceof StringTag k)) {
            return DataResult.error(() -> "key is not a string: " + key, map);
        }
        // Copies the whole tree; the game copies only the top level, so there the nested tags are
        // shared with the input.
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(k.value(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        // Byte, int and long array tags are rejected here, while the game's NbtOps appends to
        // those as well.
        if (!(list instanceof ListTag) && !(list instanceof EndTag)) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        ListTag out = list instanceof ListTag l ? l.copy() : new ListTag();
        out.add(value);
        return DataResult.success(out);
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) {
            CompoundTag out = c.copy();
            out.remove(key);
            return out;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
