// Stand-in for the host's net.minecraft.core.SectionPos, written from this project's calls.
package net.minecraft.core;

/** A 16x16x16 section of the world, in section coordinates (block >> 4). */
public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;
    public static final int SECTION_SIZE = 16;
    public static final int SECTION_MASK = 15;

    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()),
                blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(long packed) {
        return new SectionPos(x(packed), y(packed), z(packed));
    }

    public static int blockToSectionCoord(int block) {
        return block >> SECTION_BITS;
    }

    public static int blockToSectionCoord(double block) {
        return (int) Math.floor(block) >> SECTION_BITS;
    }

    public static int sectionToBlockCoord(int section) {
        return section << SECTION_BITS;
    }

    public static int sectionToBlockCoord(int section, int offset) {
        return sectionToBlockCoord(section) + offset;
    }

    /** Packs as x:22 bits, z:22 bits, y:20 bits. */
    public static long asLong(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | (y & 0xFFFFFL) | ((z & 0x3FFFFFL) << 20);
    }

    public static int x(long packed) {
        return (int) (packed << 0 >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    @Override
    public SectionPos offset(int dx, int dy, int dz) {
        return new SectionPos(getX() + dx, getY() + dy, getZ() + dz);
    }
}
