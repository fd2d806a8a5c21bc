/*
 * Defines the sealed set of notepad entry kinds and their shared serialization. Each entry encodes
 * with a "type" string taken from typeName(). Decoding reads that string, picks the matching
 * record codec through codecFor, and fails on any name it does not know. The stream codecs wrap
 * the same codec, so saved data and network packets share one format.
 */
package com.sylenix.notepad.entry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public sealed interface NotepadEntry permits TextEntry, TrackedEntry, BuildEntry, InventoryLocateEntry, MultiblockBlueprintEntry {

    /**
     * The type name is written under the "type" key alongside the entry's own fields. Encoding
     * always succeeds because every entry supplies its name.
     */
    Codec<NotepadEntry> CODEC = Codec.STRING.partialDispatch(
            "type",
            entry -> DataResult.success(entry.typeName()),
            NotepadEntry::codecResult
    );

    /**
     * Wraps the codec above for network use and passes the buffer's registry access to it.
     */
    StreamCodec<RegistryFriendlyByteBuf, NotepadEntry> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Sends a whole list of entries, each in the STREAM_CODEC format.
     */
    StreamCodec<RegistryFriendlyByteBuf, List<NotepadEntry>> LIST_STREAM_CODEC = STREAM_CODEC.apply(ByteBufCodecs.list());

    String typeName();

    int progress();

    int target();

    /** Wraps codecFor() so an unknown type name becomes an error result. */
    private static DataResult<MapCodec<? extends NotepadEntry>> codecResult(String type) {
        MapCodec<? extends NotepadEntry> codec = codecFor(type);
        if (codec == null) {
            return DataResult.error(() -> "Unknown notepad entry type: " + type);
        }
        return DataResult.success(codec);
    }

    /**
     * Each case must match a typeName() string exactly. A type listed in permits but missing here
     * would encode but then fail to decode.
     */
    private static MapCodec<? extends NotepadEntry> codecFor(String type) {
        return switch (type) {
            case "text" -> TextEntry.CODEC;
            case "tracked" -> TrackedEntry.CODEC;
            case "build" -> BuildEntry.CODEC;
            case InventoryLocateEntry.TYPE_NAME -> InventoryLocateEntry.CODEC;
            case "multiblock_blueprint" -> MultiblockBlueprintEntry.CODEC;
            default -> null;
        };
    }
}
