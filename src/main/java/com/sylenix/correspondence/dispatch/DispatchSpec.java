/*
 * Holds one dispatch definition: its localization keys, a flag id and its list of choices.
 */
package com.sylenix.correspondence.dispatch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record DispatchSpec(
        Identifier id,
        String titleKey,
        String bodyKey,
        Identifier flagId,
        List<DispatchChoice> choices
) {
    /**
     * The id is not read from JSON. Decoding leaves it null, and the registry fills it in through
     * withId from the file's location.
     */
    public static final Codec<DispatchSpec> BODY_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("title_key").forGetter(DispatchSpec::titleKey),
            Codec.STRING.fieldOf("body_key").forGetter(DispatchSpec::bodyKey),
            Identifier.CODEC.fieldOf("flag_id").forGetter(DispatchSpec::flagId),
            DispatchChoice.CODEC.listOf().fieldOf("choices").forGetter(DispatchSpec::choices)
    ).apply(i, (title, body, flag, choices) -> new DispatchSpec(null, title, body, flag, choices)));

    /**
     * Returns a copy with the new id. The other fields, including the choices list reference, are
     * passed through unchanged.
     */
    public DispatchSpec withId(Identifier newId) {
        return new DispatchSpec(newId, titleKey, bodyKey, flagId, choices);
    }
}
