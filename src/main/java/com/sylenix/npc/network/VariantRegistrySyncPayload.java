/*
 * Carries a snapshot of every worker variant as one custom payload. of() takes the values of a
 * variant map. STREAM_CODEC writes and reads that list through the WorkerVariant record codec,
 * using registry access from the buffer.
 */
package com.sylenix.npc.network;

import com.sylenix.npc.entity.WorkerVariant;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sync of the full {@link WorkerVariant} registry, carried as a list encoded with the
 * {@code WorkerVariant} record codec.
 */
public record VariantRegistrySyncPayload(List<WorkerVariant> variants) implements CustomPacketPayload {
    public static final Type<VariantRegistrySyncPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:variant_registry_sync"));

    /**
     * listOf turns the per-variant codec into one for the whole list, so the payload has a single
     * encoded field.
     */
    private static final Codec<List<WorkerVariant>> LIST_CODEC = WorkerVariant.CODEC.listOf();

    public static final StreamCodec<RegistryFriendlyByteBuf, VariantRegistrySyncPayload> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(LIST_CODEC)
                    .map(VariantRegistrySyncPayload::new, VariantRegistrySyncPayload::variants);

    /** Build a payload from the live registry's variant set. */
    public static VariantRegistrySyncPayload of(Map<Identifier, WorkerVariant> variants) {
        // List.copyOf makes an unmodifiable snapshot, so later changes to the map don't reach an
        // already built payload. It throws if any value is null.
        return new VariantRegistrySyncPayload(List.copyOf(variants.values()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
