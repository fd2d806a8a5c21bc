package com.sylenix.platform.block;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-cube-face {@link PipeDirection} state tracker for a pipe-capable block: an enum array indexed by
 * {@link Direction#ordinal()}, saved and loaded as a single packed int.
 */
public final class PipeDirections {
    private static final String NBT_KEY = "pipe_dirs";
    private static final PipeDirection[] VALUES = PipeDirection.values();

    /**
     * Indexed by Direction.ordinal(); six faces at two bits each fit in the 12 low bits of one
     * int.
     */
    private final PipeDirection[] dirs = new PipeDirection[6];

    public PipeDirections() {
        Arrays.fill(this.dirs, PipeDirection.BIDIRECTIONAL);
    }

    public PipeDirection get(Direction face) {
        return this.dirs[face.ordinal()];
    }

    /** Returns true if the value actually changed. */
    public boolean set(Direction face, PipeDirection value) {
        int i = face.ordinal();
        if (this.dirs[i] == value) {
            return false;
        }
        this.dirs[i] = value;
        return true;
    }

    /** True if every face is still at the never-modified default. */
    public boolean isAllDefault() {
        for (PipeDirection d : this.dirs) {
            if (d != PipeDirection.BIDIRECTIONAL) {
                return false;
            }
        }
        return true;
    }

    /** Two bits per face, packed into one int. */
    public void save(ValueOutput out) {
        if (this.isAllDefault()) {
            return; // absent key = all faces default
        }
        // Face i occupies bits 2i and 2i+1. Example: only the face with ordinal 1 set to
        // OUTPUT_ONLY (ordinal 2) gives 2 << 2 = 8.
        int packed = 0;
        for (int i = 0; i < 6; i++) {
            packed |= (this.dirs[i].ordinal() & 0x3) << (i * 2);
        }
        out.putInt(NBT_KEY, packed);
    }

    public void load(ValueInput in) {
        // A missing key reads as 0, which decodes every face to BIDIRECTIONAL (ordinal 0),
        // matching the skipped save of an all-default state.
        int packed = in.getIntOr(NBT_KEY, 0);
        for (int i = 0; i < 6; i++) {
            int v = (packed >> (i * 2)) & 0x3;
            // Every face is overwritten, so nothing from the previous state survives a load.
            this.dirs[i] = v >= 0 && v < VALUES.length ? VALUES[v] : PipeDirection.BIDIRECTIONAL;
        }
    }
}
