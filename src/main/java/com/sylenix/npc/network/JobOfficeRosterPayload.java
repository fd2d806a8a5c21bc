/*
 * Bundles a list of roster entries with three integers into one payload. The codec writes the
 * list, then totalEmployed, reputation and bondCooldownRemainingTicks in that order, and rebuilds
 * the record from the decoded values. type() returns the shared TYPE for lookup.
 */
package com.sylenix.npc.network;

import com.sylenix.npc.data.WorkerRosterEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The Job Office's worker roster plus employment state.
 */
public record JobOfficeRosterPayload(
        List<WorkerRosterEntry> entries,
        int totalEmployed,
        int reputation,
        int bondCooldownRemainingTicks) implements CustomPacketPayload {

    public static final Type<JobOfficeRosterPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_roster"));

    /**
     * The list uses WorkerRosterEntry's own codec for each element behind a count prefix. The
     * codec rejects lists of more than 64 entries, so a larger roster cannot be sent in one
     * payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeRosterPayload> STREAM_CODEC =
            StreamCodec.composite(
                    WorkerRosterEntry.STREAM_CODEC.apply(
                            ByteBufCodecs.list(64)),
                    JobOfficeRosterPayload::entries,
                    ByteBufCodecs.VAR_INT, JobOfficeRosterPayload::totalEmployed,
                    ByteBufCodecs.INT,     JobOfficeRosterPayload::reputation,
                    ByteBufCodecs.VAR_INT, JobOfficeRosterPayload::bondCooldownRemainingTicks,
                    JobOfficeRosterPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
