/*
 * Carries author UUIDs paired with display names in one packet, so the receiver can turn UUIDs
 * into names. The list codec writes the entry count, then each entry as a UUID followed by a UTF-8
 * name. Entries keep their order, and duplicates pass through unchanged.
 */
package com.sylenix.construction.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload carrying a list of blueprint author UUIDs paired with their
 * display names.
 */
public record BlueprintAuthorNamesPayload(List<Entry> entries) implements CustomPacketPayload {

    /**
     * The packet is routed by the identifier sylenix:blueprint_author_names, so sender and
     * receiver must register it under this same type.
     */
    public static final Type<BlueprintAuthorNamesPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "blueprint_author_names"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintAuthorNamesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), BlueprintAuthorNamesPayload::entries,
                    BlueprintAuthorNamesPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public record Entry(UUID uuid, String name) {
        /**
         * The name is written after the UUID; reading uses this same codec, so the order matches
         * on both sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, Entry::uuid,
                        ByteBufCodecs.STRING_UTF8, Entry::name,
                        Entry::new);
    }
}
