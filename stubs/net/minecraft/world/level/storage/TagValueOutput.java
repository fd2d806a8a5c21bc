// Stand-in for the host's net.minecraft.world.level.storage.TagValueOutput, written from this project's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/**
 * A {@link ValueOutput} writing into a CompoundTag; codec values encode through NbtOps.
 * Host use: {@code TagValueOutput out = TagValueOutput.createWithContext(reporter, registries); ...; out.buildResult()}.
 */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    protected TagValueOutput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, lookup, new CompoundTag());
    }

    /** The tag written so far (live). */
    public CompoundTag buildResult() {
        return tag;
    }

    /**
     * Plain NbtOps, ignoring the lookup, unlike the real class's registry ops, so codecs that need
     * registry entries fail to encode here.
     */
    private DynamicOps<Tag> ops() {
        return NbtOps.INSTANCE;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // A failed encode leaves the key unwritten and nothing is reported, where the real class
        // reports it to the reporter.
        codec.encodeStart(ops(), value).result().ifPresent(t -> tag.put(key, t));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        // A result that is not a compound, or a failed encode, is dropped silently.
        codec.codec().encodeStart(ops(), value).result().ifPresent(t -> {
            if (t instanceof CompoundTag c) {
                for (String k : c.keySet()) {
                    tag.put(k, c.get(k));
                }
            }
        });
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public void putByte(String key, byte value) {
        tag.putByte(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        tag.putShort(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public void putIntArray(String key, int[] value) {
        tag.putIntArray(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(reporter, lookup, child);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                codec.encodeStart(ops(), value).result().ifPresent(list::add);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(reporter, lookup, child);
            }

            @Override
            public void discardLast() {
                if (!list.isEmpty()) list.remove(list.size() - 1);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        tag.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return tag.isEmpty();
    }
}
