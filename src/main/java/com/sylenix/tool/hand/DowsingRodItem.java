package com.sylenix.tool.hand;

import com.sylenix.core.item.SylenixItem;
import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dowsing Rod — locates the nearest rubber log within a local box around the player and reports
 * direction + distance as an overlay (action-bar) line. Right-click only.
 *
 * <p>Search: brute-force scan within ±{@value #SEARCH_RADIUS_H} horizontally and
 * ±{@value #SEARCH_RADIUS_V} vertically around the player (server-side only). If nothing is
 * found, falls back to the nearest biome tagged as growing rubber trees.
 *
 * <p>Feedback: overlay message plus a chime on a hit (higher pitch for a log, lower for a
 * biome), or a grey message and a bass note when nothing is found.
 */
public class DowsingRodItem extends SylenixItem {

    /**
     * The scan box is 129 × 129 × 33, which is 549,153 block reads per use, all on the server
     * thread.
     */
    private static final int SEARCH_RADIUS_H = 64;
    private static final int SEARCH_RADIUS_V = 16;
    /**
     * This cooldown is applied whether or not anything is found.
     */
    private static final int COOLDOWN_TICKS = 40;

    /** Blocks the local scan looks for. */
    private static final TagKey<Block> RUBBER_LOGS = TagKey.create(
            Registries.BLOCK, Identifier.fromNamespaceAndPath("sylenix", "rubber_logs"));

    /** Fallback biome search radius (blocks) when the local volume check comes up empty. */
    private static final int BIOME_SEARCH_RADIUS = 6400;
    /**
     * These are the horizontal and vertical sample steps passed to findClosestBiome3d.
     */
    private static final int BIOME_SAMPLE_H = 32;
    private static final int BIOME_SAMPLE_V = 64;

    /** Biomes that plausibly grow rubber trees — driven by our datapack tag. */
    private static final TagKey<Biome> HAS_RUBBER_TREE = TagKey.create(
            Registries.BIOME, Identifier.fromNamespaceAndPath("sylenix", "has_rubber_tree"));

    public DowsingRodItem(Properties props) {
        super(props, 0);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        player.swing(hand);

        // The client only swings and reports success. The search, messages and sounds run
        // server-side.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer sp) {
            BlockPos origin = sp.blockPosition();
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            BlockPos best = null;
            double bestDistSqr = Double.MAX_VALUE;

            // Stage 1: direct block scan; finds trees in range.
            for (int dx = -SEARCH_RADIUS_H; dx <= SEARCH_RADIUS_H; dx++) {
                for (int dz = -SEARCH_RADIUS_H; dz <= SEARCH_RADIUS_H; dz++) {
                    for (int dy = -SEARCH_RADIUS_V; dy <= SEARCH_RADIUS_V; dy++) {
                        cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        BlockState bs = level.getBlockState(cursor);
                        if (!bs.is(RUBBER_LOGS)) continue;
                        // The squared distance includes the vertical offset, so the reported
                        // distance is 3D. For example, dx=3, dy=4, dz=0 gives 5.
                        double d2 = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                        // The strict < keeps the first cell in scan order when two logs are
                        // equally close.
                        if (d2 < bestDistSqr) {
                            bestDistSqr = d2;
                            // The cursor is reused on every iteration, so keep an immutable copy.
                            // Otherwise best would move with the loop.
                            best = cursor.immutable();
                        }
                    }
                }
            }

            sp.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

            if (best != null) {
                int dx = best.getX() - origin.getX();
                int dz = best.getZ() - origin.getZ();
                // The bearing uses only dx and dz, so a log straight above or below reads as
                // "here".
                int distance = (int) Math.round(Math.sqrt(bestDistSqr));
                Component bearing = Component.translatable(
                        "item.sylenix.dowsing_rod.bearing." + cardinal(dx, dz));
                sp.sendOverlayMessage(Component.translatable(
                        "item.sylenix.dowsing_rod.found", distance, bearing)
                        .withStyle(ChatFormatting.GREEN));
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(),
                        SoundSource.PLAYERS, 0.5f, 1.4f);
                return InteractionResult.SUCCESS;
            }

            // Stage 2: no trees in the scan radius — search the biome map for the tag.
            // Tells you which *region* might have trees even if you're standing in a desert.
            ServerLevel sl = (ServerLevel) level;
            // This returns null when no tagged biome lies within BIOME_SEARCH_RADIUS.
            Pair<BlockPos, Holder<Biome>> biomeHit =
                    sl.findClosestBiome3d(
                            holder -> holder.is(HAS_RUBBER_TREE),
                            origin, BIOME_SEARCH_RADIUS, BIOME_SAMPLE_H, BIOME_SAMPLE_V);
            if (biomeHit != null) {
                BlockPos hit = biomeHit.getFirst();
                int dx = hit.getX() - origin.getX();
                int dz = hit.getZ() - origin.getZ();
                // Biome distance is horizontal only, unlike the block hit.
                int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
                Component bearing = Component.translatable(
                        "item.sylenix.dowsing_rod.bearing." + cardinal(dx, dz));
                sp.sendOverlayMessage(Component.translatable(
                        "item.sylenix.dowsing_rod.found.biome", distance, bearing)
                        .withStyle(ChatFormatting.YELLOW));
                // Lower chime for "look around over there" vs "go dig here".
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(),
                        SoundSource.PLAYERS, 0.5f, 1.0f);
                return InteractionResult.SUCCESS;
            }

            sp.sendOverlayMessage(Component.translatable("item.sylenix.dowsing_rod.none")
                    .withStyle(ChatFormatting.GRAY));
            level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BASS.value(),
                    SoundSource.PLAYERS, 0.4f, 0.6f);
            return InteractionResult.SUCCESS;
        }
        // A player that is not a ServerPlayer on the server side gets no search and no cooldown.
        return InteractionResult.PASS;
    }

    /** 8-way cardinal for the ±dx/±dz delta. North = -z (Minecraft convention). "here" for 0,0. */
    private static String cardinal(int dx, int dz) {
        // Without this check, a zero delta goes through atan2(0, 0) = 0 and reports "n".
        if (dx == 0 && dz == 0) return "here";
        // atan2(dx, -dz): angle measured clockwise from north, with east at 90 degrees.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // atan2 returns (-180, 180], so shift it into [0, 360).
        if (angle < 0) angle += 360;
        // This rounds to the nearest 45° sector. The % 8 folds angles of 337.5° and above back to
        // north. For example, dx=1, dz=-1 gives 45°, which is "ne". dx=-1, dz=-1 gives -45° →
        // 315°, which is "nw".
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
            // oct is always 0 to 7 here.
            default -> "n";
        };
    }

    // ── Tooltip ──

    @Override
    protected boolean hasExpandedTooltip() { return true; }

    @Override
    protected void appendExpandedTooltip(ItemStack stack, TooltipContext context,
                                         TooltipFlag flag, Consumer<Component> lines) {
        lines.accept(Component.translatable("item.sylenix.dowsing_rod.desc.1")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.sylenix.dowsing_rod.desc.2")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
