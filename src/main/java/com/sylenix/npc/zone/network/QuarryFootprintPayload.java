/*
 * Client-to-server packet that sets a quarry marker's footprint size. The handler runs on the
 * server thread and drops the packet if the sender is not a server player, is more than 64 blocks
 * from the position, or the block entity there is not a quarry marker. Otherwise it passes both
 * sizes to that marker.
 */
package com.sylenix.npc.zone.network;

import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record QuarryFootprintPayload(BlockPos pos, int maxX, int maxZ)
        implements CustomPacketPayload {

    public static final Type<QuarryFootprintPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:quarry_footprint"));

    /**
     * Wire order is position, maxX, maxZ, with both sizes as VarInts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuarryFootprintPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, QuarryFootprintPayload::pos,
                    ByteBufCodecs.VAR_INT, QuarryFootprintPayload::maxX,
                    ByteBufCodecs.VAR_INT, QuarryFootprintPayload::maxZ,
                    QuarryFootprintPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(QuarryFootprintPayload payload, IPayloadContext ctx) {
        // enqueueWork defers the body to the main game thread, where reading block entities and
        // changing them is done.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Compares squared distance against 64 * 64 = 4096. A player standing 70 blocks off on
            // one axis gives 4900, and the packet is ignored.
            if (sp.blockPosition().distSqr(payload.pos()) > 64 * 64) return;
            if (!(sp.level().getBlockEntity(payload.pos()) instanceof QuarryMarkerBlockEntity q)) return;
            // Sizes are forwarded exactly as decoded; this handler applies no range limits.
            q.setFootprint(payload.maxX(), payload.maxZ());
        });
    }
}
