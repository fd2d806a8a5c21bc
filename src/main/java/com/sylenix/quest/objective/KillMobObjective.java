/*
 * Describes a kill goal for one entity type, with two optional filters: day or night, and nearness
 * to the killer's letterbox. matchKill checks the type, then the time of day on the killer's
 * level, then the letterbox cube, and returns 1 only when all three pass. retroactiveProgress
 * reads the vanilla ENTITY_KILLED stat, but only when neither filter is set.
 */
package com.sylenix.quest.objective;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import java.util.Locale;

public record KillMobObjective(
    Identifier entity,
    int count,
    String descriptionKey,
    boolean nearLetterbox,
    int radius,
    TimeOfDay timeOfDay
) implements Objective {
    /**
     * ANY turns the time filter off; DAY and NIGHT test the killer's level at the moment of the
     * kill.
     */
    public enum TimeOfDay { ANY, DAY, NIGHT }

    /**
     * Decodes the name case-insensitively, so "night" and "NIGHT" both become NIGHT, and encodes
     * it back in lower case.
     */
    private static final Codec<TimeOfDay> TIME_OF_DAY_CODEC =
        Codec.STRING.xmap(
            s -> {
                try {
                    return TimeOfDay.valueOf(s.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    // An unknown string, such as "dusk", decodes to ANY instead of failing, which
                    // drops the time filter for that objective.
                    return TimeOfDay.ANY;
                }
            },
            t -> t.name().toLowerCase(Locale.ROOT)
        );

    public static final MapCodec<KillMobObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("entity").forGetter(KillMobObjective::entity),
            Codec.INT.fieldOf("count").forGetter(KillMobObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(KillMobObjective::descriptionKey),
            Codec.BOOL.optionalFieldOf("near_letterbox", false).forGetter(KillMobObjective::nearLetterbox),
            Codec.INT.optionalFieldOf("radius", 32).forGetter(KillMobObjective::radius),
            TIME_OF_DAY_CODEC.optionalFieldOf("time_of_day", TimeOfDay.ANY).forGetter(KillMobObjective::timeOfDay)
        ).apply(i, (entity, count, descriptionKey, nearLetterbox, radius, timeOfDay) ->
            new KillMobObjective(
                entity, count, descriptionKey,
                nearLetterbox,
                radius,
                timeOfDay
            )
        ));

    static { ObjectiveType.register("kill_mob", CODEC); }

    /** Convenience constructor using the defaults: no letterbox constraint, radius 32, any time of day. */
    public KillMobObjective(Identifier entity, int count, String descriptionKey) {
        this(entity, count, descriptionKey, false, 32, TimeOfDay.ANY);
    }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override
    public int matchKill(LivingEntity victim, Player killer) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        if (!id.equals(entity)) return 0;
        if (!matchesTimeOfDay(killer.level())) return 0;
        // This check runs last, so the player attachment is read only for kills that already
        // passed the type and time checks.
        if (!matchesProximity(killer, victim.blockPosition())) return 0;
        return 1;
    }

    private boolean matchesTimeOfDay(Level level) {
        if (timeOfDay == TimeOfDay.ANY) return true;
        return timeOfDay == TimeOfDay.DAY ? level.isBrightOutside() : level.isDarkOutside();
    }

    private boolean matchesProximity(Player killer, BlockPos victimPos) {
        if (!nearLetterbox) return true;
        // The attachment is read from a ServerPlayer, so a killer of any other Player type fails
        // the letterbox check.
        if (killer instanceof ServerPlayer sp) {
            CorrespondenceState state = CorrespondenceAttachments.correspondence(sp);
            BlockPos letterbox = state.letterboxPos().orElse(null);
            // With no letterbox set, the filter cannot pass and the kill gives 0.
            if (letterbox == null) return false;
            int dx = Math.abs(victimPos.getX() - letterbox.getX());
            int dy = Math.abs(victimPos.getY() - letterbox.getY());
            int dz = Math.abs(victimPos.getZ() - letterbox.getZ());
            // The test is a cube, not a sphere: each axis distance must be within r, and a radius
            // below 1 is raised to 1. For example, with radius 0 and the letterbox at (12,64,10),
            // a victim at (11,65,10) gives dx=1, dy=1, dz=0 and counts, while one at (10,64,10)
            // gives dx=2 and does not.
            int r = Math.max(1, radius);
            return dx <= r && dy <= r && dz <= r;
        }
        return false;
    }

    @Override
    public int retroactiveProgress(ServerPlayer player) {
        // A lifetime stat records neither where nor when a kill happened, so filtered objectives
        // get no catch-up credit.
        if (nearLetterbox || timeOfDay != TimeOfDay.ANY) return 0;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(entity);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(entity)) return 0;
        return player.getStats().getValue(Stats.ENTITY_KILLED.get(type));
    }
}
