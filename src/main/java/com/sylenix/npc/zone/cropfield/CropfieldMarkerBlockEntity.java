/*
 * Drives a worker through one farming step per cycle inside the marker's zone. planCycle scans
 * every block of the zone and picks a single target, and performAction re-reads that block and
 * then harvests, plants or tills it. A harvested crop is replanted from its own drops when one of
 * them places the same block, otherwise from input slot 0. Drops go to the output slots and spill
 * at the marker when those are full. After each action, one bone meal from input slot 1 may be
 * spent on a growing crop, and world changes pass the online employer as the acting player.
 */
package com.sylenix.npc.zone.cropfield;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Cyclic marker harvesting and replanting vanilla {@link CropBlock}s. Inserted-item slots:
 *  input 0 = planting-tagged seeds, input 1 = bonemeal (used opportunistically on growing
 *  crops). Output = ordinary worker out-slots for harvested drops. */
public class CropfieldMarkerBlockEntity extends ZoneMarkerBlockEntity {

    /** Item tag for valid planting seeds. */
    public static final TagKey<Item> PLANTING_SEEDS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("sylenix", "planting_seeds"));

    /**
     * Largest radii this marker reports through maxRadii; CropfieldMarkerScreen declares the same
     * four values for its own limit.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 2, 1);

    /**
     * Tick count given to every CyclePlan this marker returns, whatever kind of target was chosen.
     */
    private static final int BASE_TICKS = 40;

    // Input slot indices relative to firstInputSlot().
    private static final int SEED_SLOT_REL = 0;
    /**
     * Bone meal slot; together with SEED_SLOT_REL it covers the two input slots created by the
     * inputSlotCount of 2 in the constructor.
     */
    private static final int BONEMEAL_SLOT_REL = 1;

    public CropfieldMarkerBlockEntity(BlockPos pos, BlockState state) {
        // Two input slots, addressed through SEED_SLOT_REL and BONEMEAL_SLOT_REL.
        super(NpcFacade.CROPFIELD_MARKER_BE.get(), pos, state, /*inputSlotCount*/ 2);
    }

    @Override public ZoneRadii maxRadii() { return MAX; }
    @Override public int zoneOutlineColor() { return 0xFFE0C040; /* resource yellow */ }

    @Override
    public boolean toolSlotAccepts(ItemStack stack) {
        // Accepts by the hoe item tag; tillDirt additionally requires the stack to be a HoeItem
        // instance.
        return stack.is(ItemTags.HOES);
    }

    @Override
    public boolean inputSlotAccepts(int relativeSlot, ItemStack stack) {
        // Each relative slot takes exactly one kind of item, and any index other than 0 or 1
        // rejects everything.
        if (relativeSlot == SEED_SLOT_REL) return stack.is(PLANTING_SEEDS);
        if (relativeSlot == BONEMEAL_SLOT_REL) return stack.is(Items.BONE_MEAL);
        return false;
    }

    /**
     * Scans the whole zone once and keeps the nearest candidate of each kind by squared distance
     * to the marker. It then picks harvest over plant over till regardless of distance, and
     * returns null when there is no candidate, so no cycle is planned.
     */
    @Override
    @Nullable
    public CyclePlan planCycle(ServerLevel level, SylenixWorker worker) {
        AABB box = zoneAabb();
        BlockPos lo = BlockPos.containing(box.minX, box.minY, box.minZ);
        // AABB max corners are exclusive, so one is subtracted before flooring: a box spanning x 0
        // to 5 gives lo.x 0 and hi.x 4, and betweenClosed then visits blocks 0 through 4.
        BlockPos hi = BlockPos.containing(box.maxX - 1, box.maxY - 1, box.maxZ - 1);

        BlockPos harvestTarget = null;
        BlockPos plantTarget = null;
        BlockPos tillTarget = null;
        double bestHarvestDist = Double.MAX_VALUE;
        double bestPlantDist = Double.MAX_VALUE;
        double bestTillDist = Double.MAX_VALUE;

        // Read once before the scan. With an empty seed slot, bare farmland is never a plant
        // candidate, and the dirt branch below excludes farmland, so such farmland yields no
        // target at all.
        boolean haveSeed = !inventory.getItem(firstInputSlot() + SEED_SLOT_REL).isEmpty();

        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            // Skips the marker block itself.
            if (p.equals(getBlockPos())) continue;
            BlockState st = level.getBlockState(p);
            double d = getBlockPos().distSqr(p);

            // Highest priority: fully-grown crop to harvest.
            if (st.getBlock() instanceof CropBlock crop && crop.isMaxAge(st)) {
                // The strict comparison keeps the first-visited position when distances tie;
                // immutable() is needed because betweenClosed reuses one mutable position.
                if (d < bestHarvestDist) { bestHarvestDist = d; harvestTarget = p.immutable(); }
                continue;
            }
            // Bare farmland above which there's air — plant here if we have a seed.
            if (haveSeed && st.is(Blocks.FARMLAND)) {
                BlockState above = level.getBlockState(p.above());
                if (above.isAir() && d < bestPlantDist) {
                    bestPlantDist = d; plantTarget = p.immutable();
                }
                continue;
            }
            // Tillable dirt — needs free space above and a horizontally adjacent farmland block.
            if (st.is(BlockTags.DIRT) && !st.is(Blocks.FARMLAND)) {
                BlockState above = level.getBlockState(p.above());
                // Tilling is allowed under air or under a replaceable block such as grass, which
                // tillDirt clears first.
                if (above.isAir() || above.canBeReplaced()) {
                    boolean adj = false;
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        // Only dirt bordering existing farmland on one of the four horizontal
                        // sides qualifies, so fields grow outward from farmland already placed.
                        if (level.getBlockState(p.relative(dir)).is(Blocks.FARMLAND)) {
                            adj = true; break;
                        }
                    }
                    if (adj && d < bestTillDist) {
                        bestTillDist = d; tillTarget = p.immutable();
                    }
                }
            }
        }

        // Example: a ripe crop at squared distance 100 wins over bare farmland at 4, and that
        // farmland wins over any tillable dirt.
        BlockPos target = harvestTarget != null ? harvestTarget
                : plantTarget != null ? plantTarget
                : tillTarget;
        if (target == null) return null;

        return new CyclePlan(target, BASE_TICKS);
    }

    /**
     * With no online employer this only sets EMPLOYER_OFFLINE and returns before touching the
     * world, the bone meal or the client sync.
     */
    @Override
    public void performAction(ServerLevel level, SylenixWorker worker, CyclePlan plan) {
        ServerPlayer employer = resolveEmployer(level, worker);
        if (employer == null) { status = ZoneMarkerStatus.EMPLOYER_OFFLINE; return; }

        BlockPos pos = plan.target();
        BlockState st = level.getBlockState(pos);

        // Re-check block state in case the world changed mid-cycle.
        if (st.getBlock() instanceof CropBlock crop && crop.isMaxAge(st)) {
            harvestCrop(level, employer, pos, st);
        } else if (st.is(Blocks.FARMLAND) && level.getBlockState(pos.above()).isAir()) {
            plantSeed(level, pos);
        } else if (st.is(BlockTags.DIRT) && !st.is(Blocks.FARMLAND)) {
            tillDirt(level, employer, pos, st);
        }

        // Runs after every branch, including when none matched, so at most one bone meal is spent
        // per performed cycle.
        applyBonemealOpportunistically(level, worker);

        // Inventory and status may have changed in any branch, so the entity is marked dirty and
        // synced every time.
        setChanged();
        syncToClient();
    }

    /**
     * Breaks the ripe crop without dropping items, then computes the drops itself from the
     * pre-break state, with the employer as breaker and an empty tool, so they can be routed into
     * the output slots. A refused break sets NO_PERMISSION and leaves everything else untouched.
     */
    private void harvestCrop(ServerLevel level, ServerPlayer employer, BlockPos pos, BlockState st) {
        if (!level.destroyBlock(pos, /*dropResources*/ false, employer)) {
            status = ZoneMarkerStatus.NO_PERMISSION;
            return;
        }
        List<ItemStack> drops = Block.getDrops(st, level, pos, null, employer, ItemStack.EMPTY);

        // If the crop has a seed form (a BlockItem placing this crop block), it usually drops
        // as one of the items. Pull one out for replanting.
        boolean replanted = false;
        // Replanting is only attempted when the crop stood on farmland.
        if (level.getBlockState(pos.below()).is(Blocks.FARMLAND)) {
            // Try to find a seed-form in the drops and consume one for replanting.
            for (ItemStack drop : drops) {
                if (drop.getCount() <= 0) continue;
                if (drop.getItem() instanceof BlockItem bi) {
                    // A drop counts as the seed form only if its BlockItem places this very crop
                    // block. One item is taken from it and the crop's default state is placed;
                    // flag 3 updates neighbours and sends the change to clients.
                    if (bi.getBlock() == st.getBlock()) {
                        drop.shrink(1);
                        level.setBlock(pos, st.getBlock().defaultBlockState(), 3);
                        replanted = true;
                        break;
                    }
                }
            }
        }

        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            // Stacks the output slots cannot take are dropped as items at the marker's position,
            // not at the crop.
            ItemStack leftover = insertOutput(drop);
            if (!leftover.isEmpty()) {
                Block.popResource(level, this.getBlockPos(), leftover);
            }
        }

        // Fallback: if we couldn't auto-replant via seed-form, plant from the seed slot.
        if (!replanted && level.getBlockState(pos.below()).is(Blocks.FARMLAND)) {
            // Falls back to input slot 0, which does nothing when that slot is empty or holds no
            // crop-placing item.
            tryPlantAt(level, pos);
        }
    }

    private void plantSeed(ServerLevel level, BlockPos farmlandPos) {
        tryPlantAt(level, farmlandPos.above());
    }

    /**
     * Places the seed slot's crop at cropPos and consumes one item. It makes no change unless the
     * stack is tagged PLANTING_SEEDS, is a BlockItem and places a CropBlock.
     */
    private boolean tryPlantAt(ServerLevel level, BlockPos cropPos) {
        ItemStack seed = inventory.getItem(firstInputSlot() + SEED_SLOT_REL);
        if (seed.isEmpty() || !seed.is(PLANTING_SEEDS)) return false;
        if (!(seed.getItem() instanceof BlockItem bi)) return false;
        BlockState seedState = bi.getBlock().defaultBlockState();
        if (!(seedState.getBlock() instanceof CropBlock)) return false;
        level.setBlock(cropPos, seedState, 3);
        seed.shrink(1);
        return true;
    }

    /**
     * Requires a HoeItem in the tool slot; otherwise it sets NO_TOOL and changes nothing.
     */
    private void tillDirt(ServerLevel level, ServerPlayer employer, BlockPos pos, BlockState dirtState) {
        ItemStack hoe = toolStack();
        if (hoe.isEmpty() || !(hoe.getItem() instanceof HoeItem)) {
            status = ZoneMarkerStatus.NO_TOOL;
            return;
        }
        // Clears a replaceable plant above so the new farmland can be planted.
        BlockState above = level.getBlockState(pos.above());
        // Air is left alone, while a replaceable block such as tall grass is broken with its
        // drops, with the employer as breaker.
        if (!above.isAir() && above.canBeReplaced()) level.destroyBlock(pos.above(), true, employer);
        level.setBlock(pos, Blocks.FARMLAND.defaultBlockState(), 3);
        // Costs one durability point per tilled block; the break callback does nothing extra.
        hoe.hurtAndBreak(1, level, employer, slot -> {});
    }

    /** If bonemeal is in our input, apply one to the first eligible growing crop in the zone. */
    private void applyBonemealOpportunistically(ServerLevel level, SylenixWorker worker) {
        ItemStack bonemeal = inventory.getItem(firstInputSlot() + BONEMEAL_SLOT_REL);
        if (bonemeal.isEmpty() || !bonemeal.is(Items.BONE_MEAL)) return;

        AABB box = zoneAabb();
        BlockPos lo = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos hi = BlockPos.containing(box.maxX - 1, box.maxY - 1, box.maxZ - 1);
        // Visits the zone in betweenClosed order and stops at the first success, consuming exactly
        // one item. A crop whose success roll fails costs nothing and the scan moves on.
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState st = level.getBlockState(p);
            if (st.getBlock() instanceof CropBlock crop && !crop.isMaxAge(st)) {
                // Only bonemeal if vanilla-permitted on this block (BonemealableBlock check).
                if (st.getBlock() instanceof BonemealableBlock bm
                        && bm.isValidBonemealTarget(level, p, st)
                        && bm.isBonemealSuccess(level, level.getRandom(), p, st)) {
                    bm.performBonemeal(level, level.getRandom(), p, st);
                    bonemeal.shrink(1);
                    return;
                }
            }
        }
    }

    @Nullable
    private ServerPlayer resolveEmployer(ServerLevel level, SylenixWorker worker) {
        // Returns null both for a worker without an employer and for one whose employer is not on
        // this server's player list; performAction treats both cases as offline.
        UUID id = worker.employerUUID();
        if (id == null) return null;
        return level.getServer().getPlayerList().getPlayer(id);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        // On the server the menu wraps this block entity directly.
        return new CropfieldMarkerMenu(containerId, inv, this);
    }
}
