// Stand-in for the host's net.minecraft.nbt.ListTag, written from this project's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A list of tags. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < size() ? get(index).asCompound() : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public Optional<String> getString(int index) {
        return index >= 0 && index < size() ? get(index).asString() : Optional.empty();
    }

    public String getStringOr(int index, String fallback) {
        return getString(index).orElse(fallback);
    }

    public Optional<Integer> getInt(int index) {
        return index >= 0 && index < size() ? get(index).asInt() : Optional.empty();
    }

    public int getIntOr(int index, int fallback) {
        return getInt(index).orElse(fallback);
    }

    public Optional<ListTag> getList(int index) {
        return index >= 0 && index < size() ? get(index).asList() : Optional.empty();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>();
        for (Tag t : list) {
            copy.add(t.copy());
        }
        return new ListTag(copy);
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }

    /** Element type of the binary form: the common id, or compound when the elements differ. */
    byte elementType() {
        byte id = TAG_END;
        for (Tag t : list) {
            if (id == TAG_END) {
                id = t.getId();
            } else if (id != t.getId()) {
                return TAG_COMPOUND;
            }
        }
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = elementType();
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) {
            // A compound element that holds only the empty key is written bare, so reading unwraps
            // it into its inner value; the game's ListTag wraps such a compound once more so that
            // it survives.
            if (type == TAG_COMPOUND && t.getId() != TAG_COMPOUND) {
                // Mixed lists wrap each non-compound element in a compound with an empty key.
                CompoundTag wrap = new CompoundTag();
                wrap.put("", t);
                wrap.write(out);
            } else {
                t.write(out);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag t && list.equals(t.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // Prints in List form with spaces, [1b, 2b]; the game prints SNBT without them, [1b,2b].
        return list.toString();
    }
}
