/*
 * Runs the lumberyard cycle for one worker. planCycle targets the tree base nearest the marker
 * inside the zone layer or, with no tree left, the first wanted loose item above the zone.
 * performAction then acts with the online employer as the breaking player: it fells the connected
 * logs, replants and sweeps up drops. Log drops and swept items go to the worker out-slots and
 * spill at the marker when full, while swept saplings first refill the input slot that replant
 * uses. The four pickup toggles are shared by planning and sweeping, saved with the block and
 * flipped from the menu.
 */
package com.sylenix.npc.zone.lumberyard;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Cyclic marker felling trees on its layer of the zone: the worker walks to the nearest tree
 *  base, fells the connected logs with the axe in the tool slot, replants a sapling from the
 *  input slot, and sweeps up the loose items of the enabled pickup categories (saplings, sticks,
 *  apples, other). Input 0 = saplings. Output = ordinary worker out-slots. */
public class LumberyardMarkerBlockEntity extends ZoneMarkerBlockEntity {

    /**
     * LumberyardMarkerScreen keeps its own copy of these radii; change both together. The zone
     * is one layer high: trees are found by their base and climbed regardless of yUp.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 0, 0);

    /**
     * This is the cycle length for a felling plan; a sweep-only plan uses 10.
     */
    private static final int FELL_TICKS = 60;
    /** Most logs one felling takes. */
    private static final int MAX_LOGS = 128;
    /** How far above the zone layer loose drops are swept. */
    private static final int SWEEP_HEIGHT = 12;

    /**
     * This offset is added to firstInputSlot() to get the sapling slot in the shared inventory.
     */
    private static final int SAPLING_SLOT_REL = 0;

    /** Which loose items the worker picks up. */
    public record Pickup(boolean saplings, boolean sticks, boolean apples, boolean other) {}

    /**
     * These defaults match the fallbacks in loadAdditional.
     */
    private boolean pickupSaplings = true;
    private boolean pickupSticks = true;
    private boolean pickupApples = true;
    private boolean pickupOther = false;

    public LumberyardMarkerBlockEntity(BlockPos pos, BlockState state) {
        // One input slot, for saplings.
        super(NpcFacade.LUMBERYARD_MARKER_BE.get(), pos, state, 1);
    }

    @Override public ZoneRadii maxRadii() { return MAX; }
    /**
     * The outline colour is packed as 0xAARRGGBB.
     */
    @Override public int zoneOutlineColor() { return 0xFF6B8E3A; }

    @Override
    public boolean toolSlotAccepts(ItemStack stack) {
        return stack.is(ItemTags.AXES);
    }

    @Override
    public boolean inputSlotAccepts(int relativeSlot, ItemStack stack) {
        // Only relative slot 0 takes items, and only saplings.
        return relativeSlot == SAPLING_SLOT_REL && stack.is(ItemTags.SAPLINGS);
    }

    public Pickup pickup() {
        // Returns a snapshot; changing the record does not change the marker.
        return new Pickup(pickupSaplings, pickupSticks, pickupApples, pickupOther);
    }

    /** Flips one pickup category: 0 saplings, 1 sticks, 2 apples, 3 other. */
    public void togglePickup(int category) {
        switch (category) {
            case 0 -> pickupSaplings = !pickupSaplings;
            case 1 -> pickupSticks = !pickupSticks;
            case 2 -> pickupApples = !pickupApples;
            case 3 -> pickupOther = !pickupOther;
            // An unknown category returns before anything is saved or synced.
            default -> { return; }
        }
        setChanged();
        syncToClient();
    }

    @Override
    @Nullable
    public CyclePlan planCycle(ServerLevel level, SylenixWorker worker) {
        AABB box = zoneAabb();
        // The box's max corner is exclusive, so subtracting 1 gives the last block inside. A box
        // from 0 to 33 scans blocks 0 through 32.
        BlockPos lo = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos hi = BlockPos.containing(box.maxX - 1, box.maxY - 1, box.maxZ - 1);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // betweenClosed reuses one mutable position, hence immutable() when keeping the best.
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            // The marker's own block is never a target.
            if (p.equals(getBlockPos())) continue;
            BlockState st = level.getBlockState(p);
            // A tree base: a log with no log beneath it.
            if (!st.is(BlockTags.LOGS) || level.getBlockState(p.below()).is(BlockTags.LOGS)) continue;
            // Distance is measured from the marker. On a tie the earlier position stays, because
            // only a strictly smaller distance replaces it.
            double d = getBlockPos().distSqr(p);
            if (d < bestDist) { bestDist = d; best = p.immutable(); }
        }
        if (best != null) return new CyclePlan(best, FELL_TICKS);
        // No tree left: walk over to loose drops worth picking up.
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, sweepBox())) {
            // The first wanted item in the returned order wins. Its block position becomes the
            // target for a 10-tick plan.
            if (wanted(ie.getItem())) return new CyclePlan(ie.blockPosition(), 10);
        }
        return null;
    }

    @Override
    public void performAction(ServerLevel level, SylenixWorker worker, CyclePlan plan) {
        ServerPlayer employer = resolveEmployer(level, worker);
        // Without an online employer nothing is felled or swept, and no save or sync happens.
        if (employer == null) { status = ZoneMarkerStatus.EMPLOYER_OFFLINE; return; }

        BlockPos base = plan.target();
        BlockState st = level.getBlockState(base);
        // The target is checked again, since the log may be gone by now. For a sweep plan the
        // target is usually no log, and then only the sweep runs.
        if (st.is(BlockTags.LOGS)) {
            fellTree(level, employer, base);
            replant(level, base);
        }
        sweepLoose(level);

        setChanged();
        syncToClient();
    }

    private void fellTree(ServerLevel level, ServerPlayer employer, BlockPos base) {
        // Connected logs over all 26 neighbours, so branches and diagonal trunks come along.
        List<BlockPos> logs = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(base);
        seen.add(base);
        // Collection stops at MAX_LOGS positions in breadth-first order. On a 200-log tree the
        // first 128 reached are cut, and the rest stay standing.
        while (!queue.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos cur = queue.poll();
            logs.add(cur);
            // dy runs from 0 to 1, so the search spreads sideways and upward but never down past
            // the current layer.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = 0; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = cur.offset(dx, dy, dz);
                        // seen.add returns false for a position already visited, so each position
                        // is tested only once, log or not.
                        if (seen.add(n) && level.getBlockState(n).is(BlockTags.LOGS)) queue.add(n);
                    }
        }
        for (BlockPos p : logs) {
            // The tool is read again for every log, so an axe that broke on the previous log is
            // noticed.
            ItemStack axe = toolStack();
            // Felling stops once the axe breaks.
            if (axe.isEmpty()) { status = ZoneMarkerStatus.NO_TOOL; return; }
            BlockState ls = level.getBlockState(p);
            // Drops are computed before the block is destroyed, because afterwards the state is
            // air. Passing the employer and axe lets the tool affect the loot.
            List<ItemStack> drops = Block.getDrops(ls, level, p, level.getBlockEntity(p), employer, axe);
            // destroyBlock is told not to drop items, since the drops were already collected. A
            // false return means the block was not removed, which is treated as missing permission
            // and ends the felling.
            if (!level.destroyBlock(p, false, employer)) {
                status = ZoneMarkerStatus.NO_PERMISSION;
                return;
            }
            // Each log costs one durability; the break callback does nothing.
            axe.hurtAndBreak(1, level, employer, slot -> {});
            for (ItemStack drop : drops) {
                ItemStack leftover = insertOutput(drop);
                // Whatever the output cannot hold is dropped at the marker.
                if (!leftover.isEmpty()) Block.popResource(level, getBlockPos(), leftover);
            }
        }
    }

    private void replant(ServerLevel level, BlockPos base) {
        ItemStack sapling = inventory.getItem(firstInputSlot() + SAPLING_SLOT_REL);
        if (sapling.isEmpty() || !(sapling.getItem() instanceof BlockItem bi)) return;
        // Planting needs the base cleared and a dirt-tagged block beneath. If felling stopped at
        // the base log itself, this check skips the replant.
        if (!level.getBlockState(base).isAir() || !level.getBlockState(base.below()).is(BlockTags.DIRT)) return;
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(base, bi.getBlock().defaultBlockState(), 3);
        // One sapling is taken from the held stack in place.
        sapling.shrink(1);
    }

    private AABB sweepBox() {
        // Only the top grows: the box spans the zone layer plus 12 blocks above it.
        return zoneAabb().expandTowards(0, SWEEP_HEIGHT, 0);
    }

    private boolean wanted(ItemStack stack) {
        if (stack.is(ItemTags.SAPLINGS)) return pickupSaplings;
        if (stack.is(Items.STICK)) return pickupSticks;
        if (stack.is(Items.APPLE)) return pickupApples;
        // Anything not a sapling, stick or apple falls under the "other" category.
        return pickupOther;
    }

    /** Loose items of the enabled categories go to the sapling slot (saplings) or the output. */
    private void sweepLoose(ServerLevel level) {
        for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, sweepBox())) {
            ItemStack stack = ie.getItem();
            if (!wanted(stack)) continue;
            if (stack.is(ItemTags.SAPLINGS)) {
                int slot = firstInputSlot() + SAPLING_SLOT_REL;
                ItemStack held = inventory.getItem(slot);
                if (held.isEmpty()) {
                    // The whole stack is copied into the empty slot, and the entity's stack is
                    // zeroed so it is discarded below.
                    inventory.setItem(slot, stack.copy());
                    stack.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(held, stack)) {
                    // Example: 60 of 64 held and 10 on the ground moves 4. The remaining 6
                    // saplings go on to the output.
                    int move = Math.min(held.getMaxStackSize() - held.getCount(), stack.getCount());
                    held.grow(move);
                    stack.shrink(move);
                }
            }
            // A fully absorbed stack skips the output insert and the entity is removed.
            ItemStack leftover = stack.isEmpty() ? stack : insertOutput(stack);
            // Items that did not fit stay on the ground as the leftover stack.
            if (leftover.isEmpty()) ie.discard();
            else ie.setItem(leftover);
        }
    }

    @Nullable
    private ServerPlayer resolveEmployer(ServerLevel level, SylenixWorker worker) {
        UUID id = worker.employerUUID();
        if (id == null) return null;
        // The employer is looked up in the server's player list, so an offline or absent employer
        // gives null.
        return level.getServer().getPlayerList().getPlayer(id);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // These keys must match the ones read in loadAdditional.
        output.putBoolean("PickupSaplings", pickupSaplings);
        output.putBoolean("PickupSticks", pickupSticks);
        output.putBoolean("PickupApples", pickupApples);
        output.putBoolean("PickupOther", pickupOther);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Saves without these keys fall back to the same defaults as the fields.
        pickupSaplings = input.getBooleanOr("PickupSaplings", true);
        pickupSticks = input.getBooleanOr("PickupSticks", true);
        pickupApples = input.getBooleanOr("PickupApples", true);
        pickupOther = input.getBooleanOr("PickupOther", false);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        // The menu is built on this block entity, sharing its inventory and pickup toggles.
        return new LumberyardMarkerMenu(containerId, inv, this);
    }
}
