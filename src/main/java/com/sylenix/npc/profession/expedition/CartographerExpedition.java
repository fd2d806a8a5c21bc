package com.sylenix.npc.profession.expedition;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;

/**
 * The cartographer's survey trip. On return it renders a
 * {@linkplain MapItem#renderBiomePreviewMap biome-preview map} centred on the post,
 * granted as the reward.
 *
 * <p>Unlike the other expeditions this <em>depletes a consumable</em>: the survey costs
 * {@value #PAPER_COST} paper taken from the post's cargo.
 */
public final class CartographerExpedition implements Expedition {
    public static final CartographerExpedition INSTANCE = new CartographerExpedition();

    /** Paper consumed per survey trip - the cartographer's consumable input. */
    public static final int PAPER_COST = 8;

    /** Map scale for a survey. */
    public static final byte MAP_SCALE = 2;

    private CartographerExpedition() {}

    /** Counts the {@link Items#PAPER} stacked in a grid. */
    public static int paperCount(Container grid) {
        int n = 0;
        for (int i = 0; i < grid.getContainerSize(); i++) {
            ItemStack s = grid.getItem(i);
            if (s.is(Items.PAPER)) n += s.getCount();
        }
        return n;
    }

    /**
     * Consumes {@code cost} paper from a grid, returning whether that much was present.
     * Nothing is taken if there is too little.
     */
    public static boolean consumePaper(Container grid, int cost) {
        // Checked up front so a short supply never leaves the grid partly consumed.
        if (paperCount(grid) < cost) return false;
        int remaining = cost;
        for (int i = 0; i < grid.getContainerSize() && remaining > 0; i++) {
            ItemStack s = grid.getItem(i);
            if (s.is(Items.PAPER)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                if (s.isEmpty()) grid.setItem(i, ItemStack.EMPTY);
                remaining -= take;
            }
        }
        // Marks the grid changed so the removed paper is saved.
        grid.setChanged();
        return true;
    }

    /**
     * Builds the survey map centred on {@code center} at the given {@code scale}, with its
     * biome preview rendered.
     */
    public static ItemStack buildSurveyMap(ServerLevel level, BlockPos center, byte scale) {
        // Centred on the given x/z at the given scale, with position tracking on and unlimited
        // tracking off.
        ItemStack map = MapItem.create(level, center.getX(), center.getZ(), scale, true, false);
        // Draws the biome preview into the map's data so the map already shows terrain when it is
        // handed over.
        MapItem.renderBiomePreviewMap(level, map);
        return map;
    }

    @Override
    public ExpeditionResult resolve(ExpeditionPostBlockEntity post, SylenixWorker worker,
                                    ServerLevel level, RandomSource rng) {
        // Without enough paper there is nothing to draw the survey on: come back empty
        // handed (canDepart normally gates this anyway).
        if (!consumePaper(post.saleCargo(), PAPER_COST)) return ExpeditionResult.NOTHING;

        // The map is centred on the post's position, not on the worker.
        ItemStack map = buildSurveyMap(level, post.getBlockPos(), MAP_SCALE);
        // Risk is rolled only after paper is spent and the map is built, so an injured trip still
        // delivers its map.
        boolean injured = ExpeditionRisk.rollInjury(rng);
        boolean kitLost = ExpeditionRisk.rollKitLoss(rng);
        return new ExpeditionResult(List.of(map), 0, injured, kitLost);
    }

    @Override
    public boolean canDepart(ExpeditionPostBlockEntity post) {
        // Same paper threshold that resolve enforces when it consumes.
        return paperCount(post.saleCargo()) >= PAPER_COST;
    }
}
