/*
 * Packet the server sends with a scan's target and result list. The client handler stores both in
 * ClientLocateState.
 */
package com.sylenix.notepad.locate;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: deliver the result list of a scan. */
public record LocateScanResultPayload(ItemStack target, List<LocateResult> results) implements CustomPacketPayload {
    public static final Type<LocateScanResultPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:locate_scan_result"));

    /**
     * ByteBufCodecs.list prefixes the results with their length, and each element is written in
     * LocateResult's format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LocateScanResultPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_STREAM_CODEC, LocateScanResultPayload::target,
                    LocateResult.STREAM_CODEC.apply(ByteBufCodecs.list()), LocateScanResultPayload::results,
                    LocateScanResultPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleClient(LocateScanResultPayload p, IPayloadContext ctx) {
        // enqueueWork moves the update onto the client's main thread. acceptResults then copies
        // the list and stamps the time.
        ctx.enqueueWork(() -> ClientLocateState.acceptResults(p.target(), p.results()));
    }
}
