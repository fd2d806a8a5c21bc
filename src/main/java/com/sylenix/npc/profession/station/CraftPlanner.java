/*
 * Runs one crafting worker at a foreman station. On a throttled tick it reads the station's 3×3
 * grid, finds a matching crafting recipe and checks that output and source containers are bound,
 * stopping with a matching status and an empty hand when any of these is missing. It walks the
 * worker to the first output container, and once the worker is in range it passes per-item
 * ingredient counts, the result and any leftover items to CraftRouting. CraftRouting moves the
 * items, and its status is copied onto the station.
 */
package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public final class CraftPlanner implements StationPlanner {

    public static final CraftPlanner INSTANCE = new CraftPlanner();
    private static final double ARRIVAL_RADIUS_SQR = 4.0;

    private CraftPlanner() {}

    @Override
    public void tick(ServerLevel level, ForemanStationBlockEntity header, SylenixWorker worker,
                     Map<UUID, BlockPos> lockedTarget) {
        // Ticks between actions shrink as efficiency rises, rounded and never below 1: efficiency
        // 1.0 gives 10, 2.0 gives 5, 0.5 gives 20 and 40.0 gives round(0.25) = 0, which is raised
        // to 1.
        int interval = Math.max(1, (int) Math.round(10.0 / worker.effectiveEfficiency()));
        // Acts only on ticks that are multiples of the interval; the same interval is credited as
        // overtime further down.
        if (worker.tickCount % interval != 0) return;

        List<BlockPos> sources = header.bound(WorkRole.SOURCE);
        List<BlockPos> outputs = header.bound(WorkRole.OUTPUT);

        List<ItemStack> grid = header.craftGrid();
        // The grid copy always has nine cells, and setCraftCell stores at most one item per cell.
        CraftingInput input = CraftingInput.of(3, 3, grid);
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level);

        // A grid with no items at all is reported as NO_RECIPE, the same as a grid that matches no
        // recipe.
        if (recipe.isEmpty() || input.isEmpty()) {
            header.setStatus(StationStatus.NO_RECIPE);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }
        // Having no output bound is reported as OUTPUT_FULL, since nothing could receive the
        // result.
        if (outputs.isEmpty()) {
            header.setStatus(StationStatus.OUTPUT_FULL);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }
        if (sources.isEmpty()) {
            header.setStatus(StationStatus.NO_INGREDIENTS);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }

        CraftingRecipe r = recipe.get().value();
        ItemStack result = r.assemble(input);
        if (result.isEmpty()) {
            header.setStatus(StationStatus.NO_RECIPE);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }

        // Counts one per non-empty cell, because each cell holds a single item: 3 plank cells and
        // 2 stick cells give {planks=3, sticks=2}.
        Map<Item, Integer> required = new HashMap<>();
        for (ItemStack s : grid) if (!s.isEmpty()) required.merge(s.getItem(), 1, Integer::sum);

        List<ItemStack> remaining = new ArrayList<>();
        // Items the recipe leaves behind are collected so they are delivered together with the
        // result.
        for (ItemStack s : r.getRemainingItems(input)) {
            if (!s.isEmpty()) remaining.add(s);
        }

        CapAccess caps = new LevelCapAccess(level);
        // Only the first output sets where the worker walks; routing still fills every bound
        // output.
        BlockPos target = outputs.get(0);
        BlockPos standPos = StationNav.adjacent(level, target);
        double distSqr = worker.distanceToSqr(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5);
        // A squared radius of 4.0 means arriving within 2 blocks of the centre of the standing
        // block.
        if (distSqr > ARRIVAL_RADIUS_SQR) {
            worker.getNavigation().moveTo(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5, 0.55);
            header.setStatus(StationStatus.WORKING);
            // Shows one result item in the worker's hand while it walks; every other path clears
            // it again.
            worker.setCarrying(new ItemStack(result.getItem(), 1));
            return;
        }

        // Performs exactly one craft per call; result.copy() keeps the assembled stack itself out
        // of the delivery list.
        CraftRouting.Result res = CraftRouting.run(caps, required, List.of(result.copy()), remaining, sources, outputs);
        header.setStatus(res.status());
        // Overtime is credited by the tick interval, but only for ticks that reach the routing
        // step.
        if (header.shift().isOvertime(level.getOverworldClockTime())) worker.overtimeLedger().addOvertimeTicks(interval);
        worker.setCarrying(ItemStack.EMPTY);
    }
}
