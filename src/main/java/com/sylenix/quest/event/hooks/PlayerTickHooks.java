package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;

/**
 * Player handlers:
 *  - proximity objectives: scan radius, increment if found
 *  - structure-discovery scan
 *  - reagent inventory check
 *  - biome visit detection
 *
 * The scans run at most once per N=20 server ticks (1 s) per player.
 *
 * Biome detection uses {@link com.sylenix.platform.event.PlatformEvents#onPlayerBiomeChange}
 * which fires only when the player's current biome changes.
 */
public final class PlayerTickHooks {
    private PlayerTickHooks() {}

    /**
     * 20 game ticks, one scan per second per player.
     */
    private static final int TICK_INTERVAL = 20;
    /**
     * Keyed by player UUID and removed on logout, so a rejoining player is scanned on their first
     * tick.
     */
    private static final java.util.concurrent.ConcurrentHashMap<UUID, Long> LAST_SCAN = new java.util.concurrent.ConcurrentHashMap<>();

    public static void register() {
        PlatformEvents.onServerPlayerTick(player -> {
            long tick = player.level().getGameTime();
            long last = LAST_SCAN.getOrDefault(player.getUUID(), 0L);
            // 0 means "never scanned". With last at 1000, the tick at 1019 is skipped and the tick
            // at 1020 scans.
            if (last != 0L && tick - last < TICK_INTERVAL) return;
            // The time is recorded before scanning, so the next scan is due 20 ticks after this
            // one starts.
            LAST_SCAN.put(player.getUUID(), tick);
            scanProximityAndStructure(player);
        });

        // Biome transitions — fires only on enter (not every tick of being inside).
        PlatformEvents.onPlayerBiomeChange(info -> {
            // This is null for a biome holder with no registry key.
            var biomeId = biomeIdOf(info.biome());
            var progress = QuestAttachments.get(info.player());
            QuestEventDispatcher.forEachObjectiveHolder(info.player(), holder -> {
                var objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // VisitBiomeObjective has special de-dup-per-token semantics.
                    if (obj instanceof com.sylenix.quest.objective.VisitBiomeObjective vbo) {
                        // Without a biome id nothing can be recorded as seen, so only the
                        // VisitBiome check is skipped. The other objectives are still offered the
                        // biome.
                        if (biomeId == null) continue;
                        if (vbo.biomes().contains(biomeId)
                                && progress.markTokenSeen(holder.holderId(), biomeId)) {
                            holder.incrementObjective(i, 1);
                        }
                    } else {
                        int delta = obj.matchVisitBiome(info.biome(), info.player());
                        if (delta > 0) holder.incrementObjective(i, delta);
                    }
                }
            });
        });

        PlatformEvents.onPlayerLoggedOut(player -> LAST_SCAN.remove(player.getUUID()));
    }

    private static void scanProximityAndStructure(ServerPlayer player) {
        // Curio scan.
        com.sylenix.quest.event.hooks.EquipCurioHooks.scan(player);

        // Reagent inventory scan over every inventory slot.
        scanReagentInventory(player);

        // Pass 1: proximity objectives, collecting structure targets on the same walk.
        var structureTargets = new java.util.HashSet<Identifier>();
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            var objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                if (obj instanceof com.sylenix.quest.objective.ProximityObjective prox) {
                    // The counter goes up on every scan that finds the block in range, which means
                    // once per second while the player stays near it.
                    if (isAnyBlockInRange(player, prox.block(), prox.radius())) {
                        // ProximityObjective has no per-item-identity semantics,
                        // so just tick the counter directly. Use 1 — reaching
                        // 'range' once is the entire meaning.
                        holder.incrementObjective(i, 1);
                    }
                } else if (obj instanceof com.sylenix.quest.objective.DiscoverStructureObjective ds) {
                    structureTargets.add(ds.structure());
                }
            }
        });

        // Pass 2: structure discovery — short-circuit if no structure objectives.
        if (structureTargets.isEmpty()) return;
        net.minecraft.server.level.ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();
        var registry = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        // Each structure is queried once. When the player is inside it, every holder is offered
        // that id.
        for (Identifier structureId : structureTargets) {
            var holder = registry.get(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, structureId)).orElse(null);
            if (holder == null) continue;
            var start = level.structureManager().getStructureAt(pos, holder.value());
            if (start.isValid()) {
                QuestEventDispatcher.forEachObjectiveHolder(player, holder2 -> {
                    var objs = holder2.objectives();
                    for (int i = 0; i < objs.size(); i++) {
                        Objective obj = objs.get(i);
                        int delta = obj.matchDiscoverStructure(structureId, player);
                        if (delta > 0) holder2.incrementObjective(i, delta);
                    }
                });
            }
        }
    }

    private static Identifier biomeIdOf(Holder<Biome> biome) {
        // Unregistered biome holders map to null.
        return biome.unwrapKey().map(net.minecraft.resources.ResourceKey::identifier).orElse(null);
    }

    /** The {@code sylenix:reagent} item tag. We scan inventory for this
     *  tag instead of iterating every quest-targeted reagent id. */
    private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> REAGENT_TAG =
        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
            Identifier.fromNamespaceAndPath("sylenix", "reagent"));

    /** Walks the player's inventory and dispatches the count of DISTINCT
     *  reagent item ids found. Skips empty / non-reagent slots cheaply via
     *  {@code stack.is(REAGENT_TAG)}. */
    private static void scanReagentInventory(ServerPlayer player) {
        // The set counts item ids, not stacks. Three stacks of one reagent plus one stack of
        // another gives 2.
        var distinct = new java.util.HashSet<Identifier>();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            if (!stack.is(REAGENT_TAG)) continue;
            Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
            distinct.add(id);
        }
        // Nothing fires when no reagent is carried.
        if (!distinct.isEmpty()) {
            com.sylenix.quest.event.hooks.ReagentInventoryHooks.fire(player, distinct.size());
        }
    }

    private static boolean isAnyBlockInRange(ServerPlayer player, Identifier targetBlock, int radius) {
        var block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(targetBlock);
        // An unregistered block id counts as no block in range.
        if (!net.minecraft.core.registries.BuiltInRegistries.BLOCK.containsKey(targetBlock)) return false;
        net.minecraft.server.level.ServerLevel level = player.level();
        BlockPos origin = player.blockPosition();
        // The radius is at least 1, and the scan covers a (2r+1)³ cube. With r = 8 that is 4,913
        // block reads per objective per scan, stopping at the first match.
        int r = Math.max(1, radius);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.getBlockState(cursor).is(block)) return true;
                }
            }
        }
        return false;
    }
}
