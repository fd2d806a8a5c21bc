/*
 * Network payload carrying a new configuration for the debug SU generator at pos. TYPE names it on
 * the wire, and STREAM_CODEC writes and reads its fields in one fixed order.
 */
package com.sylenix.energy.rotational.debug;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Carries the four configurable values of a debug SU generator at the given {@link BlockPos}.
 */
public record ConfigureDebugSuPayload(BlockPos pos,
                                       long suProvided,
                                       int preferredRPM,
                                       int sense,
                                       boolean enabled) implements CustomPacketPayload {

    public static final Type<ConfigureDebugSuPayload> TYPE = new Type<>(
            Identifier.parse("sylenix:configure_debug_su"));

    /**
     * Fields are encoded in the order listed: position, SU as a variable-length long, RPM and
     * sense as variable-length ints, then the flag. The decoder calls the canonical constructor in
     * that same order, so reordering record components means reordering these pairs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureDebugSuPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ConfigureDebugSuPayload::pos,
                    ByteBufCodecs.VAR_LONG, ConfigureDebugSuPayload::suProvided,
                    ByteBufCodecs.VAR_INT, ConfigureDebugSuPayload::preferredRPM,
                    ByteBufCodecs.VAR_INT, ConfigureDebugSuPayload::sense,
                    ByteBufCodecs.BOOL, ConfigureDebugSuPayload::enabled,
                    ConfigureDebugSuPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
