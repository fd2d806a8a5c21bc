/*
 * Carries a hand, an entry index and a blueprint reference as a custom packet payload on the
 * sylenix:set_layout_choice channel. The three values are written in declaration order: a boolean
 * for the hand, a VarInt for the index, then the blueprint reference's own codec. Decoding reads
 * them back in that order into the record constructor.
 */
package com.sylenix.notepad.network;

import com.sylenix.construction.blueprint.BlueprintRef;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record SetLayoutChoicePayload(
        InteractionHand hand,
        int entryIndex,
        BlueprintRef ref
) implements CustomPacketPayload {

    /**
     * Uses fromNamespaceAndPath instead of parse, and the path has no notepad_ prefix. The channel
     * id is exactly sylenix:set_layout_choice.
     */
    public static final Type<SetLayoutChoicePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("sylenix", "set_layout_choice"));

    /**
     * Same boolean mapping as the notepad update payload: true is OFF_HAND, false is MAIN_HAND.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, InteractionHand> HAND_CODEC =
            ByteBufCodecs.BOOL.cast().map(
                    b -> b ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    h -> h == InteractionHand.OFF_HAND);

    /**
     * entryIndex travels as a VarInt, so small values take one byte. Nothing here bounds it
     * against any entry list, so a negative or large value decodes unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetLayoutChoicePayload> STREAM_CODEC =
            StreamCodec.composite(
                    HAND_CODEC,                        SetLayoutChoicePayload::hand,
                    ByteBufCodecs.VAR_INT,             SetLayoutChoicePayload::entryIndex,
                    BlueprintRef.STREAM_CODEC,         SetLayoutChoicePayload::ref,
                    SetLayoutChoicePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
