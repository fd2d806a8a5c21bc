package com.sylenix.correspondence.passport;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Maps a {@link ServerPlayer}'s current world state to one or more landmark
 * ids. Several landmarks can match at once, so a single passport use may
 * yield several stamps.
 *
 * <p>Handlers only read world and player state; they write nothing.</p>
 *
 * <h3>Landmark vocabulary</h3>
 * <ul>
 *   <li>{@code sylenix:biome/{biome_path}}            — the biome at the player's position.</li>
 *   <li>{@code sylenix:landmark/peak}                 — y ≥ {@link #PEAK_MIN_Y} on an exposed mountaintop.</li>
 *   <li>{@code sylenix:landmark/rubber_tree_biome}    — rubber-tree-bearing biome.</li>
 *   <li>{@code sylenix:landmark/marked_path}          — walkable path block.</li>
 *   <li>{@code sylenix:landmark/exposed_iron}         — exposed iron ore nearby.</li>
 *   <li>{@code sylenix:landmark/home_letterbox}       — near the player's bound letterbox.</li>
 * </ul>
 */
public final class LandmarkResolver {

    // ── Tunings ──────────────────────────────────────────────────────────────

    /** Max distance (blocks on each axis) for the home letterbox stamp. */
    private static final int LETTERBOX_RADIUS = 4;
    /** Y-floor for {@code exposed_iron} — ores below this are not checked. */
    private static final int EXPOSED_IRON_MIN_Y = 50;
    /** Y-floor for the {@code peak} landmark. Below this, peaks aren't awarded. */
    private static final int PEAK_MIN_Y = 200;

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private LandmarkResolver() {}

    // ── Tags ─────────────────────────────────────────────────────────────────

    /** Biome tag: biomes with rubber trees. */
    private static final TagKey<Biome> HAS_RUBBER_TREE =
            TagKey.create(Registries.BIOME,
                    Identifier.fromNamespaceAndPath("sylenix",
                            "has_rubber_tree"));

    /** Block tag: walkable path blocks worth stamping. */
    private static final TagKey<Block> WALKABLE_PATH =
            TagKey.create(Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("sylenix",
                            "walkable_path"));

    /** Block tag: iron ore that counts as exposed when uncovered. */
    private static final TagKey<Block> EXPOSED_IRON_ORE =
            TagKey.create(Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("sylenix",
                            "stampable/exposed_iron"));

    // ── Landmark ids ─────────────────────────────────────────────────────────

    public static final Identifier LANDMARK_PEAK = Identifier.fromNamespaceAndPath(
            "sylenix", "landmark/peak");
    public static final Identifier LANDMARK_RUBBER_TREE_BIOME = Identifier.fromNamespaceAndPath(
            "sylenix", "landmark/rubber_tree_biome");
    public static final Identifier LANDMARK_MARKED_PATH = Identifier.fromNamespaceAndPath(
            "sylenix", "landmark/marked_path");
    public static final Identifier LANDMARK_EXPOSED_IRON = Identifier.fromNamespaceAndPath(
            "sylenix", "landmark/exposed_iron");
    public static final Identifier LANDMARK_HOME_LETTERBOX = Identifier.fromNamespaceAndPath(
            "sylenix", "landmark/home_letterbox");

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Returns the <em>primary</em> landmark, which is the biome stamp.
     * Prefer {@link #resolveAll(ServerPlayer, int)} for the full multi-match scan.
     */
    public static Optional<Identifier> resolve(ServerPlayer player, int radius) {
        // Returns only the biome stamp, which is empty when the biome holder has no registry key.
        return biomeStamp(player);
    }

    /**
     * All landmarks the player currently matches, in resolution order.
     */
    public static Set<Identifier> resolveAll(ServerPlayer player, int radius) {
        // An insertion-ordered set: repeated ids collapse, and callers see stamps in the order the
        // handlers below run, biome first.
        Set<Identifier> stamps = new LinkedHashSet<>();

        // This order is the iteration order for callers. Reordering it changes which stamp comes
        // last when several are new.
        biomeStamp(player).ifPresent(stamps::add);
        peakStamp(player).ifPresent(stamps::add);
        rubberTreeBiomeStamp(player).ifPresent(stamps::add);
        markedPathStamp(player).ifPresent(stamps::add);
        // Only this handler uses radius.
        exposedIronStamp(player, radius).ifPresent(stamps::add);
        homeLetterboxStamp(player).ifPresent(stamps::add);

        return stamps;
    }

    // ── Per-landmark handlers ────────────────────────────────────────────────

    /** {@code sylenix:biome/{biome_path}} — the biome at the player's feet. */
    private static Optional<Identifier> biomeStamp(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();
        // Keeps only the biome's path and moves it under the sylenix namespace, e.g.
        // minecraft:plains becomes sylenix:biome/plains. Biomes with the same path in
        // different namespaces share one stamp.
        return level.getBiome(pos).unwrapKey()
                .map(ResourceKey::identifier)
                .map(id -> Identifier.fromNamespaceAndPath(
                        "sylenix",
                        "biome/" + id.getPath()));
    }

    /**
     * {@code landmark/peak} — player is on a mountain biome at or above
     * {@link #PEAK_MIN_Y} AND open to the sky. Sky visibility is a stricter
     * read than bare y-level — high-elevation cave interiors don't count.
     */
    private static Optional<Identifier> peakStamp(ServerPlayer player) {
        // The cheapest test runs first: below y 200 it returns before any biome or sky lookup.
        if (player.blockPosition().getY() < PEAK_MIN_Y) return Optional.empty();
        ServerLevel level = player.level();
        Holder<Biome> biome = level.getBiome(player.blockPosition());
        if (!biome.is(BiomeTags.IS_MOUNTAIN)) return Optional.empty();
        // Checks the block two above the feet, just over the head, so a block directly overhead
        // denies the stamp.
        if (!level.canSeeSky(player.blockPosition().above(2))) return Optional.empty();
        return Optional.of(LANDMARK_PEAK);
    }

    /** {@code landmark/rubber_tree_biome} — player stands in a rubber-tree biome. */
    private static Optional<Identifier> rubberTreeBiomeStamp(ServerPlayer player) {
        ServerLevel level = player.level();
        Holder<Biome> biome = level.getBiome(player.blockPosition());
        // Matching is driven by tag data; while the tag has no entries this never matches.
        return biome.is(HAS_RUBBER_TREE) ? Optional.of(LANDMARK_RUBBER_TREE_BIOME)
                                         : Optional.empty();
    }

    /**
     * {@code landmark/marked_path} — player's feet or the block below is a
     * walkable-path tag match.
     */
    private static Optional<Identifier> markedPathStamp(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos feet = player.blockPosition();
        // Both blocks are read, so the stamp applies whether the path block is the one stood in or
        // the one stood on.
        BlockState atFeet = level.getBlockState(feet);
        BlockState below  = level.getBlockState(feet.below());
        if (atFeet.is(WALKABLE_PATH) || below.is(WALKABLE_PATH)) {
            return Optional.of(LANDMARK_MARKED_PATH);
        }
        return Optional.empty();
    }

    /**
     * {@code landmark/exposed_iron} — any {@code sylenix:stampable/exposed_iron}
     * block within {@code radius} of the player AND at y ≥ {@link #EXPOSED_IRON_MIN_Y},
     * AND with sky above it OR water above it.
     */
    private static Optional<Identifier> exposedIronStamp(ServerPlayer player, int radius) {
        ServerLevel level = player.level();
        BlockPos origin = player.blockPosition();
        // A radius of 0 or less is raised to 1, so at least a 3×3×3 cube is scanned. With radius
        // 16 the cube is 33×33×33 = 35,937 block reads, minus layers below the y-floor.
        int r = Math.max(1, radius);
        for (int dy = -r; dy <= r; dy++) {
            int y = origin.getY() + dy;
            // Whole layers are skipped. A player at y 40 with radius 16 only has dy 10 to 16 read,
            // which is 7 layers.
            if (y < EXPOSED_IRON_MIN_Y) continue; // below the exposed-ore y-floor.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(p);
                    // The scan returns on the first qualifying ore; later ores are not inspected.
                    if (state.is(EXPOSED_IRON_ORE)) {
                        // Exposed = open to the sky above, or under water.
                        if (level.canSeeSky(p.above())) return Optional.of(LANDMARK_EXPOSED_IRON);
                        // Tested only when the sky check failed. Ore with water directly above
                        // counts even with blocks over the water.
                        if (level.getFluidState(p.above()).getType() == Fluids.WATER) {
                            return Optional.of(LANDMARK_EXPOSED_IRON);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * {@code landmark/home_letterbox} — the player is within
     * {@link #LETTERBOX_RADIUS} blocks on each axis of their bound letterbox.
     */
    private static Optional<Identifier> homeLetterboxStamp(ServerPlayer player) {
        // Reads the player's correspondence attachment. With no bound letterbox, there is no
        // stamp.
        CorrespondenceState state = CorrespondenceAttachments.correspondence(player);
        Optional<BlockPos> bound = state.letterboxPos();
        if (bound.isEmpty()) return Optional.empty();

        BlockPos lb = bound.get();
        BlockPos here = player.blockPosition();
        int dx = Math.abs(here.getX() - lb.getX());
        int dy = Math.abs(here.getY() - lb.getY());
        int dz = Math.abs(here.getZ() - lb.getZ());
        // A per-axis test, i.e. a 9×9×9 box centred on the letterbox, not a sphere. Offsets of 4,
        // 4, 4 still match.
        if (dx <= LETTERBOX_RADIUS && dy <= LETTERBOX_RADIUS && dz <= LETTERBOX_RADIUS) {
            return Optional.of(LANDMARK_HOME_LETTERBOX);
        }
        return Optional.empty();
    }
}
