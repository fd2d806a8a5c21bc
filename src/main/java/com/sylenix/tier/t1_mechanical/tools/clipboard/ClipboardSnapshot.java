/*
 * Holds one network's totals plus one row per component, and turns them into buffer bytes and back
 * through STREAM_CODEC. The wire has no field tags, so encode and decode must walk the same fields
 * in the same order; reading one field out of step shifts every field after it. Chalk colours
 * travel as DyeColor ordinals, and colorFromOrdinal turns them back into colours.
 */
package com.sylenix.tier.t1_mechanical.tools.clipboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;

/**
 * Snapshot of a single network's stats, flattened to primitive
 * values that are safe to put on the wire.
 */
public record ClipboardSnapshot(
        String networkType,
        int rpm,
        int producerCount,
        int consumerCount,
        long totalCapacity,
        long totalLoad,
        boolean frozen,
        List<Entry> entries
) {

    /**
     * One component row — display name, world position, chalk colour
     * ordinal, commissioned flag, and role name.
     */
    public record Entry(
            String displayName,
            BlockPos pos,
            int chalkColorOrdinal,   // DyeColor ordinal, negative for none
            boolean commissioned,
            String role
    ) {}

    /** Helper that decodes a {@link Entry#chalkColorOrdinal()} back to a {@link DyeColor}, or null if out of range. */
    public static DyeColor colorFromOrdinal(int ordinal) {
        // A negative ordinal means no chalk colour, and any ordinal at or past values().length
        // also gives null instead of throwing, so a bad value read off the wire cannot index past
        // the array.
        if (ordinal < 0) return null;
        DyeColor[] all = DyeColor.values();
        return ordinal >= all.length ? null : all[ordinal];
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ClipboardSnapshot> STREAM_CODEC =
            StreamCodec.of(ClipboardSnapshot::encode, ClipboardSnapshot::decode);

    private static void encode(RegistryFriendlyByteBuf buf, ClipboardSnapshot s) {
        ByteBufCodecs.STRING_UTF8.encode(buf, s.networkType);
        buf.writeVarInt(s.rpm);
        buf.writeVarInt(s.producerCount);
        buf.writeVarInt(s.consumerCount);
        buf.writeVarLong(s.totalCapacity);
        buf.writeVarLong(s.totalLoad);
        buf.writeBoolean(s.frozen);
        // The entry count goes first so decode knows how many rows follow and can size its list;
        // an empty list writes 0 and no rows.
        buf.writeVarInt(s.entries.size());
        for (Entry e : s.entries) {
            ByteBufCodecs.STRING_UTF8.encode(buf, e.displayName);
            BlockPos.STREAM_CODEC.encode(buf, e.pos);
            // A negative ordinal for "no colour" still round-trips through the VarInt, though it
            // takes the full five bytes.
            buf.writeVarInt(e.chalkColorOrdinal);
            buf.writeBoolean(e.commissioned);
            ByteBufCodecs.STRING_UTF8.encode(buf, e.role);
        }
    }

    private static ClipboardSnapshot decode(RegistryFriendlyByteBuf buf) {
        String networkType = ByteBufCodecs.STRING_UTF8.decode(buf);
        int rpm = buf.readVarInt();
        int prod = buf.readVarInt();
        int cons = buf.readVarInt();
        long cap = buf.readVarLong();
        long load = buf.readVarLong();
        boolean frozen = buf.readBoolean();
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        // Each row is read in exactly the order encode wrote it: name, position, colour ordinal,
        // commissioned flag, role.
        for (int i = 0; i < n; i++) {
            String name = ByteBufCodecs.STRING_UTF8.decode(buf);
            BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
            int colorOrd = buf.readVarInt();
            boolean commissioned = buf.readBoolean();
            String role = ByteBufCodecs.STRING_UTF8.decode(buf);
            entries.add(new Entry(name, pos, colorOrd, commissioned, role));
        }
        // List.copyOf makes the decoded entry list unmodifiable before it reaches the record.
        return new ClipboardSnapshot(networkType, rpm, prod, cons, cap, load, frozen, java.util.List.copyOf(entries));
    }
}
