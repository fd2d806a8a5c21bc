/*
 * Client request carrying a quest id and the desired pin flag; QuestSync stores the flag as sent,
 * without checking the quest's state, and then pushes a fresh state sync.
 */
package com.sylenix.quest.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → server packet that sets the pin flag on a quest.
 */
public record QuestPinPayload(Identifier questId, boolean pin) implements CustomPacketPayload {

    /**
     * Channel id under which QuestSync registers this payload for client-to-server play.
     */
    public static final CustomPacketPayload.Type<QuestPinPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.parse("sylenix:quest_pin"));

    /**
     * Encodes the id first and then the flag as a boolean; decoding reads them in the same order
     * into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestPinPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, QuestPinPayload::questId,
                    ByteBufCodecs.BOOL,      QuestPinPayload::pin,
                    QuestPinPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
