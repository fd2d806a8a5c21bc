/*
 * Describes one selectable option of a dispatch, with a codec that reads it from JSON. The moral
 * field is stored as a lowercase enum name and defaults to NEUTRAL when it is absent.
 */
package com.sylenix.correspondence.dispatch;

import com.sylenix.correspondence.attachment.DispatchFlags;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public record DispatchChoice(
        String optionId,
        String labelKey,
        DispatchFlags.Moral moral,
        Optional<Identifier> triggersLetter
) {
    /**
     * Decoding uppercases the text before Enum.valueOf, so "neutral" and "NEUTRAL" both give
     * NEUTRAL, and an unknown name throws. Encoding writes the lowercase name.
     */
    public static final Codec<DispatchFlags.Moral> MORAL_CODEC = Codec.STRING.xmap(
            s -> DispatchFlags.Moral.valueOf(s.toUpperCase(Locale.ROOT)),
            m -> m.name().toLowerCase(Locale.ROOT)
    );
    /**
     * triggers_letter is optional and decodes to an empty Optional when it is absent.
     */
    public static final Codec<DispatchChoice> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("option_id").forGetter(DispatchChoice::optionId),
            Codec.STRING.fieldOf("label_key").forGetter(DispatchChoice::labelKey),
            MORAL_CODEC.optionalFieldOf("moral", DispatchFlags.Moral.NEUTRAL).forGetter(DispatchChoice::moral),
            Identifier.CODEC.optionalFieldOf("triggers_letter").forGetter(DispatchChoice::triggersLetter)
    ).apply(i, DispatchChoice::new));
}
