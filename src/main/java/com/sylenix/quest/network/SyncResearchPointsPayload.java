/*
 * Sends one player's research-points balance to the client as a single int; QuestSync.sendPointsTo
 * builds it from the points attachment, and ClientResearchPoints handles it.
 */
package com.sylenix.quest.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client snapshot of the player's current research-points
 * balance.
 */
public record SyncResearchPointsPayload(int balance) implements CustomPacketPayload {

    /**
     * Channel id registered for server-to-client play in QuestSync.
     */
    public static final CustomPacketPayload.Type<SyncResearchPointsPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.parse("sylenix:sync_research_points"));

    /**
     * VAR_INT writes small balances in fewer bytes, while a negative value still encodes but takes
     * five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncResearchPointsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SyncResearchPointsPayload::balance,
                    SyncResearchPointsPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
