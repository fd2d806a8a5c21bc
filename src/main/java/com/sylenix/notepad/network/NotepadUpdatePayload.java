/*
 * Carries a hand and a list of notepad entries as a custom packet payload on the
 * sylenix:notepad_update channel. The hand travels as a single boolean and the entries through the
 * entry type's own list codec, in that order. Decoding reads them back in the same order into the
 * record constructor.
 */
package com.sylenix.notepad.network;

import com.sylenix.notepad.entry.NotepadEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record NotepadUpdatePayload(InteractionHand hand, List<NotepadEntry> entries) implements CustomPacketPayload {

    public static final Type<NotepadUpdatePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:notepad_update"));

    /**
     * True means OFF_HAND and false means MAIN_HAND, so any hand other than OFF_HAND is written as
     * false and comes back as MAIN_HAND.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, InteractionHand> HAND_CODEC =
            ByteBufCodecs.BOOL.cast().map(
                    b -> b ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    h -> h == InteractionHand.OFF_HAND);

    /**
     * The order of the pairs fixes the wire order: hand first, then entries. Encoder and decoder
     * both follow this list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NotepadUpdatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    HAND_CODEC, NotepadUpdatePayload::hand,
                    NotepadEntry.LIST_STREAM_CODEC, NotepadUpdatePayload::entries,
                    NotepadUpdatePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
