/*
 * Packet the client sends to ask the server for a scan. On arrival the handler defers to the main
 * thread through enqueueWork and acts only for server-side players. It limits the radius, then
 * hands the request to LocateScanner.
 */
package com.sylenix.notepad.locate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server: enqueue a scan for the given target over the given radius. */
public record LocateScanRequestPayload(ItemStack target, int radius) implements CustomPacketPayload {
    /**
     * The id under which LocateNetwork registers this packet.
     */
    public static final Type<LocateScanRequestPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:locate_scan_request"));

    /**
     * The target uses the optional stack codec, so an empty stack can be sent as well. The radius
     * travels as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LocateScanRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_STREAM_CODEC, LocateScanRequestPayload::target,
                    ByteBufCodecs.VAR_INT, LocateScanRequestPayload::radius,
                    LocateScanRequestPayload::new
            );

    /** Largest radius offered by the Locate menu. */
    private static final int MAX_RADIUS = 128;

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleServer(LocateScanRequestPayload p, IPayloadContext ctx) {
        // enqueueWork runs the lambda on the main thread rather than the network thread, where the
        // player and level are read.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player instanceof ServerPlayer sp) {
                // The radius is kept between 0 and 128 whatever the client sends. For example, 500
                // becomes 128 and -4 becomes 0.
                int radius = Math.max(0, Math.min(MAX_RADIUS, p.radius()));
                LocateScanner.enqueue(sp, p.target(), radius);
            }
        });
    }
}
