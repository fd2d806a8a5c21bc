/*
 * Server-to-client payload telling the client to clear ghost projections. A present id targets one
 * projection (`sendDispelAll`), while an empty `Optional` clears all of them (`sendClearAll`).
 * `ClientGhostNetwork.handleClear` receives it.
 */
package com.sylenix.construction.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProjectionClearPayload(Optional<UUID> projectionId) implements CustomPacketPayload {

    public static final Type<ProjectionClearPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("sylenix", "projection_clear")
    );
    /**
     * The optional UUID is encoded as a presence flag followed by the UUID only when present.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectionClearPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), ProjectionClearPayload::projectionId,
            ProjectionClearPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
