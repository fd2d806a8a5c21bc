package com.sylenix.npc.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * A worker appearance variant: binds a texture, a naming pool, a sex and a body build to a spawn
 * weight and the worker kinds it applies to.
 */
public record WorkerVariant(Identifier id, WorkerSex sex, BodyBuild bodyBuild, Identifier texture,
        Identifier namePool, float spawnWeight, List<String> appliesTo) {

    /**
     * Only spawn_weight and applies_to are optional. A variant that omits applies_to rolls for
     * both kinds, generic workers and postmen, and one that omits spawn_weight gets weight 1.0.
     */
    public static final Codec<WorkerVariant> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(WorkerVariant::id),
            WorkerSex.CODEC.fieldOf("sex").forGetter(WorkerVariant::sex),
            BodyBuild.CODEC.fieldOf("body_build").forGetter(WorkerVariant::bodyBuild),
            Identifier.CODEC.fieldOf("texture").forGetter(WorkerVariant::texture),
            Identifier.CODEC.fieldOf("name_pool").forGetter(WorkerVariant::namePool),
            Codec.FLOAT.optionalFieldOf("spawn_weight", 1.0F).forGetter(WorkerVariant::spawnWeight),
            Codec.STRING.listOf().optionalFieldOf("applies_to", List.of("worker", "postman"))
                    .forGetter(WorkerVariant::appliesTo)
    ).apply(i, WorkerVariant::new));

    /** Whether this variant may roll for a generic worker. */
    public boolean appliesToWorker() {
        // Exact, case-sensitive match against the list entries, so "Worker" would not count.
        return appliesTo.contains("worker");
    }

    /** Whether this variant may roll for a postman. */
    public boolean appliesToPostman() {
        return appliesTo.contains("postman");
    }
}
