package com.sylenix.quest.event.hooks;

import com.sylenix.compat.curios.CuriosCompat;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.EquipCurioObjective;
import com.sylenix.quest.objective.Objective;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Polling-based equip detection for the {@code equip_curio} objective kind, using
 * {@link CuriosCompat} to check whether an item is worn.
 *
 * <p>Returns early when no holder has an equip_curio objective or none of the target items
 * is worn.
 */
public final class EquipCurioHooks {
    private EquipCurioHooks() {}

    /**
     * Each call credits again while the item stays worn, unless matchEquipCurio returns 0.
     * Repeated scans are what advance progress.
     */
    public static void scan(ServerPlayer player) {
        // A set, so an item shared by several objectives is checked once.
        java.util.Set<Identifier> targets = new java.util.HashSet<>();
        // This first pass only collects targets; with none, the method returns before any worn
        // check.
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            for (Objective obj : holder.objectives()) {
                if (obj instanceof EquipCurioObjective ec) targets.add(ec.item());
            }
        });
        if (targets.isEmpty()) return;

        // Build a per-target equipped flag once; the per-objective dispatch loop just
        // reads from a prebuilt set.
        java.util.Set<Identifier> worn = new java.util.HashSet<>();
        for (Identifier id : targets) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null) continue;
            if (CuriosCompat.isWorn(player, item)) worn.add(id);
        }
        if (worn.isEmpty()) return;

        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                if (!(obj instanceof EquipCurioObjective ec)) continue;
                // Items that are not worn skip the match call entirely.
                if (!worn.contains(ec.item())) continue;
                int delta = obj.matchEquipCurio(ec.item(), player);
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
