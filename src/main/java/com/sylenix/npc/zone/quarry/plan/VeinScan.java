package com.sylenix.npc.zone.quarry.plan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Pure "which blocks make up this ore vein?" walk: a breadth-first flood over face neighbours
 * from the seed positions, keeping every cell the ore test accepts. No Minecraft wiring beyond
 * positions.
 */
public final class VeinScan {
    private VeinScan() {}

    /**
     * Collects the vein connected to {@code seeds}. The seeds are included as given; each
     * further cell must pass {@code isOre}. Stops once {@code max} cells are collected.
     *
     * @return immutable positions in discovery order, at most {@code max}
     */
    public static List<BlockPos> collect(Set<BlockPos> seeds, Predicate<BlockPos> isOre, int max) {
        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos s : seeds) {
            if (out.size() >= max) return Collections.unmodifiableList(out);
            BlockPos p = s.immutable();
            if (seen.add(p)) {
                out.add(p);
                queue.add(p);
            }
        }
        while (!queue.isEmpty() && out.size() < max) {
            BlockPos cur = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                if (!seen.add(n) || !isOre.test(n)) continue;
                out.add(n);
                if (out.size() >= max) break;
                queue.add(n);
            }
        }
        return Collections.unmodifiableList(out);
    }
}
