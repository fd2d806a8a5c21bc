/*
 * A plain text note with no count, so progress and target report 0.
 */
package com.sylenix.notepad.entry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record TextEntry(String content) implements NotepadEntry {

    /**
     * The content field is required, and decoding fails when it is absent.
     */
    public static final MapCodec<TextEntry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("content").forGetter(TextEntry::content)
    ).apply(i, TextEntry::new));

    @Override
    public String typeName() {
        return "text";
    }

    @Override
    public int progress() {
        return 0;
    }

    @Override
    public int target() {
        return 0;
    }
}
