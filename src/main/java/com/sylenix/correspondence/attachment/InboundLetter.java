package com.sylenix.correspondence.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/**
 * An in-flight NPC letter, enqueued at {@code enqueueGameTime} and due for
 * delivery at {@code deliveryGameTime}.
 */
public record InboundLetter(Identifier letterId, long enqueueGameTime, long deliveryGameTime) {
    /**
     * All three fields are required; an entry missing one fails to decode. Record equality
     * compares the id and both times.
     */
    public static final Codec<InboundLetter> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("letter_id").forGetter(InboundLetter::letterId),
            Codec.LONG.fieldOf("enqueue_game_time").forGetter(InboundLetter::enqueueGameTime),
            Codec.LONG.fieldOf("delivery_game_time").forGetter(InboundLetter::deliveryGameTime))
            .apply(i, InboundLetter::new));
}
