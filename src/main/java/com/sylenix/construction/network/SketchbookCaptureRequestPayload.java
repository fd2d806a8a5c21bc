/*
 * Carries a capture request as one packet: two corner positions, a name and an optional
 * description, encoded in that order.
 */
package com.sylenix.construction.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Request to capture the blocks between two corner positions under the given
 * name and optional description.
 */
public record SketchbookCaptureRequestPayload(
    BlockPos cornerA,
    BlockPos cornerB,
    String name,
    Optional<String> description
) implements CustomPacketPayload {

    public static final Type<SketchbookCaptureRequestPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "sketchbook_capture_request"));

    /**
     * The description codec writes a presence flag before the string, so an empty Optional costs
     * only that flag and decodes back to empty. The name has no such wrapper and is always
     * written.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SketchbookCaptureRequestPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, SketchbookCaptureRequestPayload::cornerA,
            BlockPos.STREAM_CODEC, SketchbookCaptureRequestPayload::cornerB,
            ByteBufCodecs.STRING_UTF8, SketchbookCaptureRequestPayload::name,
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), SketchbookCaptureRequestPayload::description,
            SketchbookCaptureRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
