package com.sylenix.correspondence.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: the letterbox menu's candidate roster — packages the player can
 * send ({@link #sendCandidates}) and completion candidates
 * ({@link #completionCandidates}). The server computes the lists and the client
 * renders them.
 *
 * <p>Tagged with the {@code containerId} of the menu they belong to.</p>
 */
public record LetterboxCandidatesPayload(
    int containerId,
    List<Identifier> sendCandidates,
    List<Identifier> completionCandidates
) implements CustomPacketPayload {

    public static final Type<LetterboxCandidatesPayload> TYPE =
        new Type<>(Identifier.parse("sylenix:letterbox_candidates"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LetterboxCandidatesPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT,                                 LetterboxCandidatesPayload::containerId,
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list()),   LetterboxCandidatesPayload::sendCandidates,
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list()),   LetterboxCandidatesPayload::completionCandidates,
            LetterboxCandidatesPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
