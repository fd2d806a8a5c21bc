package com.sylenix.correspondence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * One canonical letter: sender and subject translation keys, body page,
 * display style and an optional activated id.
 */
public record Letter(
    Identifier id,
    String     fromKey,
    String     subjectKey,
    Identifier bodyPageId,
    Style      style,
    Optional<Identifier> activates
) {

    /** Codec for {@link Style}, written as the lower-case enum name. */
    public static final Codec<Style> STYLE_CODEC =
        Codec.STRING.comapFlatMap(
            s -> {
                try {
                    return DataResult.success(Style.valueOf(s.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Unknown letter style: " + s);
                }
            },
            s -> s.name().toLowerCase(Locale.ROOT));

    /**
     * Codec for a letter body without its id; the decoded letter has a
     * null id until {@link #withId} binds one.
     */
    public static final Codec<Letter> BODY_CODEC =
        RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("from_key").forGetter(Letter::fromKey),
            Codec.STRING.fieldOf("subject_key").forGetter(Letter::subjectKey),
            Identifier.CODEC.fieldOf("body_page").forGetter(Letter::bodyPageId),
            STYLE_CODEC.optionalFieldOf("style", Style.PARCHMENT).forGetter(Letter::style),
            Identifier.CODEC.optionalFieldOf("activates").forGetter(Letter::activates))
            .apply(i, (from, subject, body, style, activates) ->
                new Letter(null, from, subject, body, style, activates)));

    /** Returns a new Letter with the given id. */
    public Letter withId(Identifier newId) {
        // Every other field is copied unchanged. A letter decoded by BODY_CODEC has a null id
        // until this binds one.
        return new Letter(newId, fromKey, subjectKey, bodyPageId, style, activates);
    }

    /**
     * STYLE_CODEC writes these names in lower case and decodes by upper-casing. Renaming a
     * constant changes its stored form, and a missing "style" decodes as PARCHMENT.
     */
    public enum Style {
        PARCHMENT,
        TELEGRAM,
        DIGITAL
    }
}
