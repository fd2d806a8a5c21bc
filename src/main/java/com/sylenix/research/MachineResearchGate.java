package com.sylenix.research;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Cross-cutting gate that decides whether a machine recipe can run at a
 * given block position. Translates a recipe id into a runtime decision
 * using the gates registered in {@link RequiredResearch}.
 *
 * <p><b>Proximity-based gate.</b> The gate is satisfied when at least one
 * player whose bounding box intersects the box around the machine (inflated
 * by the radius) has unlocked every node of the recipe's
 * {@link RequiredResearch}.
 *
 * <p><b>Recipes with no registered gate</b> return {@code true}: a recipe
 * id without a registered gate is treated as intentionally ungated.
 */
public final class MachineResearchGate {

    private MachineResearchGate() {}

    /**
     * Test-mode escape hatch. When {@code true},
     * {@link #satisfied(Identifier, ServerLevel, BlockPos)} short-circuits
     * to {@code true} for every recipe AND every level. Default
     * {@code false}: production runs through the live predicate.
     */
    public static boolean BYPASS_FOR_TEST = false;

    /**
     * Default proximity radius in blocks, applied as an AABB inflate around
     * the machine position.
     */
    public static final double DEFAULT_RADIUS_BLOCKS = 16.0;

    /**
     * @return {@code true} when the recipe has no registered gate, or when
     *         at least one nearby player has unlocked every research node in
     *         the gate. The {@code level} parameter scopes the player scan
     *         to that level; the {@code pos} is the origin of the
     *         proximity box.
     */
    public static boolean satisfied(Identifier recipeId, ServerLevel level, BlockPos pos, double radius) {
        // Checked before the gate lookup, so gated recipes pass and no players are scanned.
        if (BYPASS_FOR_TEST) return true;
        Optional<RequiredResearch> gate = RequiredResearch.get(recipeId);
        // An ungated recipe runs even with no player nearby.
        if (gate.isEmpty()) return true;  // intentionally ungated recipe
        // AABB(pos) is the single block cube and inflate grows every side by radius, so 16 gives a
        // cube 33 blocks wide.
        AABB box = new AABB(pos).inflate(radius);
        // Only players in this level count, and a player partly inside the box counts. Each player
        // must hold every node alone; unlocks held by different players are not combined.
        for (ServerPlayer p : level.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            if (gate.get().isSatisfiedBy(p)) return true;
        }
        // A gated recipe with nobody in range does not run.
        return false;
    }

    /** Convenience overload that uses {@link #DEFAULT_RADIUS_BLOCKS}. */
    public static boolean satisfied(Identifier recipeId, ServerLevel level, BlockPos pos) {
        return satisfied(recipeId, level, pos, DEFAULT_RADIUS_BLOCKS);
    }

    /**
     * @return {@code true} when the recipe IS gated (a research
     *         requirement is registered for it).
     */
    public static boolean isGated(Identifier recipeId) {
        // Ignores BYPASS_FOR_TEST and any players; it reports only whether a gate is registered.
        return RequiredResearch.get(recipeId).isPresent();
    }
}
