package com.sylenix.tier.t2_transport.network;

import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent client→server when the player is mounted on a locomotive and
 * adjusts throttle, reverser, or brake. The server only applies it
 * if the sender is actually riding a locomotive.
 *
 * <p>A brake request zeroes the throttle and ignores the deltas;
 * otherwise each non-zero delta is passed to the locomotive.
 */
public record LocomotiveControlPayload(int throttleDelta, int reverserDelta, boolean brake)
        implements CustomPacketPayload {

    /**
     * The payload is identified on the wire by this identifier, so both sides must use the same
     * one.
     */
    public static final Type<LocomotiveControlPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "locomotive_control"));

    /**
     * Field order here sets the byte order on the wire. Deltas are signed varints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LocomotiveControlPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, LocomotiveControlPayload::throttleDelta,
                    ByteBufCodecs.VAR_INT, LocomotiveControlPayload::reverserDelta,
                    ByteBufCodecs.BOOL,    LocomotiveControlPayload::brake,
                    LocomotiveControlPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleServer(LocomotiveControlPayload pl, IPayloadContext ctx) {
        // The work is queued onto the server thread, so touching the entity is done off the
        // network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            Entity vehicle = sp.getVehicle();
            // The sender must be riding a locomotive right now. Otherwise the packet is dropped.
            if (!(vehicle instanceof SteamLocomotiveEntity loco)) return;
            // A brake request sets throttle to 0 and ignores both deltas in the same packet.
            if (pl.brake) {
                loco.setThrottle(0);
            } else {
                // A zero delta is skipped, so one packet can change the throttle, the reverser, or
                // both.
                if (pl.throttleDelta != 0) loco.bumpThrottle(pl.throttleDelta);
                if (pl.reverserDelta != 0) loco.bumpReverser(pl.reverserDelta);
            }
        });
    }
}
