package com.sylenix.correspondence.passport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * The passport's component payload. Immutable: every mutation returns a
 * fresh instance with the stamp appended. The stamp list is kept in
 * acquisition order.
 *
 * <p>Duplicate stamps (same {@link StampId#id}) are suppressed in
 * {@link #add} — re-discovering the same landmark never adds it twice.</p>
 */
public record PassportData(List<StampId> stamps) {

    /**
     * Shared default for stacks that carry no passport component.
     */
    public static final PassportData EMPTY = new PassportData(List.of());

    /**
     * A missing "stamps" field decodes to an empty list, so data without it loads as an empty
     * passport.
     */
    public static final Codec<PassportData> CODEC = RecordCodecBuilder.create(i -> i.group(
            StampId.CODEC.listOf()
                    .optionalFieldOf("stamps", List.of())
                    .forGetter(PassportData::stamps)
    ).apply(i, PassportData::new));

    /**
     * The network form reuses the same codec, so both forms carry identical fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PassportData> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Returns a new passport with {@code stamp} appended — or the SAME
     * passport if a stamp with the same id is already present.
     */
    public PassportData add(StampId stamp) {
        // Returning this on a duplicate lets callers detect no change by identity. The scan is
        // linear in the stamp count.
        if (stamps.stream().anyMatch(s -> s.id().equals(stamp.id()))) return this;
        // Copies before appending so this instance's list is never changed.
        List<StampId> next = new ArrayList<>(stamps);
        next.add(stamp);
        return new PassportData(next);
    }

    /** True iff a stamp with the given id already exists. */
    public boolean has(Identifier id) {
        return stamps.stream().anyMatch(s -> s.id().equals(id));
    }

    /** Total number of stamps collected. */
    public int count() {
        return stamps.size();
    }
}
