/*
 * Client-to-server packet that sets a zone marker's offset on three axes. On the server's main
 * thread, the handler requires a server player within 64 blocks of the position and a zone marker
 * block entity there. It then passes the three values to that marker in one call. Any packet
 * failing a check is dropped silently and gets no reply.
 */
package com.sylenix.npc.zone.network;

import com.sylenix.npc.zone.ZoneMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server. Sets the zone marker's per-axis offsets. */
public record ZoneOffsetPayload(BlockPos pos, int offsetX, int offsetY, int offsetZ)
        implements CustomPacketPayload {

    public static final Type<ZoneOffsetPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:zone_offset"));

    /**
     * Offsets are plain VarInts. Negative offsets such as -3 encode fine but use the full five
     * bytes each.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneOffsetPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ZoneOffsetPayload::pos,
                    ByteBufCodecs.VAR_INT, ZoneOffsetPayload::offsetX,
                    ByteBufCodecs.VAR_INT, ZoneOffsetPayload::offsetY,
                    ByteBufCodecs.VAR_INT, ZoneOffsetPayload::offsetZ,
                    ZoneOffsetPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ZoneOffsetPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // 64 * 64 is compared with the squared distance, so the limit is a sphere of radius 64
            // around the sender's block position.
            if (sp.blockPosition().distSqr(payload.pos()) > 64 * 64) return;
            var be = sp.level().getBlockEntity(payload.pos());
            // The type is checked after the lookup, so an empty or replaced block makes the packet
            // a no-op.
            if (!(be instanceof ZoneMarkerBlockEntity zm)) return;
            // All three axes are set together, so a partial update needs the other axes' current
            // values resent.
            zm.setOffset(payload.offsetX(), payload.offsetY(), payload.offsetZ());
        });
    }
}
