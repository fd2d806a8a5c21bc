package com.sylenix.npc.data;

import com.sylenix.npc.api.ItemRequirement;
import com.sylenix.npc.api.WorkerClass;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A pending hire-task advert snapshot for the Job Board UI.
 *
 * <p>Plain data record — no Minecraft UI dependencies — so it can be carried in client
 * lists and equality-compared between sync packets.
 *
 * <p>{@code willHire} reflects whether this laborer is willing to accept new employers
 * right now.
 */
public record JobListing(
        UUID laborerUUID,
        String name,
        WorkerClass workerClass,
        ItemRequirement signingBonus,
        long expiresAtGameTime,
        boolean willHire
) {
    /** Convenience constructor: {@code willHire} defaults to {@code true}. */
    public JobListing(UUID laborerUUID, String name, WorkerClass workerClass,
                      ItemRequirement signingBonus, long expiresAtGameTime) {
        // A listing made through this constructor always reports willing to hire.
        this(laborerUUID, name, workerClass, signingBonus, expiresAtGameTime, true);
    }

    /**
     * The class is stored by enum name, so renaming a constant makes older data fail valueOf. A
     * missing willHire reads as true.
     */
    public static final Codec<JobListing> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("uuid").forGetter(JobListing::laborerUUID),
            Codec.STRING.fieldOf("name").forGetter(JobListing::name),
            Codec.STRING.xmap(WorkerClass::valueOf, Enum::name).fieldOf("class")
                    .forGetter(JobListing::workerClass),
            ItemRequirement.CODEC.fieldOf("bonus").forGetter(JobListing::signingBonus),
            Codec.LONG.fieldOf("expires").forGetter(JobListing::expiresAtGameTime),
            Codec.BOOL.fieldOf("willHire").orElse(true).forGetter(JobListing::willHire)
    ).apply(i, JobListing::new));

    public static final Codec<List<JobListing>> LIST_CODEC = CODEC.listOf();

    public static final StreamCodec<RegistryFriendlyByteBuf, JobListing> STREAM_CODEC =
            StreamCodec.of(JobListing::encode, JobListing::decode);

    /**
     * Field order here must match decode exactly. The stream carries no field names.
     */
    private static void encode(RegistryFriendlyByteBuf buf, JobListing l) {
        UUIDUtil.STREAM_CODEC.encode(buf, l.laborerUUID);
        ByteBufCodecs.STRING_UTF8.encode(buf, l.name);
        // writeEnum sends the ordinal, so both sides need the same WorkerClass constant order.
        buf.writeEnum(l.workerClass);
        ItemRequirement.STREAM_CODEC.encode(buf, l.signingBonus);
        buf.writeVarLong(l.expiresAtGameTime);
        buf.writeBoolean(l.willHire);
    }

    private static JobListing decode(RegistryFriendlyByteBuf buf) {
        UUID uuid = UUIDUtil.STREAM_CODEC.decode(buf);
        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
        WorkerClass cls = buf.readEnum(WorkerClass.class);
        ItemRequirement bonus = ItemRequirement.STREAM_CODEC.decode(buf);
        long expires = buf.readVarLong();
        boolean willHire = buf.readBoolean();
        return new JobListing(uuid, name, cls, bonus, expires, willHire);
    }

    /** Helper: length-prefixed list reader using the local {@link #STREAM_CODEC}. */
    public static List<JobListing> readList(RegistryFriendlyByteBuf buf) {
        // The count comes from the buffer and sizes the list up front. writeList writes it as a
        // varint before the entries.
        int n = buf.readVarInt();
        List<JobListing> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(STREAM_CODEC.decode(buf));
        return out;
    }

    /** Helper: length-prefixed list writer matching {@link #readList}. */
    public static void writeList(RegistryFriendlyByteBuf buf, List<JobListing> listings) {
        // Size varint first, then each entry, matching readList.
        buf.writeVarInt(listings.size());
        for (JobListing l : listings) STREAM_CODEC.encode(buf, l);
    }

}
