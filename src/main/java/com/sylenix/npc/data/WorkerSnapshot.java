package com.sylenix.npc.data;

import com.sylenix.npc.api.WorkerStatus;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/** Cached snapshot of a worker's last-known state; consumed by the roster builder when
 *  the live entity is missing (offline in unloaded chunk, dead, etc.). */
public record WorkerSnapshot(
    String name,
    Identifier classId,
    WorkerStatus status,
    Identifier dimensionId,
    int x, int y, int z,
    long lastUpdatedTick,
    int food,
    int sleep,
    int wages
) {
    /** Persistence codec. Missing stat fields default to 100. */
    public static final Codec<WorkerSnapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("name").forGetter(WorkerSnapshot::name),
        Identifier.CODEC.fieldOf("class_id").forGetter(WorkerSnapshot::classId),
        Codec.STRING.xmap(WorkerStatus::valueOf, Enum::name).fieldOf("status").forGetter(WorkerSnapshot::status),
        Identifier.CODEC.fieldOf("dim").forGetter(WorkerSnapshot::dimensionId),
        Codec.INT.fieldOf("x").forGetter(WorkerSnapshot::x),
        Codec.INT.fieldOf("y").forGetter(WorkerSnapshot::y),
        Codec.INT.fieldOf("z").forGetter(WorkerSnapshot::z),
        Codec.LONG.fieldOf("last_updated_tick").forGetter(WorkerSnapshot::lastUpdatedTick),
        Codec.INT.optionalFieldOf("food", 100).forGetter(WorkerSnapshot::food),
        Codec.INT.optionalFieldOf("sleep", 100).forGetter(WorkerSnapshot::sleep),
        Codec.INT.optionalFieldOf("wages", 100).forGetter(WorkerSnapshot::wages)
    ).apply(i, WorkerSnapshot::new));
}
