/*
 * Defines a network payload carrying one stub steam source's position, pressure in tenths of bar,
 * temperature in Kelvin, output in mB per tick and an on/off flag, together with the type id and
 * the codec that move those five fields between the two sides.
 */
package com.sylenix.tier.t2_steam.command;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Packet carrying the steam parameters for a {@link
 * com.sylenix.tier.t2_steam.block.StubSteamSourceBlockEntity}: its position, pressure in
 * tenths of bar, temperature in Kelvin, output in mB per tick and an on/off flag.
 */
public record ConfigureStubSteamSourcePayload(
        BlockPos pos, int pressureTenths, int temperatureK, int mBPerTick, boolean enabled)
        implements CustomPacketPayload {

    /**
     * Id under which this payload is registered and matched on receipt; type() hands it back.
     */
    public static final CustomPacketPayload.Type<ConfigureStubSteamSourcePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:configure_stub_steam_source"));

    /**
     * Fields are written and read in exactly this order: position, three VarInts, then a boolean,
     * fed positionally into the record constructor. Reordering one side alone breaks the wire
     * format. As a VarInt, a pressure of 35 fits in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureStubSteamSourcePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ConfigureStubSteamSourcePayload::pos,
                    ByteBufCodecs.VAR_INT, ConfigureStubSteamSourcePayload::pressureTenths,
                    ByteBufCodecs.VAR_INT, ConfigureStubSteamSourcePayload::temperatureK,
                    ByteBufCodecs.VAR_INT, ConfigureStubSteamSourcePayload::mBPerTick,
                    ByteBufCodecs.BOOL, ConfigureStubSteamSourcePayload::enabled,
                    ConfigureStubSteamSourcePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
