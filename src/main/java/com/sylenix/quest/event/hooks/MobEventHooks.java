package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.ClearStructureObjective;
import com.sylenix.quest.objective.Objective;

import net.minecraft.resources.Identifier;

/**
 * Credits mob kills and kills inside structures to the killer's objectives.
 */
public final class MobEventHooks {
    private MobEventHooks() {}

    public static void register() {
        PlatformEvents.onLivingDeath(info -> {
            // Mob-kill objectives.
            QuestEventDispatcher.forEachObjectiveHolder(info.killer(), holder -> {
                var objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchKill(info.victim(), info.killer());
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });

            // Clear-structure: collect the structures referenced by the
            // killer's ClearStructureObjectives and do a single containment
            // test per structure. Avoids per-quest re-querying StructureManager.
            dispatchClearStructure(info.victim(), info.killer());
        });
    }

    /**
     * Walk the killer's active clear-structure quests, ask the level if
     * any of those structures contain the victim, and for each one that
     * does dispatch a match call into the killer.
     */
    private static void dispatchClearStructure(net.minecraft.world.entity.LivingEntity victim,
                                                net.minecraft.server.level.ServerPlayer killer) {
        // Collect unique structure ids in scope for this killer's active quests.
        var seen = new java.util.HashSet<Identifier>();
        // The set removes duplicates, so a structure shared by several quests is looked up once
        // per kill.
        QuestEventDispatcher.forEachObjectiveHolder(killer, holder -> {
            for (var o : holder.objectives()) {
                if (o instanceof ClearStructureObjective cs) seen.add(cs.structure());
            }
        });
        // No clear-structure objectives means no registry or structure lookups at all.
        if (seen.isEmpty()) return;

        var level = victim.level();
        // Only a server level has a structure manager to query.
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;

        var pos = victim.blockPosition();
        var registry = sl.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        // The victim's type id is passed on so each objective can filter by mob.
        var mobId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());

        for (var structId : seen) {
            var holder = registry.get(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, structId)).orElse(null);
            // Structure ids missing from the registry are skipped.
            if (holder == null) continue;
            // getStructureAt returns the StructureStart containing the position,
            // or an invalid start otherwise.
            var start = sl.structureManager().getStructureAt(pos, holder.value());
            if (!start.isValid()) continue;
            // Victim is inside this structure — dispatch to ALL clear-structure
            // objectives on this killer (each scoped to its own structure id;
            // matchClearStructure filters).
            QuestEventDispatcher.forEachObjectiveHolder(killer, holder2 -> {
                var objs = holder2.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // Every holder is offered every containing structure. A victim inside two
                    // tracked structures triggers two rounds of dispatch.
                    int delta = obj.matchClearStructure(structId, mobId, killer);
                    if (delta > 0) holder2.incrementObjective(i, delta);
                }
            });
        }
    }
}
