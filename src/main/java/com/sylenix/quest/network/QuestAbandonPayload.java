/*
 * Carries one quest id from client to server; QuestSync's abandon handler acts on it only while
 * that quest is in progress.
 */
package com.sylenix.quest.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → server packet that asks to abandon an in-progress quest.
 */
public record QuestAbandonPayload(Identifier questId) implements CustomPacketPayload {

    /**
     * Channel id that QuestSync registers for client-to-server play; both sides must agree on it.
     */
    public static final CustomPacketPayload.Type<QuestAbandonPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.parse("sylenix:quest_abandon"));

    /**
     * Writes and reads only the quest id, using the identifier's own stream codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestAbandonPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, QuestAbandonPayload::questId,
                    QuestAbandonPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
