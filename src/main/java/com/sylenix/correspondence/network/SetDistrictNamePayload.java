/*
 * Defines a network payload carrying one district name string, written and read as UTF-8 by its
 * stream codec, with type() returning the shared TYPE.
 */
package com.sylenix.correspondence.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload carrying a district name to set.
 *
 * @param name the display name
 */
public record SetDistrictNamePayload(String name) implements CustomPacketPayload {

    /**
     * Channel id sylenix:set_district_name, shared by every instance of this payload.
     */
    public static final Type<SetDistrictNamePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:set_district_name"));

    /**
     * Writes the name as UTF-8 and decodes it straight into the record constructor, so the text is
     * not checked here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDistrictNamePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    SetDistrictNamePayload::name,
                    SetDistrictNamePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
