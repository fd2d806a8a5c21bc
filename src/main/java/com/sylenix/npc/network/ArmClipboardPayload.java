/*
 * Carries a station position and a role ordinal as one custom payload. The stream codec writes and
 * reads the two fields in declaration order and rebuilds the record through its constructor.
 * type() hands back the shared TYPE so the networking layer can pair the payload with this codec.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Arms the clipboard at a station for the role with the given ordinal.
 */
public record ArmClipboardPayload(BlockPos station, int roleOrdinal)
        implements CustomPacketPayload {

    public static final Type<ArmClipboardPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:arm_clipboard"));

    /**
     * The position goes first, then the ordinal as a VarInt. Swapping these pairs changes the byte
     * layout, so both ends must use the same codec. The codec accepts any int and does not check
     * it against an enum.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArmClipboardPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,              ArmClipboardPayload::station,
                    ByteBufCodecs.VAR_INT,              ArmClipboardPayload::roleOrdinal,
                    ArmClipboardPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
