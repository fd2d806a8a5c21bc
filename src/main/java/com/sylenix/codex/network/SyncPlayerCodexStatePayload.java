/*
 * Carries one player's codex state from server to client. CodexSync sends it from sendTo and as
 * the echo of each update. The client handler passes it to ClientCodexState on the main thread.
 */
package com.sylenix.codex.network;

import com.sylenix.codex.attachment.PlayerCodexState;
import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client. Full {@link PlayerCodexState} of a player. */
public record SyncPlayerCodexStatePayload(PlayerCodexState state) implements CustomPacketPayload {
    public static final Type<SyncPlayerCodexStatePayload> TYPE =
        new Type<>(Identifier.parse("sylenix:sync_player_codex_state"));

    /**
     * Maps the state codec onto the record, so the payload body is exactly the encoded state.
     */
    private static final Codec<SyncPlayerCodexStatePayload> BODY_CODEC =
        PlayerCodexState.CODEC.xmap(SyncPlayerCodexStatePayload::new, SyncPlayerCodexStatePayload::state).codec();

    /**
     * Encodes through that codec using the buffer's registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerCodexStatePayload> STREAM_CODEC =
        ByteBufCodecs.fromCodecWithRegistries(BODY_CODEC);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
