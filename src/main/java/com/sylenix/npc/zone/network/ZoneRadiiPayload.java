/*
 * Client-to-server packet carrying a marker position and a ZoneRadii value, whose wire format
 * comes from ZoneRadii's own codec. The handler applies the radii on the main thread. It does so
 * only for a server player within 64 blocks of a zone marker block entity at that position.
 */
package com.sylenix.npc.zone.network;

import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneRadii;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ZoneRadiiPayload(BlockPos pos, ZoneRadii radii) implements CustomPacketPayload {

    public static final Type<ZoneRadiiPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:zone_radii"));

    /**
     * Radii travel as one nested value, so any change to ZoneRadii's codec changes this packet's
     * format too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneRadiiPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ZoneRadiiPayload::pos,
                    ZoneRadii.STREAM_CODEC, ZoneRadiiPayload::radii,
                    ZoneRadiiPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Applies only if the player is within 64 blocks of the marker and the block
     *  entity there is still a zone marker. */
    public static void handle(ZoneRadiiPayload payload, IPayloadContext ctx) {
        // Work is queued rather than run inline so that the block-entity lookup and the change
        // happen on the main game thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (sp.blockPosition().distSqr(payload.pos()) > 64 * 64) return;
            var be = sp.level().getBlockEntity(payload.pos());
            if (!(be instanceof ZoneMarkerBlockEntity zm)) return;
            // The decoded radii are passed as they are; this handler does not compare them with
            // any screen's slider maximum.
            zm.setRadii(payload.radii());
        });
    }
}
