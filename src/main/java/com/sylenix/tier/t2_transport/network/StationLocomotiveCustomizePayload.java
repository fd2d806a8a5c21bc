package com.sylenix.tier.t2_transport.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → server: change one field on the locomotive docked at the
 * currently-open StationMenu. {@code field} is a tag string ("livery",
 * "chimney", "nameplate"); {@code value} is the new value (enum name,
 * string text).
 */
public record StationLocomotiveCustomizePayload(String field, String value)
        implements CustomPacketPayload {

    /**
     * Handled in handleLocoCustomize, which acts on the locomotive docked at the player's open
     * station menu. No position is sent.
     */
    public static final Type<StationLocomotiveCustomizePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "station_loco_customize"));

    /**
     * Field names and values must match the handler exactly. Livery and chimney values are
     * case-sensitive enum constant names. Each string is capped at 32767 characters by
     * STRING_UTF8.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StationLocomotiveCustomizePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, StationLocomotiveCustomizePayload::field,
                    ByteBufCodecs.STRING_UTF8, StationLocomotiveCustomizePayload::value,
                    StationLocomotiveCustomizePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
