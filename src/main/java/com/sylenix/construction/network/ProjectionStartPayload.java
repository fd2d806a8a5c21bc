/*
 * Carries the data to begin a projection as one network packet: an id, a blueprint, an anchor
 * position and a label, all written and read through the codec below.
 */
package com.sylenix.construction.network;

import com.sylenix.construction.blueprint.BlueprintData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Network payload that starts a new projection.
 */
public record ProjectionStartPayload(
    UUID projectionId,
    BlueprintData blueprint,
    BlockPos anchor,
    Identifier label) implements CustomPacketPayload {

    /**
     * The namespaced id under which this payload type is keyed. Each payload here uses a distinct
     * path under the same namespace.
     */
    public static final Type<ProjectionStartPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "projection_start"));

    /**
     * Fields are written and read in the listed order, and decoded values go to the constructor in
     * that same order, so swapping any two pairs breaks decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectionStartPayload> STREAM_CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            ProjectionStartPayload::projectionId,
            BlueprintData.STREAM_CODEC,
            ProjectionStartPayload::blueprint,
            BlockPos.STREAM_CODEC,
            ProjectionStartPayload::anchor,
            Identifier.STREAM_CODEC,
            ProjectionStartPayload::label,
            ProjectionStartPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
