/*
 * One scan match as sent from server to client: a block position, together with the count and
 * distance the scanner reports for it.
 */
package com.sylenix.notepad.locate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record LocateResult(BlockPos pos, int count, double distance) {
    /**
     * The fields are written in order: position, count as a VarInt, then distance as a double. The
     * decoder reads them back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LocateResult> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, LocateResult::pos,
            ByteBufCodecs.VAR_INT, LocateResult::count,
            ByteBufCodecs.DOUBLE, LocateResult::distance,
            LocateResult::new
    );
}
