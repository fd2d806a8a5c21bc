// Stand-in for the host's net.minecraft.world.level.block.state.properties.NoteBlockInstrument, written from this project's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/** The instrument a note block plays on top of a block. */
public enum NoteBlockInstrument implements StringRepresentable {
    HARP,
    BASEDRUM,
    BASS,
    IRON_XYLOPHONE;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
