/*
 * Holds one item placement, made of a slot index, an item id and a count, with a codec that sets
 * count to 1 when it is omitted.
 */
package com.sylenix.dev.walkthrough;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record SlotInput(int slot, Identifier item, int count) {
    /**
     * Slot and count are not range-checked here.
     */
    public static final Codec<SlotInput> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.fieldOf("slot").forGetter(SlotInput::slot),
            Identifier.CODEC.fieldOf("item").forGetter(SlotInput::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(SlotInput::count)
    ).apply(inst, SlotInput::new));
}
