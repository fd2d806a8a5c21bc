/*
 * Client-to-server packet carrying a target Y level for a quarry marker. Its handler applies the
 * same checks as the footprint packet: it needs a server player within 64 blocks and a quarry
 * marker at the position. Only then does it set that marker's target Y on the main thread.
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

public record QuarryTargetYPayload(BlockPos pos, int targetY)
        implements CustomPacketPayload {

    public static final Type<QuarryTargetYPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:quarry_target_y"));

    /**
     * Position first, then targetY as a VarInt. A negative Y still encodes, but a VarInt of a
     * negative int always takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuarryTargetYPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, QuarryTargetYPayload::pos,
                    ByteBufCodecs.VAR_INT, QuarryTargetYPayload::targetY,
                    QuarryTargetYPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(QuarryTargetYPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The squared distance must not exceed 4096, meaning 64 blocks; exactly 64 blocks away
            // still passes.
            if (sp.blockPosition().distSqr(payload.pos()) > 64 * 64) return;
            if (!(sp.level().getBlockEntity(payload.pos()) instanceof QuarryMarkerBlockEntity q)) return;
            // The Y value goes through unchanged; nothing here checks it against world height.
            q.setTargetY(payload.targetY());
        });
    }
}
