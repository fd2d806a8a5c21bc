/*
 * Carries a client request to change the focused phase and the active tab as two UTF-8 strings,
 * with an empty phaseId meaning no phase is focused. The codec writes phaseId and then
 * activeTabId, and it rebuilds the record in that same order.
 */
package com.sylenix.dev.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** C→S 'focus a new phase tab' (or empty string for no focused phase). */
public record FocusPhasePayload(String phaseId, String activeTabId) implements CustomPacketPayload {

    /**
     * Both sides look the payload up by this id, so it must stay identical on client and server.
     */
    public static final CustomPacketPayload.Type<FocusPhasePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:focus_phase"));

    /**
     * Field order here is the wire order, so swapping the two lines would swap the phase and tab
     * values on a peer that still uses the old order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FocusPhasePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, FocusPhasePayload::phaseId,
            ByteBufCodecs.STRING_UTF8, FocusPhasePayload::activeTabId,
            FocusPhasePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
