/*
 * Carries only a worker UUID under the sylenix:job_office_arm_world_pick id. No position or other
 * state is encoded, so everything else has to be looked up from the worker id by the handler.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record JobOfficeArmWorldPickPayload(UUID workerId) implements CustomPacketPayload {

    /**
     * The id ties this payload to its registered codec and handler.
     */
    public static final Type<JobOfficeArmWorldPickPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_arm_world_pick"));

    /**
     * A single 16-byte UUID, decoded and passed straight to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeArmWorldPickPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, JobOfficeArmWorldPickPayload::workerId,
                    JobOfficeArmWorldPickPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
