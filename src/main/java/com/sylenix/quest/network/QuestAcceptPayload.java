package com.sylenix.quest.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → server packet that asks the server to flip a quest from
 * {@code AVAILABLE} → {@code ACTIVE}. The server re-validates the
 * state; on a rejected accept the server simply does not mutate state.
 */
public record QuestAcceptPayload(Identifier questId) implements CustomPacketPayload {

    /**
     * This channel id must match between client and server, and it is registered in QuestSync.
     */
    public static final CustomPacketPayload.Type<QuestAcceptPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.parse("sylenix:quest_accept"));

    /**
     * Carries only the quest id. Whether the accept is allowed is decided in handleAccept.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestAcceptPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, QuestAcceptPayload::questId,
                    QuestAcceptPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
