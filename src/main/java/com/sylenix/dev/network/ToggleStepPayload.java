/*
 * Carries a client request to flip one step's checked state, named by its phase id and step id as
 * two UTF-8 strings. The codec writes phaseId before stepId and reads them back in that order.
 */
package com.sylenix.dev.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** C→S 'toggle this step checked state'. */
public record ToggleStepPayload(String phaseId, String stepId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ToggleStepPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:toggle_step"));

    /**
     * Both fields are plain strings, so the server receives whatever ids the client sends and uses
     * them directly as map keys.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleStepPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ToggleStepPayload::phaseId,
            ByteBufCodecs.STRING_UTF8, ToggleStepPayload::stepId,
            ToggleStepPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
