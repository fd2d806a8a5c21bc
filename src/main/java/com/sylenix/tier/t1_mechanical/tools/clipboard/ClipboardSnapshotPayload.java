/*
 * Wraps a ClipboardSnapshot as a custom packet with the id sylenix:clipboard_snapshot. Its codec
 * only delegates to the snapshot codec, so the packet body is exactly the snapshot's encoding.
 */
package com.sylenix.tier.t1_mechanical.tools.clipboard;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C packet carrying a {@link ClipboardSnapshot} to a player.
 *
 * <p>The client's {@link ClipboardClientHandler} opens the clipboard
 * screen from it.
 */
public record ClipboardSnapshotPayload(ClipboardSnapshot snapshot) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClipboardSnapshotPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:clipboard_snapshot"));

    /**
     * Writes through the snapshot() accessor and reads back by passing the decoded snapshot to the
     * record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClipboardSnapshotPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ClipboardSnapshot.STREAM_CODEC,   ClipboardSnapshotPayload::snapshot,
                    ClipboardSnapshotPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        // Returns the shared TYPE so the network layer can match this payload to the handler
        // registered for it.
        return TYPE;
    }
}
