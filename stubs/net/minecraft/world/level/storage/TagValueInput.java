// Stand-in for the host's net.minecraft.world.level.storage.TagValueInput, written from this project's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A {@link ValueInput} over a CompoundTag; codec values decode through NbtOps. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    protected TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag == null ? new CompoundTag() : tag);
    }

    /** The tag this input reads. */
    public CompoundTag tag() {
        return tag;
    }

    /**
     * Plain NbtOps, ignoring the lookup, where the real class decodes through registry ops built
     * from it, so codecs that need registry entries fail and give empty here.
     */
    private DynamicOps<Tag> ops() {
        return NbtOps.INSTANCE;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) {
            return Optional.empty();
        }
        // A failed decode gives empty without a report; the reporter is never called here, while
        // the real class reports the failure.
        return codec.parse(ops(), value).result();
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        return codec.codec().parse(ops(), (Tag) tag).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.get(key) instanceof CompoundTag c ? Optional.of(new TagValueInput(reporter, lookup, c)) : Optional.empty();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporter, lookup, new CompoundTag()));
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return tag.getBooleanOr(key, defaultValue);
    }

    @Override
    public byte getByteOr(String key, byte defaultValue) {
        return tag.getByteOr(key, defaultValue);
    }

    @Override
    public int getShortOr(String key, short defaultValue) {
        return tag.getShortOr(key, defaultValue);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return tag.getIntOr(key, defaultValue);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return tag.getLongOr(key, defaultValue);
    }

    @Override
    public float getFloatOr(String key, float defaultValue) {
        return tag.getFloatOr(key, defaultValue);
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        return tag.getDoubleOr(key, defaultValue);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return tag.getStringOr(key, defaultValue);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return tag.getIntArray(key);
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        if (!(tag.get(key) instanceof ListTag list)) {
            return Optional.empty();
        }
        List<T> values = new ArrayList<>();
        for (Tag t : list) {
            // Elements that fail to decode are dropped silently rather than reported.
            codec.parse(ops(), t).result().ifPresent(values::add);
        }
        return Optional.of(new TypedList<>(values));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> new TypedList<>(List.of()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        if (!(tag.get(key) instanceof ListTag list)) {
            return Optional.empty();
        }
        List<ValueInput> children = new ArrayList<>();
        for (Tag t : list) {
            // Elements that are not compounds are skipped without any report.
            if (t instanceof CompoundTag c) {
                children.add(new TagValueInput(reporter, lookup, c));
            }
        }
        return Optional.of(new ChildList(children));
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new ChildList(List.of()));
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }

    @Override
    public Collection<String> keySet() {
        return tag.keySet();
    }

    private record TypedList<T>(List<T> values) implements TypedInputList<T> {
        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public Stream<T> stream() {
            return values.stream();
        }

        @Override
        public Iterator<T> iterator() {
            return values.iterator();
        }
    }

    private record ChildList(List<ValueInput> values) implements ValueInputList {
        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public Stream<ValueInput> stream() {
            return values.stream();
        }

        @Override
        public Iterator<ValueInput> iterator() {
            return values.iterator();
        }
    }
}
