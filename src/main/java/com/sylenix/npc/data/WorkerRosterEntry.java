package com.sylenix.npc.data;

import com.sylenix.npc.api.WorkerStatus;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Per-row payload entry. {@code dimensionId} tells the client which dimension the
 *  worker's position belongs to. */
public record WorkerRosterEntry(
    UUID workerId,
    String name,
    Identifier classId,
    WorkerStatus status,
    Identifier dimensionId,
    int x, int y, int z,
    String nearLabel,
    /** -1 when the worker isn't in the office's dimension; otherwise the rounded
     *  block distance from the office. */
    int distanceBlocksOrNeg1,
    boolean pendingFireConfirm,
    long pendingFireExpiresAtTick,
    /** Workstation position when that block is still a {@link com.sylenix.npc.zone.ZoneMarkerBlock}.
     *  Empty when the worker has no workstation, the assigned block has been broken /
     *  replaced, or the worker is offline (no live entity to query against). */
    Optional<BlockPos> currentZoneMarkerPos,
    /** Sourced from live entity when alive, lastKnown snapshot otherwise. */
    int food,
    int sleep,
    int wages
) {
    /** Wire codec. Manual {@link StreamCodec}; the status travels as its enum ordinal. */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkerRosterEntry> STREAM_CODEC =
        StreamCodec.of(WorkerRosterEntry::encode, WorkerRosterEntry::decode);

    /**
     * Field order here is the wire format. It must stay identical to decode.
     */
    private static void encode(RegistryFriendlyByteBuf buf, WorkerRosterEntry e) {
        UUIDUtil.STREAM_CODEC.encode(buf, e.workerId);
        ByteBufCodecs.STRING_UTF8.encode(buf, e.name);
        Identifier.STREAM_CODEC.encode(buf, e.classId);
        // The enum travels as its ordinal. Reordering or inserting WorkerStatus constants changes
        // what every received value means, so both sides need the same enum.
        buf.writeEnum(e.status);
        Identifier.STREAM_CODEC.encode(buf, e.dimensionId);
        ByteBufCodecs.VAR_INT.encode(buf, e.x);
        ByteBufCodecs.VAR_INT.encode(buf, e.y);
        ByteBufCodecs.VAR_INT.encode(buf, e.z);
        ByteBufCodecs.STRING_UTF8.encode(buf, e.nearLabel);
        // -1 encodes as a full five-byte VarInt, because negative values use the maximum length.
        ByteBufCodecs.VAR_INT.encode(buf, e.distanceBlocksOrNeg1);
        ByteBufCodecs.BOOL.encode(buf, e.pendingFireConfirm);
        // This is 0 whenever pendingFireConfirm is false.
        ByteBufCodecs.VAR_LONG.encode(buf, e.pendingFireExpiresAtTick);
        // A presence flag is written first, then the position only when it is present.
        net.minecraft.network.codec.ByteBufCodecs.optional(BlockPos.STREAM_CODEC)
            .encode(buf, e.currentZoneMarkerPos);
        ByteBufCodecs.VAR_INT.encode(buf, e.food);
        ByteBufCodecs.VAR_INT.encode(buf, e.sleep);
        ByteBufCodecs.VAR_INT.encode(buf, e.wages);
    }

    /**
     * Reads must follow encode's order one for one. Any mismatch shifts every later field.
     */
    private static WorkerRosterEntry decode(RegistryFriendlyByteBuf buf) {
        UUID workerId = UUIDUtil.STREAM_CODEC.decode(buf);
        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
        Identifier classId = Identifier.STREAM_CODEC.decode(buf);
        WorkerStatus status = buf.readEnum(WorkerStatus.class);
        Identifier dim = Identifier.STREAM_CODEC.decode(buf);
        int x = ByteBufCodecs.VAR_INT.decode(buf);
        int y = ByteBufCodecs.VAR_INT.decode(buf);
        int z = ByteBufCodecs.VAR_INT.decode(buf);
        String nearLabel = ByteBufCodecs.STRING_UTF8.decode(buf);
        int dist = ByteBufCodecs.VAR_INT.decode(buf);
        boolean pending = ByteBufCodecs.BOOL.decode(buf);
        long expires = ByteBufCodecs.VAR_LONG.decode(buf);
        Optional<BlockPos> zonePos = net.minecraft.network.codec.ByteBufCodecs.optional(BlockPos.STREAM_CODEC)
            .decode(buf);
        int food = ByteBufCodecs.VAR_INT.decode(buf);
        int sleep = ByteBufCodecs.VAR_INT.decode(buf);
        int wages = ByteBufCodecs.VAR_INT.decode(buf);
        return new WorkerRosterEntry(workerId, name, classId, status, dim, x, y, z, nearLabel,
            dist, pending, expires, zonePos, food, sleep, wages);
    }
}
