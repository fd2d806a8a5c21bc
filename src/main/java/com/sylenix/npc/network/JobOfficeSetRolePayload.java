/*
 * Carries a worker UUID and a target role ordinal. The codec writes the UUID, then the ordinal as
 * a VarInt, and reads them back in that order into the constructor.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record JobOfficeSetRolePayload(UUID workerId, int targetRoleOrdinal) implements CustomPacketPayload {
    /**
     * Registered id; type() returns it so the payload can be routed to this codec.
     */
    public static final Type<JobOfficeSetRolePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_set_role"));
    /**
     * The ordinal is not checked here, so any int, including a negative one, decodes without
     * error. Ordinals 0 to 127 take a single byte after the 16-byte UUID.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeSetRolePayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, JobOfficeSetRolePayload::workerId,
                    ByteBufCodecs.VAR_INT, JobOfficeSetRolePayload::targetRoleOrdinal,
                    JobOfficeSetRolePayload::new
            );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
