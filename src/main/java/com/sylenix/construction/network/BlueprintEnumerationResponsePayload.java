/*
 * Bundles the full BlueprintData for each listed blueprint with a label naming where it came from,
 * so one packet carries the whole listing. It is encoded as an entry count followed by each entry:
 * the blueprint through its own codec, then the label as UTF-8. The packet grows with both the
 * number of blueprints and the size of each.
 */
package com.sylenix.construction.network;

import com.sylenix.construction.blueprint.BlueprintData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Response carrying the enumerated blueprints for one projector request.
 *
 * <p>Each {@link Entry} pairs a {@link BlueprintData} with a human-readable
 * source label.</p>
 */
public record BlueprintEnumerationResponsePayload(List<Entry> entries) implements CustomPacketPayload {

    /**
     * It has its own identifier, separate from the request's, so each direction is dispatched
     * independently.
     */
    public static final Type<BlueprintEnumerationResponsePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "blueprint_enum_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintEnumerationResponsePayload> STREAM_CODEC =
            StreamCodec.composite(
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), BlueprintEnumerationResponsePayload::entries,
                    BlueprintEnumerationResponsePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Single enumerated blueprint with its display origin. */
    public record Entry(BlueprintData data, String sourceLabel) {
        /**
         * The blueprint data is written before the label and decoded in that same order; changing
         * the field order here alters the wire format for both sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(
                        BlueprintData.STREAM_CODEC, Entry::data,
                        ByteBufCodecs.STRING_UTF8, Entry::sourceLabel,
                        Entry::new);
    }
}
