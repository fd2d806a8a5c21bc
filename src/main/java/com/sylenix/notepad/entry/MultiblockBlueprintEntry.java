/*
 * A notepad entry pointing at a multiblock blueprint through a BlueprintRef. Its progress and
 * target are stored as plain record components, and those components' accessors themselves satisfy
 * the NotepadEntry methods of the same names.
 */
package com.sylenix.notepad.entry;

import com.sylenix.construction.blueprint.BlueprintRef;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record MultiblockBlueprintEntry(BlueprintRef ref, int progress, int target) implements NotepadEntry {

    /**
     * Progress and target default to 0 when absent, which matches what of() creates. Only the ref
     * is required.
     */
    public static final MapCodec<MultiblockBlueprintEntry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlueprintRef.CODEC.fieldOf("ref").forGetter(MultiblockBlueprintEntry::ref),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(MultiblockBlueprintEntry::progress),
            Codec.INT.optionalFieldOf("target", 0).forGetter(MultiblockBlueprintEntry::target)
    ).apply(i, MultiblockBlueprintEntry::new));

    public static MultiblockBlueprintEntry of(BlueprintRef ref) {
        return new MultiblockBlueprintEntry(ref, 0, 0);
    }

    @Override public String typeName() { return "multiblock_blueprint"; }
}
