// Stand-in for the host's net.minecraft.nbt.NbtIo, written from this project's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Writes and reads NBT in its binary form (used by the network codecs, and the host for structure files). */
public final class NbtIo {
    private NbtIo() {
    }

    /** Writes a tag with its id first (an unnamed network tag). */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(out);
        }
    }

    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        return readPayload(id, in, 0);
    }

    /**
     * Writes the id and then the payload with no name; the game's NbtIo.write puts an empty name
     * string between them, so a compound written on one side does not read back on the other.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeAnyTag(tag, out);
    }

    /**
     * Expects no name after the id, as write does here; the game's read skips a name string first.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        Tag tag = readAnyTag(in);
        if (tag instanceof CompoundTag c) {
            return c;
        }
        throw new IOException("Root tag must be a compound tag");
    }

    /** Reads a gzip-compressed file: the root compound's id, its name, then the compound. */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new java.util.zip.GZIPInputStream(in));
        byte id = data.readByte();
        data.readUTF();
        if (readPayload(id, data, 0) instanceof CompoundTag c) {
            return c;
        }
        throw new IOException("Root tag must be a compound tag");
    }

    static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (id) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                List<Tag> list = new ArrayList<>(Math.max(0, n));
                // A list whose element type is end but whose count is positive yields that many
                // EndTags here; the game rejects it as a list with a missing type.
                for (int i = 0; i < n; i++) {
                    Tag t = readPayload(type, in, depth + 1);
                    if (t instanceof CompoundTag c && c.size() == 1 && c.contains("")) {
                        t = c.get("");
                    }
                    list.add(t);
                }
                return new ListTag(list);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(type, in, depth + 1));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readLong();
                }
                return new LongArrayTag(a);
            }
            default:
                throw new IOException("Unknown NBT tag id " + id);
        }
    }
}
