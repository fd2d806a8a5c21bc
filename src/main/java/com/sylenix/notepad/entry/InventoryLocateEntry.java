/*
 * A notepad entry naming an item to look for, with an optional label. It carries no count, so
 * progress and target are both 0.
 */
package com.sylenix.notepad.entry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record InventoryLocateEntry(String label, Identifier itemId) implements NotepadEntry {

    /**
     * NotepadEntry's decoding switch uses this same constant, so the name written by typeName()
     * and the name matched on decode cannot drift apart.
     */
    public static final String TYPE_NAME = "inventory_locate";

    /**
     * Only item_id is required when decoding. A missing label decodes as an empty string.
     */
    public static final MapCodec<InventoryLocateEntry> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("label", "").forGetter(InventoryLocateEntry::label),
            Identifier.CODEC.fieldOf("item_id").forGetter(InventoryLocateEntry::itemId)
    ).apply(instance, InventoryLocateEntry::new));

    @Override
    public String typeName() {
        return TYPE_NAME;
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
