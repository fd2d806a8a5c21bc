package com.sylenix.correspondence.passport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * A single collected stamp on the passport — one compact record.
 *
 * <ul>
 *   <li>{@code id}          — the landmark id (e.g. {@code sylenix:landmark/peak}).</li>
 *   <li>{@code displayKey}  — translation key for the stamp's heading.</li>
 *   <li>{@code coord}       — the world coord where the stamp was taken.</li>
 * </ul>
 */
public record StampId(Identifier id, String displayKey, BlockPos coord) {

    /**
     * These field names are the stored keys. Renaming one makes stamps already saved under the old
     * key fail to decode. All three fields are required.
     */
    public static final Codec<StampId> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(StampId::id),
            Codec.STRING.fieldOf("display_key").forGetter(StampId::displayKey),
            BlockPos.CODEC.fieldOf("coord").forGetter(StampId::coord)
    ).apply(i, StampId::new));
}
