/*
 * Carries a client's full codex state to the server. On the main thread, CodexSync's handler
 * stores it only when the sender is a ServerPlayer, then answers with a
 * SyncPlayerCodexStatePayload.
 */
package com.sylenix.codex.network;

import com.sylenix.codex.attachment.PlayerCodexState;
import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server. A full {@link PlayerCodexState} snapshot of the client's
 * codex state; the server stores it as-is and echoes it back. */
public record UpdatePlayerCodexStatePayload(PlayerCodexState state) implements CustomPacketPayload {
    /**
     * This id differs from the sync payload's id, so both directions can register on the same
     * version "1" registrar.
     */
    public static final Type<UpdatePlayerCodexStatePayload> TYPE =
        new Type<>(Identifier.parse("sylenix:update_player_codex_state"));

    private static final Codec<UpdatePlayerCodexStatePayload> BODY_CODEC =
        PlayerCodexState.CODEC.xmap(UpdatePlayerCodexStatePayload::new, UpdatePlayerCodexStatePayload::state).codec();

    /**
     * Encodes through the codec using the buffer's registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdatePlayerCodexStatePayload> STREAM_CODEC =
        ByteBufCodecs.fromCodecWithRegistries(BODY_CODEC);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
