/*
 * Locates, creates or re-checks an oil seep for the held chart on the server, and stores the
 * result on the stack as a BoundSeep component. `use` tries the steps in a fixed order, and the
 * first one that succeeds ends the call. A stack that is already bound is re-checked through
 * `reportBound`. An unbound stack first gets a block scan around the player. If that finds nothing
 * and the player stands in an eligible biome, a seep is placed nearby. After that comes a biome
 * search, and last a "none" message. Every report turns the offset into a compass word through
 * `cardinal`, and the tooltip reads the same component to show whether the chart is bound or
 * depleted.
 */
package com.sylenix.tool.hand;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Prospector's Chart. Right-click scans a box of 100 blocks horizontally and 32 vertically around the player
 * for an oil seep, binds the nearest one and reports distance + a compass-bearing word; once bound, right-click
 * re-checks the bound seep (marking it depleted if the block is gone). With none in range and the player standing
 * in an oil-eligible biome, the chart places a seep on eligible ground 16–48 blocks away (or on the player's own
 * column) and binds to it. Otherwise it falls back to locating the nearest oil-eligible biome and reports its
 * distance, bearing and a "country" term. Cooldown 40 ticks.
 */
public class ProspectorsChartItem extends SylenixItem {
    /**
     * Together with the vertical radius this gives a box of 201 × 201 × 65 = 2,626,065 block-state
     * reads in the worst case, for each unbound use that reaches the scan.
     */
    private static final int SCAN_RADIUS_H = 100;
    private static final int SCAN_RADIUS_V = 32;
    private static final int COOLDOWN_TICKS = 40;
    // Guaranteed-seep spawn: radial ring band outward from the player.
    private static final int SPAWN_ATTEMPTS = 32;
    /**
     * The bounds are inclusive: `nextInt(48 - 16 + 1)` yields 0..32, so each radius falls in
     * 16..48.
     */
    private static final int SPAWN_MIN_R = 16;
    private static final int SPAWN_MAX_R = 48;
    // Biome fallback search: search radius and horizontal / vertical sampling steps.
    private static final int BIOME_SEARCH_RADIUS = 6400;
    private static final int BIOME_SAMPLE_H = 32;
    private static final int BIOME_SAMPLE_V = 64;
    // sylenix:oil_eligible_biomes — the biomes where oil seeps may appear.
    private static final TagKey<Biome> OIL_ELIGIBLE_BIOMES =
            TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("sylenix", "oil_eligible_biomes"));

    public ProspectorsChartItem(Properties properties) { super(properties, 2); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The swing runs on both sides, so the client plays the animation, while only the server
        // does the actual work below.
        ItemStack stack = player.getItemInHand(hand);
        player.swing(hand);
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel serverLevel))
            return InteractionResult.PASS;

        // The cooldown is applied before any branch, so every outcome costs 40 ticks, even a
        // "none" result.
        sp.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        DataComponentType<BoundSeep> boundComp = PlatformDataComponents.BOUND_SEEP.get();
        Block seepBlock = Tier2Steam.OIL_SEEP.get();

        // A bound stack never scans again. Nothing in this class clears the component, so a
        // depleted chart keeps reporting depleted.
        BoundSeep bound = stack.get(boundComp);
        if (bound != null) {
            reportBound(sp, serverLevel, stack, bound);
            return InteractionResult.SUCCESS;
        }

        BlockPos origin = sp.blockPosition();
        // Tier 1 — exact block scan within the scan box.
        BlockPos best = scanForNearestSeep(serverLevel, origin, seepBlock);
        if (best != null) {
            bindAndReport(sp, serverLevel, stack, boundComp, origin, best);
            return InteractionResult.SUCCESS;
        }

        // Tier 2 — the player already stands in an oil-eligible biome: place a seep nearby and bind to it.
        if (serverLevel.getBiome(origin).is(OIL_ELIGIBLE_BIOMES)) {
            BlockPos placed = placeGuaranteedSeep(serverLevel, origin, seepBlock);
            if (placed != null) {
                bindAndReport(sp, serverLevel, stack, boundComp, origin, placed);
                return InteractionResult.SUCCESS;
            }
        }

        // Tier 3 biome fallback — point toward the nearest oil-eligible biome.
        Pair<BlockPos, Holder<Biome>> biomeHit = serverLevel.findClosestBiome3d(
                holder -> holder.is(OIL_ELIGIBLE_BIOMES), origin, BIOME_SEARCH_RADIUS, BIOME_SAMPLE_H, BIOME_SAMPLE_V);
        // The result is null when no sample within the 6400-block radius is eligible, which leads
        // to the "none" message.
        if (biomeHit != null) {
            BlockPos hit = biomeHit.getFirst();
            int dx = hit.getX() - origin.getX();
            int dz = hit.getZ() - origin.getZ();
            // This distance is horizontal only, unlike the seep reports, which include dy. For
            // example, dx = 30 and dz = 40 give 50.
            int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
            Component bearing = Component.translatable(
                    "item.sylenix.prospectors_chart.bearing." + cardinal(dx, dz));
            Component country = Component.translatable(
                    "item.sylenix.prospectors_chart.country." + countryTerm(biomeHit.getSecond()));
            sp.sendOverlayMessage(Component.translatable(
                    "item.sylenix.prospectors_chart.unbound.biome", distance, bearing, country)
                    .withStyle(ChatFormatting.YELLOW));
            serverLevel.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(),
                    SoundSource.PLAYERS, 0.5f, 1.0f);
            return InteractionResult.SUCCESS;
        }

        sp.sendOverlayMessage(Component.translatable("item.sylenix.prospectors_chart.none")
                .withStyle(ChatFormatting.GRAY));
        serverLevel.playSound(null, origin, SoundEvents.NOTE_BLOCK_BASS.value(),
                SoundSource.PLAYERS, 0.4f, 0.6f);
        return InteractionResult.SUCCESS;
    }

    /** Finds the nearest oil seep within the scan box, or null if none in range. */
    private static BlockPos scanForNearestSeep(ServerLevel level, BlockPos origin, Block seepBlock) {
        // One mutable cursor is reused across the whole loop, so a hit has to be copied with
        // `immutable()` before the cursor moves on.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (int dx = -SCAN_RADIUS_H; dx <= SCAN_RADIUS_H; dx++) {
            for (int dz = -SCAN_RADIUS_H; dz <= SCAN_RADIUS_H; dz++) {
                for (int dy = -SCAN_RADIUS_V; dy <= SCAN_RADIUS_V; dy++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (!level.getBlockState(cursor).is(seepBlock)) continue;
                    // The squared distance is built from the loop offsets directly. Because of the
                    // strict `<`, a tie keeps the first hit in dx, then dz, then dy order.
                    double d2 = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                    if (d2 < bestDistSqr) {
                        bestDistSqr = d2;
                        best = cursor.immutable();
                    }
                }
            }
        }
        return best;
    }

    private void bindAndReport(ServerPlayer sp, ServerLevel level, ItemStack stack,
                               DataComponentType<BoundSeep> boundComp, BlockPos origin, BlockPos seep) {
        // The dimension is stored so that `reportBound` reads the block only when the player is in
        // the same dimension.
        Identifier dimId = level.dimension().identifier();
        stack.set(boundComp, new BoundSeep(seep, dimId, false));
        int dx = seep.getX() - origin.getX();
        int dy = seep.getY() - origin.getY();
        int dz = seep.getZ() - origin.getZ();
        // The distance is rounded 3D Euclidean. For example, an offset of (3, 4, 12) gives 13.
        int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz));
        Component bearing = Component.translatable(
                "item.sylenix.prospectors_chart.bearing." + cardinal(dx, dz));
        sp.sendOverlayMessage(Component.translatable(
                "item.sylenix.prospectors_chart.unbound.scan", distance, bearing)
                .withStyle(ChatFormatting.GREEN));
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    // ===== Guaranteed-seep spawn =====

    /** Places a real seep surface block on eligible ground at a random spot in a ring around the player,
     *  falling back to the player's own column. Returns the placed block position, or null when no
     *  candidate passes validation. */
    private static BlockPos placeGuaranteedSeep(ServerLevel level, BlockPos origin, Block seepBlock) {
        // Each attempt picks a uniform angle and a radius in 16..48. For example, angle 0 with
        // radius 20 gives (x+20, z). At π/2 the cosine is about 6e-17, which rounds to 0.
        RandomSource rng = level.getRandom();
        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            int radius = SPAWN_MIN_R + rng.nextInt(SPAWN_MAX_R - SPAWN_MIN_R + 1);
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * radius);
            BlockPos spot = surfaceSeepSpot(level, x, z);
            // The first candidate that passes validation is placed and returned, and the remaining
            // attempts are skipped.
            if (spot == null) continue;
            level.setBlockAndUpdate(spot, seepBlock.defaultBlockState());
            return spot;
        }
        // After 32 rejected candidates, the player's own column is tried. Its spot is at surface
        // height, which can be above or below the player.
        BlockPos here = surfaceSeepSpot(level, origin.getX(), origin.getZ());
        if (here != null) {
            level.setBlockAndUpdate(here, seepBlock.defaultBlockState());
            return here;
        }
        return null;
    }

    /** Replaceable surface-air block resting on solid (dry) ground in an oil-eligible biome, or null. */
    private static BlockPos surfaceSeepSpot(ServerLevel level, int x, int z) {
        // The MOTION_BLOCKING height is the y just above the highest motion-blocking block in the
        // column, so the cell is the space directly on top of the surface.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos cell = new BlockPos(x, surfaceY, z);
        // An unloaded spot is rejected instead of being read.
        if (!level.isLoaded(cell)) return null;
        if (!level.getBiome(cell).is(OIL_ELIGIBLE_BIOMES)) return null;
        BlockState at = level.getBlockState(cell);
        // `canBeReplaced` alone would accept water, so the fluid check also rejects water and
        // waterlogged cells.
        if (!at.canBeReplaced() || !at.getFluidState().isEmpty()) return null;
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        // The ground must hold no fluid and must have a sturdy top face, for example full stone or
        // sand, and not a slab hung from above.
        if (!ground.getFluidState().isEmpty()) return null;
        return ground.isFaceSturdy(level, below, Direction.UP) ? cell : null;
    }

    // ===== Biome "country" term =====

    /** Maps the found biome to a country term: "badlands" for badlands biomes, otherwise "savanna". */
    private static String countryTerm(Holder<Biome> biome) {
        // A holder without a key maps to null, and `countryTermFor` treats null as savanna.
        return countryTermFor(biome.unwrapKey().map(ResourceKey::identifier).orElse(null));
    }

    static String countryTermFor(Identifier biomeId) {
        // The match is a substring of the id path, so "eroded_badlands" gives "badlands". Every
        // other path, and a null id, gives "savanna".
        return biomeId != null && biomeId.getPath().contains("badlands") ? "badlands" : "savanna";
    }

    // ===== Bound-seep reporting =====

    private void reportBound(ServerPlayer sp, ServerLevel level, ItemStack stack, BoundSeep bound) {
        // The block is read only in the bound dimension and only while the chart is not yet
        // depleted. From another dimension, the stored coordinates are measured against the
        // player's current position.
        boolean sameDim = level.dimension().identifier().equals(bound.dimensionId());
        if (sameDim && !bound.depleted()) {
            BlockState state = level.getBlockState(bound.pos());
            // A missing seep block is written back as depleted. Later uses and the tooltip then
            // show depleted without reading the block again.
            if (!state.is(Tier2Steam.OIL_SEEP.get())) {
                bound = bound.withDepleted(true);
                stack.set(PlatformDataComponents.BOUND_SEEP.get(), bound);
            }
        }
        BlockPos origin = sp.blockPosition();
        int dx = bound.pos().getX() - origin.getX();
        int dz = bound.pos().getZ() - origin.getZ();
        int dy = bound.pos().getY() - origin.getY();
        int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz));
        Component bearing = Component.translatable(
                "item.sylenix.prospectors_chart.bearing." + cardinal(dx, dz));

        // A depleted chart shows only the depleted message, without distance or bearing.
        if (bound.depleted()) {
            sp.sendOverlayMessage(Component.translatable("item.sylenix.prospectors_chart.depleted")
                    .withStyle(ChatFormatting.GRAY));
            level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BASS.value(),
                    SoundSource.PLAYERS, 0.4f, 0.7f);
            return;
        }

        sp.sendOverlayMessage(Component.translatable(
                "item.sylenix.prospectors_chart.bound.exact", distance, bearing)
                .withStyle(ChatFormatting.GREEN));
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.PLAYERS, 0.5f, 1.2f);
    }

    // ===== Compass helper =====

    private static String cardinal(int dx, int dz) {
        // A zero offset returns "here" before `atan2`, whose angle would otherwise point north.
        if (dx == 0 && dz == 0) return "here";
        // `atan2(dx, -dz)` puts north (−z) at 0° and east (+x) at 90°, increasing clockwise. For
        // example, dx = 10 and dz = −10 give 45°, which is "ne". dx = −1 and dz = 0 give −90°,
        // shifted to 270°, which is "w".
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        if (angle < 0) angle += 360;
        // Each octant spans ±22.5° around its center. The `% 8` folds a rounded 8 back to north,
        // so 350° → 7.78 → 8 → 0, which is "n".
        int oct = (int) Math.round(angle / 45.0) % 8;
        return switch (oct) {
            case 0 -> "n";
            case 1 -> "ne";
            case 2 -> "e";
            case 3 -> "se";
            case 4 -> "s";
            case 5 -> "sw";
            case 6 -> "w";
            case 7 -> "nw";
            default -> "n";
        };
    }

    // ===== Tooltip =====

    @Override protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext ctx, TooltipFlag flag,
                                        Consumer<Component> lines) {
        // The first line depends on the binding state, so depleted is checked before plain bound.
        // The second description line is always added.
        BoundSeep bound = stack.get(PlatformDataComponents.BOUND_SEEP.get());
        if (bound != null && bound.depleted()) {
            lines.accept(Component.translatable("item.sylenix.prospectors_chart.tooltip.depleted")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else if (bound != null) {
            lines.accept(Component.translatable("item.sylenix.prospectors_chart.tooltip.bound")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            lines.accept(Component.translatable("item.sylenix.prospectors_chart.desc.1")
                    .withStyle(ChatFormatting.GRAY));
        }
        lines.accept(Component.translatable("item.sylenix.prospectors_chart.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
