/*
 * Sends a worker UUID plus one of three verbs. The composite codec writes the UUID, then the verb
 * through an inline enum codec, and decodes both in that order into the constructor.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record JobOfficeWorkerActionPayload(UUID workerId, Verb verb) implements CustomPacketPayload {
    /**
     * Id returned by type() and used to find this codec.
     */
    public static final Type<JobOfficeWorkerActionPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_worker_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeWorkerActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,
                    JobOfficeWorkerActionPayload::workerId,
                    StreamCodec.of(
                            (RegistryFriendlyByteBuf b, Verb v) -> b.writeEnum(v),
                            (RegistryFriendlyByteBuf b) -> b.readEnum(Verb.class)
                    ),
                    JobOfficeWorkerActionPayload::verb,
                    JobOfficeWorkerActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The order of these constants is the wire format. Inserting or reordering one shifts the
     * meaning of the numbers the other side decodes.
     */
    public enum Verb { LOCATE, FIRE_REQUEST, FIRE_CONFIRM }
}
