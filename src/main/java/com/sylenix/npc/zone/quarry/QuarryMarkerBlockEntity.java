package com.sylenix.npc.zone.quarry;

import com.sylenix.Config;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.expedition.Provisions;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerStatus;
import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.guard.GuardCombat;
import com.sylenix.npc.zone.quarry.plan.DescentPlan;
import com.sylenix.npc.zone.quarry.plan.GalleryPlan;
import com.sylenix.npc.zone.quarry.plan.HungerAscent;
import com.sylenix.npc.zone.quarry.plan.MiningPhase;
import com.sylenix.npc.zone.quarry.plan.QuarryPlan;
import com.sylenix.npc.zone.quarry.plan.ShaftPath;
import com.sylenix.npc.zone.quarry.plan.StuckEscalation;
import com.sylenix.npc.zone.quarry.plan.VeinScan;
import com.sylenix.npc.zone.quarry.plan.WorkCursor;
import com.sylenix.npc.zone.quarry.plan.WorkItem;
import com.sylenix.npc.zone.quarry.plan.WorkStep;
import com.sylenix.platform.chunk.PlatformChunkTickets;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Quarry marker: its worker digs a shaft down to a target Y, then mines a
 * gallery level around the shaft. Supports a field camp for far-from-home
 * workers and an optional porter that ferries the camp haul to the marker.
 */
public class QuarryMarkerBlockEntity extends ZoneMarkerBlockEntity {

    /** Blocks the quarry treats as ore (data-driven tag). */
    public static final TagKey<Block> MINEABLE_ORES =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("sylenix", "mineable_ores"));

    private static final ZoneRadii MAX = new ZoneRadii(99, 99, 8, 32);

    /** Baseline ticks per work item. */
    private static final int BASE_TICKS = 10;
    private static final int STAIR_TICKS = 2;
    /** Mine-input slots: slot 0 shovel, slot 1 torch. The pickaxe lives in the base tool slot. */
    static final int SHOVEL_SLOT_REL = 0;
    static final int TORCH_SLOT_REL = 1;
    private static final int TORCH_EVERY_BLOCKS = 6;
    private static final int LEVEL_TORCH_EVERY_CELLS = 12;
    /** Mined blocks per unit of food the worker eats. */
    private static final int FOOD_EVERY_CELLS = 16;
    /** No target Y chosen yet. */
    private static final int UNSET = Integer.MIN_VALUE;
    /** Safety valve for the plan walk in {@link #planCycle}. */
    private static final int PLAN_GUARD_MAX = 200000;
    private static final int MAX_FRONTIER_DROP = 5;
    private static final int DESCENT_LEG = 4;
    /** How far below the active stand a worker must be before it commutes. */
    private static final int COMMUTE_DROP = 3;
    private static final int SHAFT_FRONT_OFFSET = 2;

    /** What the next perform does with the planned target. */
    private enum PendingAction {
        MINE,
        LADDER,
        TORCH,
        FILL
    }

    private MiningPhase phase = MiningPhase.DESCEND;
    private int targetY = UNSET;          // floor elevation; UNSET = not set
    private int descentIndex = 0;         // index into descentList()
    private int levelIndex = 0;           // index into galleryList()
    private int minedSinceFood = 0;
    /** Cached work lists; never persisted, rebuilt on first use. */
    private transient List<WorkItem> descentList = null;
    private transient List<WorkItem> galleryList = null;
    private PendingAction pendingAction = PendingAction.MINE;
    private QuarryTargeting.Tool activeTool = QuarryTargeting.Tool.PICKAXE;
    /** Stall notification dedupe: each stall reason messages the employer once until it recovers. */
    @Nullable private ZoneMarkerStatus lastNotifiedStall = null;

    /** The worker holds position and re-checks supplies each cycle. */
    private boolean waiting = false;
    /** Stuck watchdog: progress signature + worker position at the last tick, and how long they stayed equal. */
    private int lastProgressSig = Integer.MIN_VALUE;
    @Nullable private BlockPos lastWorkerPos = null;
    private int stuckTicks = 0;
    /** Hunger-ascent watchdog, ticked from the hungry branch. */
    private int hungerStuckTicks = 0;
    @Nullable private BlockPos lastHungerPos = null;
    /** Commute watchdog while travelling back down to the active stand. */
    private int commuteStuckTicks = 0;
    @Nullable private BlockPos lastCommutePos = null;

    /** The shaft descent order, empty until a target Y is set. */
    private List<WorkItem> descentList() {
        // Empty while no target is set, so watchdog and commute lookups find no stand.
        if (targetY == UNSET) return List.of();
        if (descentList == null) descentList = DescentPlan.items(shaftCenter(), yTop(), targetY);
        return descentList;
    }

    /** The gallery order at the target level. */
    private List<WorkItem> galleryList() {
        // Built with targetY as it stands. planCycle reaches this only after confirming a target.
        if (galleryList == null) galleryList = GalleryPlan.items(shaftCenter(), targetY, radii.xRadius(), radii.zRadius());
        return galleryList;
    }

    /** Drop the cached plans (target Y / footprint changed). */
    private void invalidatePlanCache() { descentList = null; galleryList = null; }

    private WorkCursor cursorView() { return new WorkCursor(phase, descentIndex, levelIndex); }

    private void writeCursor(WorkCursor c) {
        phase = c.phase(); descentIndex = c.descentIndex(); levelIndex = c.levelIndex();
    }

    private void advanceCursor() { writeCursor(QuarryPlan.advance(cursorView(), descentList(), galleryList())); }

    private final SimpleContainer provisions = new SimpleContainer(3) {
        // Changes to provisions mark the marker dirty and sync clients. Slot 0 holds the bedroll,
        // slot 1 the campfire, slot 2 food.
        @Override public void setChanged() { super.setChanged(); QuarryMarkerBlockEntity.this.setChanged(); syncToClient(); }
    };
    public Container provisions() { return provisions; }

    /** The marker's own supply slots: ladders for the shaft, filler blocks for plugging fluids. */
    private final SimpleContainer ladderSupply = new SimpleContainer(1) {
        @Override public boolean canPlaceItem(int slot, ItemStack s) { return s.is(Items.LADDER); }
        @Override public void setChanged() { super.setChanged(); QuarryMarkerBlockEntity.this.setChanged(); syncToClient(); }
    };
    private final SimpleContainer fillerSupply = new SimpleContainer(1) {
        @Override public boolean canPlaceItem(int slot, ItemStack s) { return s.getItem() instanceof BlockItem; }
        @Override public void setChanged() { super.setChanged(); QuarryMarkerBlockEntity.this.setChanged(); syncToClient(); }
    };

    // ---- Field camp ---------------------------------------------------------
    /** Blocks (Manhattan) from home beyond which a worker may camp. */
    public static final int CAMP_COMMUTE_THRESHOLD = 48;
    private static final int CAMP_SCAN_RADIUS = 2; // XZ 5x5 around the worker

    public Container ladderSupply() { return ladderSupply; }
    public Container fillerSupply() { return fillerSupply; }

    /**
     * No provision meals are served while camped. The camp meal at dawn covers food there.
     */
    @Override public boolean hasProvisionMeal() {
        return !camped && Provisions.isFood(provisions.getItem(2));
    }

    @Override public boolean consumeProvisionMeal() {
        if (camped) return false;
        ItemStack f = provisions.getItem(2);
        if (!Provisions.isFood(f)) return false;
        f.shrink(1);
        // A stack shrunk to zero is replaced with EMPTY.
        if (f.isEmpty()) provisions.setItem(2, ItemStack.EMPTY);
        provisions.setChanged();
        return true;
    }

    @Nullable private BlockPos campBedrollPos = null;
    @Nullable private BlockPos campfirePos = null;
    private boolean camped = false;
    private boolean nightCamp = false;
    private int campDays = 0;

    public boolean isCamped() { return camped; }
    public int campDays() { return campDays; }

    // ---- Camp haul ------------------------------------------------------------
    // While camped, mined drops go into `haul` instead of the output slots.

    private final SimpleContainer haul = new SimpleContainer(9) {
        // Haul changes are saved but not pushed to clients.
        @Override public void setChanged() { super.setChanged(); QuarryMarkerBlockEntity.this.setChanged(); }
    };
    private int carriedTorches = 0;
    private int carriedFood = 0;
    public static final int CARRY_TORCH_CAP = 64;
    public static final int CARRY_FOOD_CAP = 16;
    /**
     * 4.0 is 2 blocks squared and 12.25 is 3.5 blocks squared.
     */
    private static final double ARRIVAL_DIST_SQR = 4.0;
    private static final double DEPOT_ARRIVAL_DIST_SQR = 12.25;

    public Container haul() { return haul; }
    public int carriedTorches() { return carriedTorches; }
    public int carriedFood() { return carriedFood; }

    public enum CollectMode {
        EVERYTHING,
        DROPS_ONLY
    }

    private CollectMode collectMode = CollectMode.EVERYTHING;
    private static final int COBBLE_RESERVE = 64;
    private static final int PLUG_RESERVE = 8;

    public CollectMode collectMode() { return collectMode; }

    public void cycleCollectMode() {
        collectMode = collectMode == CollectMode.EVERYTHING ? CollectMode.DROPS_ONLY : CollectMode.EVERYTHING;
        setChanged();
        syncToClient();
    }

    static boolean feedsCobbleReserve(ItemStack s) {
        return s.is(Items.COBBLESTONE) || s.is(Items.COBBLED_DEEPSLATE);
    }

    private boolean cobbleReserveMet() {
        return countItem(Items.COBBLESTONE) + countItem(Items.COBBLED_DEEPSLATE) >= COBBLE_RESERVE;
    }

    // ---- Porter ---------------------------------------------------------------
    // While the miner camps, a bound porter walks between the camp and the
    // marker and moves the haul into the marker's output.

    /** The bound porter, by UUID. */
    @Nullable private UUID porterWorkerId = null;
    private String porterWorkerName = "";
    private static final double PORTER_GUARD_RADIUS = 6.0;

    private enum PorterPhase {
        TO_MINER,
        TO_MARKER
    }

    private PorterPhase porterPhase = PorterPhase.TO_MINER;

    // ---- Per-worker chunk tickets ---------------------------------------------

    /** Chunk radius kept loaded around each worker anchor. */
    private static final int WORKER_CHUNK_RADIUS = 1;
    /** A worker silent this long stops holding its chunks. */
    private static final long WORKER_ANCHOR_STALE_TICKS = 200L;
    private record WorkerAnchor(BlockPos pos, long lastSeenTick) {}

    private final Map<UUID, WorkerAnchor> workerAnchors = new HashMap<>();
    /** Chunks restored from save, kept loaded until their workers report in or the grace period ends. */
    private final LongOpenHashSet bootstrapChunks = new LongOpenHashSet();
    private static final long BOOTSTRAP_GRACE_TICKS = 200L;
    private long bootstrapDeadline = Long.MIN_VALUE;

    /**
     * Two workers fit: the miner and the porter.
     */
    @Override public int maxWorkers() { return 2; }

    public String porterWorkerName() { return porterWorkerName; }

    public boolean hasPorter() { return porterWorkerId != null; }

    public boolean isPorter(SylenixWorker w) {
        return porterWorkerId != null && porterWorkerId.equals(w.getUUID());
    }

    public void bindPorter(SylenixWorker w) {
        w.setWorkstation(getBlockPos());
        porterWorkerId = w.getUUID();
        porterWorkerName = w.getName().getString();
        porterPhase = PorterPhase.TO_MINER;
        setChanged();
        syncToClient();
    }

    public void clearPorter() {
        if (level instanceof ServerLevel sl && porterWorkerId != null) {
            // Only porters within 64 blocks of the marker have their workstation released.
            for (SylenixWorker w : sl.getEntitiesOfClass(SylenixWorker.class,
                    new AABB(getBlockPos()).inflate(64.0), candidate -> porterWorkerId.equals(candidate.getUUID()))) {
                w.setWorkstation(null);
            }
        }
        porterWorkerId = null;
        porterWorkerName = "";
        setChanged();
        syncToClient();
    }

    private void tickPorter(ServerLevel level, SylenixWorker porter) {
        GuardCombat.engageNearest(level, porter, PORTER_GUARD_RADIUS);
        if (!camped) { navTo(porter, standPos()); return; }
        switch (porterPhase) {
            case TO_MINER -> {
                // Without a bedroll, the porter heads for the shaft column at the working depth.
                BlockPos target = campBedrollPos != null ? campBedrollPos : frontierPos();
                navTo(porter, target);
                // within means a squared distance under 4, that is closer than 2 blocks to the
                // target's center.
                if (within(porter, target)) porterPhase = PorterPhase.TO_MARKER;
            }
            case TO_MARKER -> {
                navTo(porter, standPos());
                if (atDepot(porter)) {
                    depotTransfer(level);
                    porterPhase = PorterPhase.TO_MINER;
                }
            }
        }
    }

    /** The shaft column at the current working depth. */
    private BlockPos frontierPos() {
        BlockPos c = shaftCenter();
        int y = phase == MiningPhase.LEVEL ? targetY : currentDepthY();
        return new BlockPos(c.getX(), y, c.getZ());
    }

    private int currentDepthY() {
        if (phase == MiningPhase.LEVEL) return targetY;
        if (descentList().isEmpty()) return yTop();
        // The index is clamped because the cursor can sit past the last descent item.
        int idx = Math.min(descentIndex, descentList().size() - 1);
        return descentList().get(idx).target().getY();
    }

    /** A non-camped worker standing well above the active stand walks back down first. */
    private boolean needsCommute(SylenixWorker worker) {
        if (camped) return false;
        BlockPos stand = currentStand();
        if (stand == null) return false;
        // Example with COMMUTE_DROP 3: a stand at Y 56 triggers a commute for a worker at Y 60 (4
        // > 3), but not at Y 59.
        return worker.blockPosition().getY() - stand.getY() > COMMUTE_DROP;
    }

    private void driveCommute(ServerLevel level, SylenixWorker worker) {
        status = ZoneMarkerStatus.WORKING;
        BlockPos stand = currentStand();
        if (stand == null) return;
        ShaftPath.Waypoint wp = ShaftPath.next(shaftCenter(), yTop(), stand, worker.blockPosition(), DESCENT_LEG);
        BlockPos pos = worker.blockPosition();
        // Moving to a new block resets the counter to 0. Since 0 % 40 == 0, a fresh repath is
        // issued on every block change and then every 40 ticks while standing still.
        if (pos.equals(lastCommutePos)) commuteStuckTicks++;
        else { commuteStuckTicks = 0; lastCommutePos = pos; }
        if (commuteStuckTicks >= 120) {
            // The teleport lands on the waypoint only for a column descent. Otherwise it lands on
            // the marker's stand.
            BlockPos desired = wp.columnDescent() ? wp.pos() : standPos();
            if (teleportSafely(worker, level, desired)) {
                commuteStuckTicks = 0;
                lastCommutePos = null;
            } else {
                // After a failed teleport the counter drops to 80. If the worker stays put, it
                // climbs 81..119 with no repath in between (none is a multiple of 40) and retries
                // the teleport at 120, 40 ticks later.
                commuteStuckTicks = 80;
            }
        } else if (commuteStuckTicks % 40 == 0) {
            navTo(worker, wp.pos());
        }
    }

    public QuarryMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.QUARRY_MARKER_BE.get(), pos, state, 2);
    }

    /** Destroying the marker spills everything it held. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            Containers.dropContents(level, pos, provisions);
            Containers.dropContents(level, pos, ladderSupply);
            Containers.dropContents(level, pos, fillerSupply);
            Containers.dropContents(level, pos, haul);
            if (carriedTorches > 0) {
                Block.popResource(level, pos, new ItemStack(Items.TORCH, carriedTorches));
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    /** Progress signature for the stuck watchdog: changes whenever the cursor advances. */
    private int progressSig() {
        // The phase ordinal is scaled by one million so that equal descent and gallery indices
        // still give different signatures. For example, ordinal 1 with index 37 gives 1,000,037.
        // Signatures stay distinct only while an index stays below 1,000,000.
        return phase.ordinal() * 1_000_000
                + (phase == MiningPhase.LEVEL ? levelIndex : descentIndex);
    }

    /** Stand position of the current work item; null when the plan is done. */
    @Nullable
    private BlockPos currentStand() {
        WorkStep step = QuarryPlan.itemAt(cursorView(), descentList(), galleryList());
        // Any step other than Done is cast to Work.
        if (step instanceof WorkStep.Done) return null;
        WorkItem item = ((WorkStep.Work) step).item();
        return item.stand();
    }

    @Override
    public void tickProfession(ServerLevel level, SylenixWorker worker) {
        if (recordWorkerChunk(level, worker)) updateChunkTickets();
        // The porter never runs the miner's plan, watchdogs or camp logic.
        if (isPorter(worker)) { tickPorter(level, worker); return; }
        // Back at work after a night in camp: pack the scene up.
        if (nightCamp) packUpCampSceneAtDawn(level, worker);
        // A finished plan ends any camp, so the worker goes back to normal housing.
        if (camped && phase == MiningPhase.DONE) exitFieldCamp(level, worker);
        // Camped with a full haul and nobody to carry it: stall.
        if (camped && !hasPorter() && haulFull()) {
            status = ZoneMarkerStatus.NEEDS_PORTER;
            notifyStall(level, worker, ZoneMarkerStatus.NEEDS_PORTER);
            return;
        }
        if (needsCommute(worker)) { driveCommute(level, worker); return; }
        // Outside a commute, the commute watchdog is cleared so the next commute starts counting
        // from zero.
        commuteStuckTicks = 0;
        lastCommutePos = null;
        // Stuck watchdog: a waiting worker is never counted as stuck.
        if (waiting) {
            // While waiting, the current signature and position are recorded as well as zeroing
            // the counter. That way the first tick after supplies return is not measured against a
            // stale baseline.
            stuckTicks = 0;
            lastProgressSig = progressSig();
            lastWorkerPos = worker.blockPosition();
        } else {
            int sig = progressSig();
            BlockPos pos = worker.blockPosition();
            // A tick counts as stuck only when both the cursor signature and the worker's block
            // are unchanged. Moving one block or advancing one item restarts the count.
            if (sig == lastProgressSig && pos.equals(lastWorkerPos)) stuckTicks++;
            else {
                stuckTicks = 0;
                lastProgressSig = sig;
                lastWorkerPos = pos;
            }
            switch (StuckEscalation.decide(stuckTicks)) {
                case REPATH -> { BlockPos s = currentStand(); if (s != null) navTo(worker, s); }
                case NUDGE -> { BlockPos s = currentStand(); if (s != null) navTo(worker, s); }
                case TELEPORT -> {
                    BlockPos s = currentStand();
                    // After a successful teleport the counter restarts at 80, not 0.
                    // StuckEscalation decides what 80 maps to.
                    if (s != null && teleportSafely(worker, level, s)) stuckTicks = 80;
                }
                // SKIP gives up on the current item entirely. Whatever it was meant to dig or
                // place is left as is.
                case SKIP -> { advanceCursor(); stuckTicks = 0; }
                default -> {}
            }
        }
        clearAroundAndRescue(level, worker);
        super.tickProfession(level, worker);
    }

    /** Night routine: camp in the field when eligible, otherwise break any camp and decline. */
    @Override public boolean tryCampForNight(ServerLevel level, SylenixWorker worker) {
        if (!campEligible(worker)) {
            if (camped) exitFieldCamp(level, worker);
            return false;
        }
        // The camped and nightCamp flags keep repeated nightly calls from redeploying the scene.
        if (!camped) {
            camped = true;
            worker.setCamping(true);
            status = ZoneMarkerStatus.CAMPED;
            setChanged(); syncToClient();
        }
        if (!nightCamp) {
            deployCampScene(level, worker);
            nightCamp = true;
            setChanged(); syncToClient();
        }
        // Sleep is requested again on every call in case the worker woke up.
        if (campBedrollPos != null && !worker.isSleeping()) {
            worker.startSleeping(campBedrollPos);
        }
        return true;
    }

    /** Hungry branch for a non-camped miner: climb back to the marker, with its own stuck watchdog.
     *  Returns false to hand off to the default hunger handling. */
    @Override public boolean tickHungry(ServerLevel level, SylenixWorker worker) {
        // Camped miners and the porter use the default hunger handling. Camped miners get their
        // meal at dawn instead.
        if (isPorter(worker) || camped) return false;
        if (recordWorkerChunk(level, worker)) updateChunkTickets();
        clearAroundAndRescue(level, worker);
        boolean atDepot = atDepot(worker);
        BlockPos pos = worker.blockPosition();
        // Standing at the depot is never counted as stuck, since HungerAscent hands off there
        // anyway.
        if (!atDepot && pos.equals(lastHungerPos)) hungerStuckTicks++;
        else { hungerStuckTicks = 0; lastHungerPos = pos; }
        switch (HungerAscent.decide(atDepot, hungerStuckTicks)) {
            case HANDOFF -> { hungerStuckTicks = 0; lastHungerPos = null; return false; }
            // This repaths whenever the stuck count is a multiple of 40, which includes 0 right
            // after each block change.
            case DRIVE -> { if (hungerStuckTicks % 40 == 0) navTo(worker, standPos()); }
            case TELEPORT -> {
                if (teleportSafely(worker, level, standPos())) { hungerStuckTicks = 0; lastHungerPos = null; }
            }
            default -> {}
        }
        return true;
    }

    /** Camping needs distance from home, a bedroll, a campfire and enough food. */
    private boolean campEligible(SylenixWorker worker) {
        if (phase == MiningPhase.DONE) return false;
        BlockPos home = worker.housing();
        // With no housing the distance test is skipped. Example of a camp distance: 30 + 20 + 5 =
        // 55 > 48.
        if (home != null && manhattan(worker.blockPosition(), home) <= CAMP_COMMUTE_THRESHOLD) return false;
        if (!Provisions.isBedroll(provisions.getItem(0))) return false;
        if (!Provisions.isCampfire(provisions.getItem(1))) return false;
        // Four matches the amount one camp meal takes from carried food.
        return carriedFood >= 4 || CampKit.foodCount(provisions) >= 4;
    }

    /** Place the bedroll and campfire in free pockets near the worker. */
    private void deployCampScene(ServerLevel level, SylenixWorker worker) {
        BlockPos bed = findSafePocket(level, worker.blockPosition());
        // With no pocket there is no scene. The worker still counts as camped but does not sleep
        // in a bedroll.
        if (bed == null) { campBedrollPos = null; campfirePos = null; return; }
        level.setBlock(bed, NpcFacade.BEDROLL_BLOCK.get().defaultBlockState(), 3);
        campBedrollPos = bed;
        BlockPos fire = findSafePocket(level, bed);
        // The fire search starts at the bed, so the same cell is rejected to avoid overwriting the
        // bedroll.
        if (fire != null && !fire.equals(bed)) {
            level.setBlock(fire, Blocks.CAMPFIRE.defaultBlockState(), 3);
            campfirePos = fire;
        }
    }

    /** Morning: remove the scene, wake the worker, eat a camp meal and refill its food. */
    private void packUpCampSceneAtDawn(ServerLevel level, SylenixWorker worker) {
        teardownScene(level);
        nightCamp = false;
        if (worker.isSleeping()) worker.stopSleeping();
        consumeCampMeal();
        // The dawn meal always restores food to 100, whatever was eaten.
        worker.needs().setFood(100);
        campDays++;
        setChanged(); syncToClient();
    }

    /** Leave the field camp entirely. */
    private void exitFieldCamp(ServerLevel level, SylenixWorker worker) {
        teardownScene(level);
        if (worker.isSleeping()) worker.stopSleeping();
        nightCamp = false;
        camped = false;
        worker.setCamping(false);
        setChanged(); syncToClient();
    }

    /** Remove our bedroll/campfire — never foreign blocks of the same kind. */
    private void teardownScene(ServerLevel level) {
        // Only a block still of the matching kind is removed. Both positions are cleared either
        // way.
        if (campBedrollPos != null
                && level.getBlockState(campBedrollPos).is(NpcFacade.BEDROLL_BLOCK.get())) {
            level.removeBlock(campBedrollPos, false);
        }
        if (campfirePos != null
                && level.getBlockState(campfirePos).is(Blocks.CAMPFIRE)) {
            level.removeBlock(campfirePos, false);
        }
        campBedrollPos = null;
        campfirePos = null;
    }

    /** Pay for the camp meal from carried food, else from the provisions. */
    private void consumeCampMeal() {
        if (carriedFood >= 4) {
            carriedFood -= 4;
        } else {
            CampKit.consumeFood(provisions, 1);
        }
    }

    /** First 2-tall replaceable gap with sturdy ground under it within XZ 5x5. */
    @Nullable
    private BlockPos findSafePocket(ServerLevel level, BlockPos around) {
        // The scan stays on the given Y, running dx then dz from -2. The first hit wins, so the
        // -X, -Z corner is favoured over the center.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = around.offset(dx, 0, dz);
                if (level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                        && level.getBlockState(p).canBeReplaced()
                        && level.getBlockState(p.above()).canBeReplaced()) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A tile the worker can safely occupy: no suffocating block in
     *  its two cells, and a floor to stand on (or a ladder to cling to). */
    private boolean isSafeStand(ServerLevel level, BlockPos p) {
        if (level.getBlockState(p).isSuffocating(level, p)) return false;
        if (level.getBlockState(p.above()).isSuffocating(level, p.above())) return false;
        // A ladder cell counts as standable even without a floor under it.
        return level.getBlockState(p).is(Blocks.LADDER)
                || level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
    }

    /** Move the worker to the desired tile, or the first safe tile in the XZ 5x5 around it.
     *  Returns whether a landing spot was found. */
    private boolean teleportSafely(SylenixWorker worker, ServerLevel level, BlockPos desired) {
        BlockPos land = null;
        search:
        if (!isSafeStand(level, desired)) {
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = desired.offset(dx, 0, dz);
                // The labelled break leaves both loops at the first safe tile.
                if (isSafeStand(level, p)) { land = p; break search; }
            }
        } else {
            land = desired;
        }
        if (land == null) return false;
        // X and Z are centred on the tile. Y is the tile's floor.
        worker.setPos(land.getX() + 0.5, land.getY(), land.getZ() + 0.5);
        return true;
    }

    /** Clear fallen debris around the worker and pop it out if it is inside a block. */
    private void clearAroundAndRescue(ServerLevel level, SylenixWorker worker) {
        BlockPos at = worker.blockPosition();
        clearFallenDebris(level, resolveEmployer(level, worker), at, 1);
        // Only a worker inside a suffocating block is moved.
        if (level.getBlockState(at).isSuffocating(level, at)
                || level.getBlockState(at.above()).isSuffocating(level, at.above())) {
            teleportSafely(worker, level, at);
        }
    }

    private static int manhattan(BlockPos a, BlockPos b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }

    /** Move the haul into the marker's output (keeping a few plug blocks), then
     *  top up carried torches from the torch slot and carried food from the provisions. */
    public void depotTransfer(ServerLevel level) {
        int keepPlug = PLUG_RESERVE;
        for (int i = 0; i < haul.getContainerSize(); i++) {
            ItemStack s = haul.getItem(i);
            if (s.isEmpty()) continue;
            // Up to PLUG_RESERVE plug blocks stay in the haul across all slots for sealing fluids
            // at camp. Example: slots of 5 cobblestone then 10 stone keep all 5 cobblestone, keep
            // 3 stone and ship 7.
            if (keepPlug > 0 && isPlugBlock(s)) {
                // Keep up to the plug reserve in the haul; ship the rest.
                int keep = Math.min(keepPlug, s.getCount());
                keepPlug -= keep;
                if (s.getCount() > keep) {
                    ItemStack ship = s.copy();
                    ship.setCount(s.getCount() - keep);
                    ItemStack leftover = insertOutput(ship);
                    // Whatever the output could not take goes back into the same haul slot on top
                    // of the kept amount.
                    s.setCount(keep + leftover.getCount());
                }
                continue;
            }
            ItemStack leftover = insertOutput(s);
            // A stack that does not fit stays in the haul as its remainder.
            haul.setItem(i, leftover.isEmpty() ? ItemStack.EMPTY : leftover);
        }
        ItemStack torchSlot = inventory.getItem(firstInputSlot() + TORCH_SLOT_REL);
        if (torchSlot.is(Items.TORCH) && carriedTorches < CARRY_TORCH_CAP) {
            // Carried torches are topped up to 64. Example: carrying 50 with 32 in the slot takes
            // 14.
            int take = Math.min(CARRY_TORCH_CAP - carriedTorches, torchSlot.getCount());
            carriedTorches += take;
            torchSlot.shrink(take);
        }
        ItemStack foodSlot = provisions.getItem(2);
        if (Provisions.isFood(foodSlot) && carriedFood < CARRY_FOOD_CAP) {
            // Carried food is topped up to 16 the same way from provisions slot 2.
            int take = Math.min(CARRY_FOOD_CAP - carriedFood, foodSlot.getCount());
            carriedFood += take;
            foodSlot.shrink(take);
        }
        setChanged();
        syncToClient();
    }

    /** True when every haul slot holds items. */
    private boolean haulFull() {
        for (int i = 0; i < haul.getContainerSize(); i++) {
            if (haul.getItem(i).isEmpty()) return false;
        }
        return true;
    }

    // ---- Shared walking primitives -------------------------------------------

    private void navTo(SylenixWorker worker, BlockPos pos) {
        worker.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.55D);
    }

    private boolean within(SylenixWorker worker, BlockPos pos) {
        return worker.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) < ARRIVAL_DIST_SQR;
    }

    /** Near the stand position or the marker block itself. */
    private boolean atDepot(SylenixWorker worker) {
        return within(worker, standPos())
                || worker.distanceToSqr(getBlockPos().getX() + 0.5, getBlockPos().getY() + 0.5, getBlockPos().getZ() + 0.5) < DEPOT_ARRIVAL_DIST_SQR;
    }

    // ---- Zone marker hooks ---------------------------------------------------

    @Override public ZoneRadii maxRadii() { return MAX; }
    @Override public int zoneOutlineColor() { return 0xFF9E9E9E; }
    // The worker keeps working from its stand instead of walking back after each action.
    @Override protected boolean returnsToMarkerAfterAction() { return false; }
    // Missing tools stall the work instead of sending the worker to fetch one.
    @Override protected boolean requiresTool() { return false; }
    @Override protected boolean requiresAdjacencyToAct() { return true; }
    /**
     * 20.25 is 4.5 blocks squared.
     */
    @Override protected double arrivalDistSq() { return 20.25; }
    @Override protected ItemStack heldToolStack() {
        return stackForTool(activeTool);
    }
    /**
     * Food is charged per mined cell by consumeFoodIfDue, not per action.
     */
    @Override protected int workFoodCost() { return 0; }

    /** The base tool slot takes pickaxes. */
    @Override public boolean toolSlotAccepts(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES);
    }

    /** Slot 0 takes shovels, slot 1 takes torches. */
    @Override public boolean inputSlotAccepts(int rel, ItemStack stack) {
        if (rel == SHOVEL_SLOT_REL) return stack.is(ItemTags.SHOVELS);
        if (rel == TORCH_SLOT_REL) return stack.is(Items.TORCH);
        return false;
    }

    public ItemStack pickaxeStack() { return toolStack(); }

    public ItemStack shovelStack() {
        return inventory.getItem(firstInputSlot() + SHOVEL_SLOT_REL);
    }

    public boolean shovelSlotAccepts(ItemStack stack) {
        return stack.is(ItemTags.SHOVELS);
    }

    /** The stored stack for a tool class: shovel slot or the base pickaxe slot. */
    private ItemStack stackForTool(QuarryTargeting.Tool tool) {
        return tool == QuarryTargeting.Tool.SHOVEL ? shovelStack() : pickaxeStack();
    }

    /** Replace tools that broke down to empty stacks with ItemStack.EMPTY in their slots. */
    private void normalizeBrokenTools() {
        // Tool slots that hold an empty stack are replaced with the shared EMPTY.
        if (toolStack().isEmpty()) inventory.setItem(toolSlotIndex(), ItemStack.EMPTY);
        if (shovelStack().isEmpty()) {
            inventory.setItem(firstInputSlot() + SHOVEL_SLOT_REL, ItemStack.EMPTY);
        }
    }

    private static QuarryTargeting.Tool other(QuarryTargeting.Tool t) {
        return t == QuarryTargeting.Tool.SHOVEL ? QuarryTargeting.Tool.PICKAXE : QuarryTargeting.Tool.SHOVEL;
    }

    // ---- The mining job --------------------------------------------------------

    /** Reset camp, porter and watchdog state when the workers are unassigned. */
    public void onWorkersUnassigned() {
        if (level instanceof ServerLevel sl) teardownScene(sl);
        camped = false;
        nightCamp = false;
        if (level instanceof ServerLevel tl && carriedTorches > 0) {
            Block.popResource(tl, getBlockPos(), new ItemStack(Items.TORCH, carriedTorches));
        }
        carriedTorches = 0;
        carriedFood = 0;
        clearPorter();
        stuckTicks = 0;
        lastWorkerPos = null;
        lastProgressSig = Integer.MIN_VALUE;
        commuteStuckTicks = 0;
        lastCommutePos = null;
        hungerStuckTicks = 0;
        lastHungerPos = null;
        status = ZoneMarkerStatus.NO_WORKER;
        setChanged();
        syncToClient();
    }

    public int targetY() { return targetY; }
    public boolean targetYSet() { return targetY != UNSET; }
    public MiningPhase miningPhase() { return phase; }

    /** Set the floor elevation, clamped to [minY+5, markerY-1]. Restarts the plan from the top. */
    public void setTargetY(int y) {
        // Example: minY -64 gives a floor of -59, and a marker at Y 70 caps it at 69. A request of
        // -100 stores -59. If level is null, -64 is assumed.
        int min = (level != null ? level.getMinY() : -64) + 5;
        int max = getBlockPos().getY() - 1;
        targetY = Math.max(min, Math.min(max, y));
        phase = MiningPhase.DESCEND;
        descentIndex = 0;
        levelIndex = 0;
        invalidatePlanCache();
        setChanged();
        syncToClient();
        updateChunkTickets();
    }

    /** Default target 12 below the shaft top; no-op once a target is set. */
    public void applyDefaultDepth() {
        // For a marker at Y 70 the shaft top is 69 and the default target is 57.
        if (!targetYSet()) setTargetY(yTop() - 12);
    }

    /** Set the level footprint half-extents, keeping the vertical ones. */
    public void setFootprint(int maxX, int maxZ) {
        setRadii(new ZoneRadii(maxX, maxZ, radii.yUp(), radii.yDown()));
        invalidatePlanCache();
        // Restart the gallery so it covers the new footprint.
        if (phase == MiningPhase.LEVEL || phase == MiningPhase.DONE) {
            phase = MiningPhase.LEVEL;
            levelIndex = 0;
            setChanged();
            syncToClient();
        }
        updateChunkTickets();
    }

    // ---- Chunk keep-alive ------------------------------------------------------

    @Override public boolean chunkTicketsActive() {
        // Tickets are held only while there is a target, the plan is unfinished, and a miner or
        // porter is assigned.
        return targetYSet() && phase != MiningPhase.DONE
                && (!assignedWorkerName().isEmpty() || hasPorter());
    }

    /** Chunks around each worker anchor, the shaft, the camp bedroll, and the
     *  bootstrap chunks until their grace period ends. */
    @Override public LongSet desiredTicketChunks() {
        pruneStaleAnchors();
        LongSet set = WorkerChunkPlan.desiredChunks(getBlockPos(), anchorPositions(), WORKER_CHUNK_RADIUS);
        BlockPos shaft = shaftCenter();
        set.addAll(PlatformChunkTickets.chunkSpan(new AABB(shaft).inflate(3.0), shaft));
        if (campBedrollPos != null) {
            set.addAll(PlatformChunkTickets.chunkSpan(new AABB(campBedrollPos).inflate(2.0), campBedrollPos));
        }
        if (level instanceof ServerLevel sl && !bootstrapChunks.isEmpty()) {
            long now = sl.getGameTime();
            // The grace deadline can only be set once game time is known, so it starts on the
            // first ticket query after load. 200 ticks later, any bootstrap chunks not claimed by
            // a worker are dropped.
            if (bootstrapDeadline == Long.MIN_VALUE) bootstrapDeadline = now + BOOTSTRAP_GRACE_TICKS;
            else if (now > bootstrapDeadline) bootstrapChunks.clear();
        }
        set.addAll(bootstrapChunks);
        return set;
    }

    /** Record the worker's position as its anchor. Returns whether the anchor
     *  is new or moved to another chunk. */
    private boolean recordWorkerChunk(ServerLevel level, SylenixWorker worker) {
        BlockPos pos = worker.blockPosition();
        WorkerAnchor prev = workerAnchors.put(worker.getUUID(),
                new WorkerAnchor(pos, level.getGameTime()));
        // Once a worker reports from a chunk, its anchor covers that chunk and the bootstrap entry
        // is no longer needed.
        bootstrapChunks.remove(ChunkPos.pack(pos));
        // The anchor's timestamp is refreshed every call, but tickets are recomputed only when the
        // worker is new or has crossed into another chunk.
        return prev == null || ChunkPos.pack(prev.pos()) != ChunkPos.pack(pos);
    }

    /** Drop anchors of workers gone silent. */
    private void pruneStaleAnchors() {
        if (level instanceof ServerLevel sl) {
            long now = sl.getGameTime();
            // A worker not seen for more than 200 ticks stops holding chunks. Pruning happens only
            // when tickets are queried.
            workerAnchors.values().removeIf(a -> now - a.lastSeenTick() > WORKER_ANCHOR_STALE_TICKS);
        }
    }

    private List<BlockPos> anchorPositions() {
        List<BlockPos> out = new ArrayList<>(workerAnchors.size());
        for (WorkerAnchor a : workerAnchors.values()) out.add(a.pos());
        return out;
    }

    /** Bootstrap chunks plus every current worker anchor chunk, for saving. */
    private LongSet bootstrapPersistChunks() {
        LongOpenHashSet s = new LongOpenHashSet(bootstrapChunks);
        for (WorkerAnchor a : workerAnchors.values()) s.add(ChunkPos.pack(a.pos()));
        return s;
    }

    /** The shaft's center: two cells in front of the marker, shifted by the zone offset. */
    private BlockPos shaftCenter() {
        BlockState st = getBlockState();
        // The shaft sits two blocks in front of the marker's facing. For a marker at (10, 64, 10)
        // facing north with zero offset, that is (10, 64, 8).
        BlockPos base = st.hasProperty(HorizontalDirectionalBlock.FACING)
                ? getBlockPos().relative(st.getValue(HorizontalDirectionalBlock.FACING), SHAFT_FRONT_OFFSET)
                : getBlockPos();
        return base.offset(offsetX, 0, offsetZ);
    }

    /** Top of the shaft: one below the marker. */
    private int yTop() { return getBlockPos().getY() - 1; }

    /** Classify a block for tool selection; null for air and anything unclassified. */
    @Nullable
    private static QuarryTargeting.Klass klassOf(BlockState st) {
        if (st.isAir()) return null;
        // Ore is tested first, so an ore that is also in the stone tag still gets the ore class.
        if (st.is(MINEABLE_ORES)) return QuarryTargeting.Klass.ORE;
        if (st.is(BlockTags.BASE_STONE_OVERWORLD)) return QuarryTargeting.Klass.STONE_OVERBURDEN;
        if (st.is(BlockTags.MINEABLE_WITH_SHOVEL)) return QuarryTargeting.Klass.SHOVEL_OVERBURDEN;
        return null;
    }

    /** The tool a block wants; pickaxe when unclassified. */
    private static QuarryTargeting.Tool toolForBlock(BlockState st) {
        QuarryTargeting.Klass k = klassOf(st);
        return k != null ? QuarryTargeting.toolFor(k) : QuarryTargeting.Tool.PICKAXE;
    }

    private static boolean isFluidCell(ServerLevel level, BlockPos p) {
        Block b = level.getBlockState(p).getBlock();
        return b == Blocks.WATER || b == Blocks.LAVA;
    }

    /** Whether any plug block is on hand (filler slot, output slots or haul). */
    private boolean plugMaterialAvailable() {
        return firstPlugItem() != null;
    }

    private static boolean hasFluidNeighbor(ServerLevel level, BlockPos p) {
        for (Direction dir : Direction.values()) {
            if (!level.getFluidState(p.relative(dir)).isEmpty()) return true;
        }
        return false;
    }

    /** A block the worker may dig with the tools at hand; never the marker, air, fluids,
     *  or a block with a drop of more than five air blocks below it. */
    private boolean isMinable(ServerLevel level, BlockPos p) {
        // The marker block is never dug, even when the footprint covers it.
        if (p.equals(getBlockPos())) return false;
        BlockState st = level.getBlockState(p);
        if (st.isAir()) return false;
        if (st.getBlock() == Blocks.WATER || st.getBlock() == Blocks.LAVA) return false;
        if (voidWithinFiveBelow(level, p)) return false;
        QuarryTargeting.Tool tt = toolForBlock(st);
        ItemStack tool = stackForTool(tt);
        // Without the preferred tool the other one is tried. A shovel block can be cut with the
        // pickaxe and the reverse.
        if (tool.isEmpty()) tool = stackForTool(other(tt));
        if (tool.isEmpty()) return false;
        // Blocks that need the right tool for drops count only if the chosen tool is correct for
        // them.
        return !st.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(st);
    }

    /** For a cell isMinable rejected: true when only the tools at hand keep it from being dug. */
    private boolean lacksToolFor(ServerLevel level, BlockPos p) {
        return !p.equals(getBlockPos()) && !level.getBlockState(p).isAir()
                && !isFluidCell(level, p) && !voidWithinFiveBelow(level, p);
    }

    @Override protected boolean holdsPositionWhenIdle() { return waiting; }

    /** Enter the waiting state with a reason; player-fixable reasons notify the employer. */
    @Nullable
    private ZoneMarkerBlockEntity.CyclePlan waitPlan(ServerLevel level, SylenixWorker worker, ZoneMarkerStatus reason) {
        // waitPlan always returns null. Only stalls the player can fix send a message;
        // NEEDS_PORTER is announced from tickProfession.
        waiting = true;
        status = reason;
        if (reason == ZoneMarkerStatus.NO_TOOL || reason == ZoneMarkerStatus.NO_TORCHES
                || reason == ZoneMarkerStatus.NEEDS_LADDERS || reason == ZoneMarkerStatus.NEEDS_FILLER) {
            notifyStall(level, worker, reason);
        }
        return null;
    }

    private enum EvalKind {
        SKIP,
        WAIT,
        WORK
    }

    /** Outcome of evaluating one work item. */
    private record Eval(EvalKind kind, ZoneMarkerStatus reason, PendingAction action, QuarryTargeting.Tool tool, int ticks) {
        static Eval skip() { return new Eval(EvalKind.SKIP, null, null, null, 0); }
        static Eval wait(ZoneMarkerStatus r) { return new Eval(EvalKind.WAIT, r, null, null, 0); }
        static Eval work(PendingAction a, QuarryTargeting.Tool t, int ticks) { return new Eval(EvalKind.WORK, null, a, t, ticks); }
    }

    private Eval evaluate(ServerLevel level, SylenixWorker worker, WorkItem item) {
        BlockPos p = item.target();
        switch (item.kind()) {
            case DIG -> {
                if (!isMinable(level, p)) {
                    return lacksToolFor(level, p) && !isLadderSupport(level, p) ? Eval.wait(ZoneMarkerStatus.NO_TOOL) : Eval.skip();
                }
                // Blocks holding up a shaft ladder are never dug.
                if (isLadderSupport(level, p)) return Eval.skip();
                // A cell next to fluid is opened only if a plug can be had. Otherwise the worker
                // waits for filler.
                if (hasFluidNeighbor(level, p) && !canObtainPlug(level, worker)) return Eval.wait(ZoneMarkerStatus.NEEDS_FILLER);
                return Eval.work(PendingAction.MINE, toolForBlock(level.getBlockState(p)), BASE_TICKS);
            }
            case PLACE_LADDER -> {
                if (isLadder(level.getBlockState(p))) return Eval.skip();
                if (!ladderAvailable()) return Eval.wait(ZoneMarkerStatus.NEEDS_LADDERS);
                // A ladder with no sturdy wall needs one plug block to build a wall.
                if (!hasSturdyLadderWall(level, p) && !plugMaterialAvailable()) return Eval.wait(ZoneMarkerStatus.NEEDS_FILLER);
                return Eval.work(PendingAction.LADDER, QuarryTargeting.Tool.PICKAXE, BASE_TICKS);
            }
            case PLACE_TORCH -> {
                if (!level.getBlockState(p).isAir()) return Eval.skip();
                if (torchSlotEmpty() && carriedTorches <= 0) return Eval.wait(ZoneMarkerStatus.NO_TORCHES);
                return Eval.work(PendingAction.TORCH, QuarryTargeting.Tool.PICKAXE, BASE_TICKS);
            }
            case PLACE_PLATFORM, PLACE_FILL -> {
                BlockState at = level.getBlockState(p);
                // Fill only goes into air or replaceable cells. Any solid block already there
                // counts as done.
                if (!at.isAir() && !at.canBeReplaced()) return Eval.skip();
                if (!plugMaterialAvailable()) return Eval.wait(ZoneMarkerStatus.NEEDS_FILLER);
                return Eval.work(PendingAction.FILL, QuarryTargeting.Tool.PICKAXE, BASE_TICKS);
            }
            default -> {
                return Eval.skip();
            }
        }
    }

    private boolean isLadder(BlockState s) { return s.is(Blocks.LADDER); }

    private boolean ladderAvailable() { return countSupply(ladderSupply, Items.LADDER) > 0; }

    /** Walk the plan from the cursor, skipping finished items, until one can be worked or must wait. */
    @Override
    @Nullable
    public ZoneMarkerBlockEntity.CyclePlan planCycle(ServerLevel level, SylenixWorker worker) {
        // No pickaxe and no shovel means nothing can be mined, so this wait comes before anything
        // else.
        if (pickaxeStack().isEmpty() && shovelStack().isEmpty()) {
            return waitPlan(level, worker, ZoneMarkerStatus.NO_TOOL);
        }
        // Recovery is checked before planning, so a stall that repeats after a fix announces
        // again.
        clearStallIfRecovered();
        if (!targetYSet()) {
            waiting = false;
            status = ZoneMarkerStatus.INVALID_TARGET;
            return null;
        }
        List<WorkItem> descent = descentList();
        List<WorkItem> gallery = galleryList();
        int guard = 0;
        // The walk skips at most PLAN_GUARD_MAX items per call. Each skip is written to the
        // cursor, so the next call resumes where this one stopped.
        while (guard++ < PLAN_GUARD_MAX) {
            WorkCursor cur = cursorView();
            WorkStep step = QuarryPlan.itemAt(cur, descent, gallery);
            if (step instanceof WorkStep.Done) {
                waiting = false;
                status = ZoneMarkerStatus.LEVEL_DONE;
                return null;
            }
            WorkItem item = ((WorkStep.Work) step).item();
            Eval e = evaluate(level, worker, item);
            if (e.kind() == EvalKind.SKIP) {
                // Skipping moves the real cursor, so finished items are never re-evaluated.
                writeCursor(QuarryPlan.advance(cur, descent, gallery));
                continue;
            }
            if (e.kind() == EvalKind.WAIT) return waitPlan(level, worker, e.reason());
            pendingAction = e.action();
            activeTool = e.tool();
            waiting = false;
            status = ZoneMarkerStatus.WORKING;
            return new ZoneMarkerBlockEntity.CyclePlan(item.target(), item.stand(), e.ticks());
        }
        waiting = false;
        status = ZoneMarkerStatus.NO_TARGET;
        return null;
    }

    @Override
    public void performAction(ServerLevel level, SylenixWorker worker, ZoneMarkerBlockEntity.CyclePlan plan) {
        ServerPlayer employer = resolveEmployer(level, worker);
        BlockPos pos = plan.target();
        if (pendingAction == PendingAction.LADDER) {
            if (placeLadderAt(level, pos)) {
                consumeLadder();
                advanceCursor();
            } else {
                // Placement fails only when there is no sturdy wall and no plug block. The ladder
                // is not consumed and the cursor stays put.
                status = ZoneMarkerStatus.NEEDS_FILLER;
                notifyStall(level, worker, ZoneMarkerStatus.NEEDS_FILLER);
            }
            setChanged(); syncToClient();
            return;
        }
        if (pendingAction == PendingAction.TORCH) {
            placeTorch(level, pos);
            advanceCursor();
            setChanged(); syncToClient();
            return;
        }
        if (pendingAction == PendingAction.FILL) {
            Block fill = acquirePlugBlock(level, worker, employer);
            if (fill != null) {
                level.setBlock(pos, fill.defaultBlockState(), 3);
                advanceCursor();
            } else {
                status = ZoneMarkerStatus.NEEDS_FILLER;
                notifyStall(level, worker, ZoneMarkerStatus.NEEDS_FILLER);
            }
            setChanged(); syncToClient();
            return;
        }
        // Only mining needs the online employer. Ladders, torches and fills above go ahead without
        // one.
        if (employer == null) {
            status = ZoneMarkerStatus.EMPLOYER_OFFLINE;
            return;
        }
        BlockState st = level.getBlockState(pos);
        // A cell already cleared by something else just advances.
        if (st.isAir()) { advanceCursor(); return; }
        QuarryTargeting.Tool tt = toolForBlock(st);
        ItemStack tool = stackForTool(tt);
        if (tool.isEmpty()) tool = stackForTool(other(tt));
        if (tool.isEmpty()) {
            status = ZoneMarkerStatus.NO_TOOL;
            notifyStall(level, worker, ZoneMarkerStatus.NO_TOOL);
            return;
        }
        // A block that would drop nothing with the tool at hand is passed over without being
        // mined.
        if (st.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(st)) { advanceCursor(); return; }
        // Seal neighbouring fluids before opening the cell.
        if (!plugLiquidNeighbors(level, worker, employer, pos)) {
            status = ZoneMarkerStatus.NEEDS_FILLER;
            notifyStall(level, worker, ZoneMarkerStatus.NEEDS_FILLER);
            return;
        }
        mineInto(level, employer, tool, pos);
        // A refused break leaves the block as it was; the item stays current.
        if (level.getBlockState(pos) == st) return;
        // A waterlogged block leaves water behind; clear it.
        if (!st.getFluidState().isEmpty() && level.getBlockState(pos).getBlock() == Blocks.WATER) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        clearDebrisColumnAbove(level, employer, pos);
        // Veins are followed only on the gallery level, not in the shaft.
        if (phase == MiningPhase.LEVEL) mineVein(level, employer, pos);
        consumeFoodIfDue(worker);
        advanceCursor();
        setChanged(); syncToClient();
    }

    private static final Direction[] LADDER_WALLS = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    private boolean hasSturdyLadderWall(ServerLevel level, BlockPos pos) {
        for (Direction d : LADDER_WALLS) {
            BlockPos w = pos.relative(d);
            if (level.getBlockState(w).isFaceSturdy(level, w, d.getOpposite())) return true;
        }
        return false;
    }

    /** Place a ladder against the first sturdy wall; without one, build a wall to the north from plug material. */
    private boolean placeLadderAt(ServerLevel level, BlockPos pos) {
        for (Direction d : LADDER_WALLS) {
            BlockPos w = pos.relative(d);
            if (level.getBlockState(w).isFaceSturdy(level, w, d.getOpposite())) {
                // A ladder faces away from its wall. With a wall to the north, it faces south.
                level.setBlock(pos, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, d.getOpposite()), 3);
                return true;
            }
        }
        Block fill = takePlugBlock();
        if (fill == null) return false;
        // With no wall anywhere, a plug block is always set to the north and the ladder hung on
        // it.
        Direction d = LADDER_WALLS[0];
        level.setBlock(pos.relative(d), fill.defaultBlockState(), 3);
        level.setBlock(pos, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, d.getOpposite()), 3);
        return true;
    }

    /** Whether a neighbouring ladder hangs on this block. */
    private boolean isLadderSupport(ServerLevel level, BlockPos pos) {
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockState ns = level.getBlockState(pos.relative(d));
            // A neighbour ladder facing d has its back toward this block. For example, a ladder to
            // the east facing east hangs on pos, so mining pos would drop it.
            if (ns.is(Blocks.LADDER) && ns.getValue(LadderBlock.FACING) == d) return true;
        }
        return false;
    }

    private void consumeLadder() {
        ItemStack s = ladderSupply.getItem(0);
        if (!s.isEmpty()) {
            s.shrink(1);
            ladderSupply.setChanged();
        }
    }

    private void consumeFoodIfDue(SylenixWorker worker) {
        // One food unit is eaten every 16 mined cells. The counter is saved, so it survives
        // reloads.
        if (++minedSinceFood < FOOD_EVERY_CELLS) return;
        minedSinceFood = 0;
        // The counter resets even when needs are disabled, so enabling them later does not charge
        // a backlog.
        if (Config.NPC_NEEDS_ENABLED.get()) worker.needs().consumeFood(1);
    }

    /** Break a block as the employer, wear the tool and route the drops. */
    private void mineInto(ServerLevel level, @Nullable ServerPlayer employer, ItemStack tool, BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        // Ore status is captured before destruction, because routing checks it after the block is
        // gone.
        boolean oreSource = st.is(MINEABLE_ORES);
        // Drops are computed before the block is destroyed, because its state and block entity are
        // gone afterwards.
        List<ItemStack> drops = Block.getDrops(st, level, pos, level.getBlockEntity(pos), employer, tool);
        // If the break is refused, the tool takes no wear and the precomputed drops are discarded.
        if (!level.destroyBlock(pos, false, employer)) {
            status = ZoneMarkerStatus.NO_PERMISSION;
            return;
        }
        tool.hurtAndBreak(1, level, employer, item -> {});
        normalizeBrokenTools();
        for (ItemStack drop : drops) {
            ItemStack leftover = routeMinedDrop(drop, oreSource);
            // Leftovers that fit nowhere are dropped at the marker block, not at the mined cell.
            if (!leftover.isEmpty()) Block.popResource(level, getBlockPos(), leftover);
        }
    }

    private List<PlugSourcing.Candidate> plugNeighborCandidates(ServerLevel level, BlockPos at) {
        // This order sets which neighbour is mined first for plug material: north, south, west,
        // east, then below and above.
        Direction[] order = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP};
        List<PlugSourcing.Candidate> candidates = new ArrayList<>(order.length);
        for (Direction d : order) {
            BlockPos n = at.relative(d);
            BlockState st = level.getBlockState(n);
            // A negative destroy speed marks an unbreakable block. Ladder supports are excluded so
            // a ladder is never dropped.
            boolean minableSolid = !st.isAir() && st.getFluidState().isEmpty() && st.getDestroySpeed(level, n) >= 0.0F
                    && isPlugBlock(new ItemStack(st.getBlock())) && !isLadderSupport(level, n);
            candidates.add(new PlugSourcing.Candidate(n, minableSolid, hasFluidNeighbor(level, n)));
        }
        return candidates;
    }

    private boolean hasSafePlugNeighbor(ServerLevel level, SylenixWorker worker) {
        return PlugSourcing.firstSafeNeighbor(plugNeighborCandidates(level, worker.blockPosition())) != null;
    }

    /** Plug material on hand, or (while camped) a safe neighbouring block to mine for it. */
    private boolean canObtainPlug(ServerLevel level, SylenixWorker worker) {
        // && binds tighter than ||. Outside camp only material already on hand counts; mining a
        // neighbour for it is a camp-only fallback.
        return plugMaterialAvailable() || camped && hasSafePlugNeighbor(level, worker);
    }

    @Nullable
    private Block acquirePlugBlock(ServerLevel level, SylenixWorker worker, @Nullable ServerPlayer employer) {
        Block b = takePlugBlock();
        if (b != null) return b;
        if (mineSafeNeighborForPlug(level, worker, employer)) return takePlugBlock();
        return null;
    }

    /** Mine a safe block next to the worker into the haul; true if it yielded a plug block. */
    private boolean mineSafeNeighborForPlug(ServerLevel level, SylenixWorker worker, @Nullable ServerPlayer employer) {
        BlockPos pick = PlugSourcing.firstSafeNeighbor(plugNeighborCandidates(level, worker.blockPosition()));
        if (pick == null) return false;
        BlockState st = level.getBlockState(pick);
        ItemStack tool = stackForTool(toolForBlock(st));
        if (tool.isEmpty()) tool = stackForTool(other(toolForBlock(st)));
        List<ItemStack> drops = Block.getDrops(st, level, pick, level.getBlockEntity(pick), employer, tool);
        if (!level.destroyBlock(pick, false, employer)) return false;
        boolean got = false;
        for (ItemStack drop : drops) {
            if (isPlugBlock(drop)) got = true;
            // Plug mining always goes to the haul, even when not camped. countItem and
            // takePlugBlock read the haul in every mode, so the block can still be taken.
            ItemStack leftover = insertHaul(drop);
            if (!leftover.isEmpty()) Block.popResource(level, getBlockPos(), leftover);
        }
        return got;
    }

    /** Send a drop to the haul (camped) or the output. In DROPS_ONLY mode non-ore drops are
     *  discarded unless they feed the cobble reserve. Returns what didn't fit. */
    public ItemStack routeMinedDrop(ItemStack drop, boolean oreSource) {
        // In DROPS_ONLY mode, non-ore drops are destroyed (EMPTY means nothing left over).
        // Cobblestone and cobbled deepslate are kept only while fewer than 64 are stored, so 40 in
        // stock keeps the next one but 64 does not.
        if (collectMode == CollectMode.DROPS_ONLY && !oreSource) {
            boolean reserveFeed = feedsCobbleReserve(drop) && !cobbleReserveMet();
            if (!reserveFeed) return ItemStack.EMPTY;
        }
        // Camped workers cannot reach the marker, so drops go to the haul the porter empties.
        return camped ? insertHaul(drop) : insertOutput(drop);
    }

    private ItemStack insertHaul(ItemStack stack) {
        for (int i = 0; i < haul.getContainerSize(); i++) {
            ItemStack slot = haul.getItem(i);
            if (slot.isEmpty()) {
                haul.setItem(i, stack.copy());
                stack.setCount(0);
                // A fully placed stack is returned with count 0. Callers test isEmpty on the
                // result.
                return stack;
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int room = slot.getMaxStackSize() - slot.getCount();
                int move = Math.min(room, stack.getCount());
                slot.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) return stack;
            }
        }
        return stack;
    }

    /** Mine the ore vein touching a freshly mined cell, with the pickaxe only. */
    private void mineVein(ServerLevel level, ServerPlayer employer, BlockPos pos) {
        if (pickaxeStack().isEmpty()) return;
        Set<BlockPos> seeds = new HashSet<>();
        for (Direction dir : Direction.values()) {
            BlockPos n = pos.relative(dir);
            if (level.getBlockState(n).is(MINEABLE_ORES)) seeds.add(n);
        }
        if (seeds.isEmpty()) return;
        // At most 64 connected ore blocks are collected from the seeds around the mined cell.
        for (BlockPos ore : VeinScan.collect(seeds, p -> level.getBlockState(p).is(MINEABLE_ORES), 64)) {
            ItemStack pick = pickaxeStack();
            // Mining stops as soon as the pickaxe breaks.
            if (pick.isEmpty()) break;
            BlockState ws = level.getBlockState(ore);
            // Each ore is re-read because mining earlier ones in this loop can change it.
            if (!ws.is(MINEABLE_ORES) || ws.requiresCorrectToolForDrops() && !pick.isCorrectToolForDrops(ws)) continue;
            mineInto(level, employer, pick, ore);
        }
    }

    private void clearOneDebris(ServerLevel level, @Nullable ServerPlayer employer, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        ItemStack tool = pickaxeStack();
        List<ItemStack> drops = Block.getDrops(s, level, pos, level.getBlockEntity(pos), employer,
                tool.isEmpty() ? ItemStack.EMPTY : tool);
        if (!level.destroyBlock(pos, false, employer)) return;
        for (ItemStack drop : drops) {
            // Debris never counts as ore, so in DROPS_ONLY mode it is kept only to feed the cobble
            // reserve.
            ItemStack leftover = routeMinedDrop(drop, false);
            if (!leftover.isEmpty()) Block.popResource(level, getBlockPos(), leftover);
        }
    }

    /** Clear the column of falling blocks (sand, gravel) resting above a mined cell. */
    private void clearDebrisColumnAbove(ServerLevel level, @Nullable ServerPlayer employer, BlockPos pos) {
        BlockPos.MutableBlockPos p = pos.mutable().move(Direction.UP);
        int guard = 0;
        // At most 64 falling blocks are cleared per mined cell.
        while (guard++ < 64 && level.getBlockState(p).getBlock() instanceof FallingBlock) {
            clearOneDebris(level, employer, p.immutable());
            p.move(Direction.UP);
        }
    }

    private void clearFallenDebris(ServerLevel level, @Nullable ServerPlayer employer, BlockPos center, int radius) {
        // With radius 1 this covers a 3x3 area from the worker's feet up two blocks, which takes
        // in its two cells and the one above its head.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-radius, 0, -radius), center.offset(radius, radius + 1, radius))) {
            if (level.getBlockState(p).getBlock() instanceof FallingBlock) clearOneDebris(level, employer, p.immutable());
        }
    }

    /** Replace water/lava next to a cell with plug blocks; false if any couldn't be plugged. */
    private boolean plugLiquidNeighbors(ServerLevel level, SylenixWorker worker, @Nullable ServerPlayer employer, BlockPos pos) {
        boolean allPlugged = true;
        for (Direction dir : Direction.values()) {
            BlockPos n = pos.relative(dir);
            FluidState fs = level.getFluidState(n);
            // Still and flowing forms are both matched.
            if (fs.is(Fluids.WATER) || fs.is(Fluids.FLOWING_WATER) || fs.is(Fluids.LAVA) || fs.is(Fluids.FLOWING_LAVA)) {
                Block plug = acquirePlugBlock(level, worker, employer);
                // Each fluid neighbour costs one plug block. Neighbours sealed before supplies ran
                // out stay sealed.
                if (plug != null) level.setBlock(n, plug.defaultBlockState(), 3);
                else allPlugged = false;
            }
        }
        return allPlugged;
    }

    private void placeTorch(ServerLevel level, BlockPos pos) {
        // A missing torch or an occupied cell places nothing, yet performAction still advances
        // past the item.
        if (!hasTorchSupply()) return;
        if (!level.getBlockState(pos).canBeReplaced()) return;
        level.setBlock(pos, Blocks.TORCH.defaultBlockState(), 3);
        consumeOneTorch();
    }

    /** Camped workers use carried torches; otherwise the torch slot. */
    private boolean hasTorchSupply() {
        return camped ? carriedTorches > 0 : inventory.getItem(firstInputSlot() + TORCH_SLOT_REL).is(Items.TORCH);
    }

    private void consumeOneTorch() {
        if (camped) {
            // Clamped at zero, so the carried count never goes negative.
            carriedTorches = Math.max(0, carriedTorches - 1);
        } else {
            ItemStack t = inventory.getItem(firstInputSlot() + TORCH_SLOT_REL);
            if (!t.isEmpty()) t.shrink(1);
        }
    }

    private static Direction outwardDir(BlockPos cell, BlockPos center) {
        int dx = cell.getX() - center.getX();
        int dz = cell.getZ() - center.getZ();
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private boolean torchSlotEmpty() { return !hasTorchSupply(); }

    // ---- Plug supply -----------------------------------------------------------

    private int countSupply(Container supply, Item item) {
        int n = 0;
        for (int i = 0; i < supply.getContainerSize(); i++) {
            if (supply.getItem(i).is(item)) n += supply.getItem(i).getCount();
        }
        return n;
    }

    /** Count of an item in the output slots (when not camped) and the haul. */
    private int countItem(Item item) {
        int n = 0;
        // Only the nine output slots are read, and only when not camped.
        if (!camped) for (int i = firstOutputSlot(); i < firstOutputSlot() + 9; i++) {
            ItemStack s = inventory.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        for (int i = 0; i < haul.getContainerSize(); i++) {
            ItemStack s = haul.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /** Take `amount` of `item` from the output slots (when not camped), then the haul. */
    private boolean consumeFromOutput(Item item, int amount) {
        // Nothing is taken unless the full amount is available.
        if (countItem(item) < amount) return false;
        int remaining = amount;
        if (!camped) for (int i = firstOutputSlot(); i < firstOutputSlot() + 9 && remaining > 0; i++) {
            ItemStack s = inventory.getItem(i);
            if (s.is(item)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                remaining -= take;
            }
        }
        for (int i = 0; i < haul.getContainerSize() && remaining > 0; i++) {
            ItemStack s = haul.getItem(i);
            if (s.is(item)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                // Emptied haul slots are set to EMPTY. Output slots are only shrunk.
                if (s.isEmpty()) haul.setItem(i, ItemStack.EMPTY);
                remaining -= take;
            }
        }
        return remaining == 0;
    }

    /** A block item usable to plug fluids; gravity blocks don't qualify. */
    private static boolean isPlugBlock(ItemStack s) {
        // Gravity blocks would fall out of the gap they are meant to seal.
        return s.getItem() instanceof BlockItem bi
                && !(bi.getBlock() instanceof FallingBlock);
    }

    /** The first plug item on hand: filler slot, then output slots (when not camped), then the haul. */
    @Nullable
    private Item firstPlugItem() {
        ItemStack filler = fillerSupply.getItem(0);
        if (isPlugBlock(filler)) return filler.getItem();
        if (!camped) for (int i = firstOutputSlot(); i < firstOutputSlot() + 9; i++) {
            if (isPlugBlock(inventory.getItem(i))) return inventory.getItem(i).getItem();
        }
        for (int i = 0; i < haul.getContainerSize(); i++) {
            if (isPlugBlock(haul.getItem(i))) return haul.getItem(i).getItem();
        }
        return null;
    }

    /** Take one block for plugging: the filler slot first, then cobblestone,
     *  cobbled deepslate, then any other plug block. */
    @Nullable
    private Block takePlugBlock() {
        ItemStack di = fillerSupply.getItem(0);
        // The filler slot is taken first when it holds a plug block. isPlugBlock only admits
        // BlockItem, which the cast relies on.
        if (!di.isEmpty() && isPlugBlock(di)) { Block b = ((BlockItem) di.getItem()).getBlock(); di.shrink(1); fillerSupply.setChanged(); return b; }
        if (consumeFromOutput(Items.COBBLESTONE, 1)) return Blocks.COBBLESTONE;
        if (consumeFromOutput(Items.COBBLED_DEEPSLATE, 1)) return Blocks.COBBLED_DEEPSLATE;
        Item other = firstPlugItem();
        if (other instanceof BlockItem bi && consumeFromOutput(other, 1)) return bi.getBlock();
        return null;
    }

    /** True when the cell is within five blocks of the world bottom or has five air blocks below it. */
    private boolean voidWithinFiveBelow(ServerLevel level, BlockPos p) {
        int minY = level.getMinY();
        // Near the world bottom the answer is always true. With minY -64, Y -60 returns true (-65
        // < -64), while Y -59 goes on to scan.
        if (p.getY() - 5 < minY) return true;
        BlockPos cursor = p.below();
        for (int i = 0; i < 5; i++) {
            // Any non-air block in the five cells below ends the scan as supported.
            if (!level.getBlockState(cursor).isAir()) return false;
            cursor = cursor.below();
        }
        return true;
    }

    // ---- Notification ------------------------------------------------------------

    /** Chat message to the online employer when the work stalls; once per stall reason. */
    private void notifyStall(ServerLevel level, SylenixWorker worker, ZoneMarkerStatus stall) {
        // A reason already announced is not sent again until clearStallIfRecovered clears it.
        if (lastNotifiedStall == stall) return;
        lastNotifiedStall = stall;
        ServerPlayer employer = resolveEmployer(level, worker);
        if (employer == null) return;
        BlockPos p = getBlockPos();
        String key = switch (stall) {
            case NO_TORCHES -> "sylenix.message.quarry.no_torches";
            case NEEDS_LADDERS -> "sylenix.message.quarry.needs_ladders";
            case NEEDS_FILLER -> "sylenix.message.quarry.needs_filler";
            // NO_TOOL and any other reason share the no-tool message.
            default -> "sylenix.message.quarry.no_tool";
        };
        employer.sendSystemMessage(Component.translatable(key, p.getX(), p.getY(), p.getZ()));
    }

    /** Clear the cached stall once its condition is fixed, so a later stall of the same kind announces again. */
    private void clearStallIfRecovered() {
        if (lastNotifiedStall == null) return;
        boolean torchesOk = !torchSlotEmpty();
        boolean toolsOk = (!pickaxeStack().isEmpty() || !shovelStack().isEmpty()) && status != ZoneMarkerStatus.NO_TOOL;
        boolean laddersOk = ladderAvailable();
        boolean fillerOk = plugMaterialAvailable();
        boolean porterOk = hasPorter() || !haulFull();
        if ((lastNotifiedStall == ZoneMarkerStatus.NO_TORCHES && torchesOk)
                || (lastNotifiedStall == ZoneMarkerStatus.NO_TOOL && toolsOk)
                || (lastNotifiedStall == ZoneMarkerStatus.NEEDS_LADDERS && laddersOk)
                || (lastNotifiedStall == ZoneMarkerStatus.NEEDS_FILLER && fillerOk)
                || (lastNotifiedStall == ZoneMarkerStatus.NEEDS_PORTER && porterOk)) {
            lastNotifiedStall = null;
        }
    }

    private @Nullable ServerPlayer resolveEmployer(ServerLevel level, SylenixWorker worker) {
        UUID id = worker.employerUUID();
        if (id == null) return null;
        // The employer gets messages and owns block breaks only while online.
        return level.getServer().getPlayerList().getPlayer(id);
    }

    // ---- Persistence -------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("Phase", phase.ordinal());
        out.putInt("TargetY", targetY);
        out.putInt("DescentIndex", descentIndex);
        out.putInt("LevelIndex", levelIndex);
        out.putInt("MinedSinceFood", minedSinceFood);
        for (int i = 0; i < provisions.getContainerSize(); i++) {
            ItemStack s = provisions.getItem(i);
            if (!s.isEmpty()) out.store("Prov" + i, ItemStack.CODEC, s);
        }
        for (int i = 0; i < ladderSupply.getContainerSize(); i++) {
            ItemStack s = ladderSupply.getItem(i);
            if (!s.isEmpty()) out.store("Ladder" + i, ItemStack.CODEC, s);
        }
        for (int i = 0; i < fillerSupply.getContainerSize(); i++) {
            ItemStack s = fillerSupply.getItem(i);
            if (!s.isEmpty()) out.store("Filler" + i, ItemStack.CODEC, s);
        }
        // Flags, zero counters and the default mode are omitted. The load defaults below reproduce
        // them.
        if (camped) out.putBoolean("Camped", true);
        if (nightCamp) out.putBoolean("NightCamp", true);
        if (campBedrollPos != null) out.store("CampBedroll", BlockPos.CODEC, campBedrollPos);
        if (campfirePos != null) out.store("CampFire", BlockPos.CODEC, campfirePos);
        out.putInt("CampDays", campDays);
        for (int i = 0; i < haul.getContainerSize(); i++) {
            ItemStack s = haul.getItem(i);
            if (!s.isEmpty()) out.store("Haul" + i, ItemStack.CODEC, s);
        }
        if (carriedTorches != 0) out.putInt("CarriedTorches", carriedTorches);
        if (carriedFood != 0) out.putInt("CarriedFood", carriedFood);
        if (collectMode != CollectMode.EVERYTHING) out.putInt("CollectMode", collectMode.ordinal());
        if (porterWorkerId != null) {
            out.putString("PorterId", porterWorkerId.toString());
            out.putString("PorterWorker", porterWorkerName);
        }
        // Worker chunks are restored as bootstrap chunks on load.
        LongSet bootSet = bootstrapPersistChunks();
        if (!bootSet.isEmpty()) {
            List<Long> chunks = new ArrayList<>(bootSet.size());
            for (long c : bootSet) chunks.add(c);
            out.store("WorkerChunks", Codec.LONG.listOf(), chunks);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // floorMod maps any stored integer, even a negative or out-of-range one, onto a valid
        // phase instead of throwing.
        phase = MiningPhase.values()[Math.floorMod(in.getIntOr("Phase", 0), MiningPhase.values().length)];
        // The default equals UNSET, so a save without this key loads as "no target chosen".
        targetY = in.getIntOr("TargetY", Integer.MIN_VALUE);
        descentIndex = in.getIntOr("DescentIndex", 0);
        levelIndex = in.getIntOr("LevelIndex", 0);
        minedSinceFood = in.getIntOr("MinedSinceFood", 0);
        for (int i = 0; i < provisions.getContainerSize(); i++) {
            provisions.setItem(i, in.read("Prov" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        for (int i = 0; i < ladderSupply.getContainerSize(); i++) {
            ladderSupply.setItem(i, in.read("Ladder" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        for (int i = 0; i < fillerSupply.getContainerSize(); i++) {
            fillerSupply.setItem(i, in.read("Filler" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        camped = in.getBooleanOr("Camped", false);
        nightCamp = in.getBooleanOr("NightCamp", false);
        campBedrollPos = in.read("CampBedroll", BlockPos.CODEC).orElse(null);
        campfirePos = in.read("CampFire", BlockPos.CODEC).orElse(null);
        campDays = in.getIntOr("CampDays", 0);
        bootstrapChunks.clear();
        for (long c : in.read("WorkerChunks", Codec.LONG.listOf()).orElse(List.of())) {
            bootstrapChunks.add(c);
        }
        for (int i = 0; i < haul.getContainerSize(); i++) {
            haul.setItem(i, in.read("Haul" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        carriedTorches = in.getIntOr("CarriedTorches", 0);
        carriedFood = in.getIntOr("CarriedFood", 0);
        collectMode = CollectMode.values()[Math.floorMod(in.getIntOr("CollectMode", 0),
                CollectMode.values().length)];
        String pid = in.getStringOr("PorterId", "");
        UUID parsedPorter = null;
        // A malformed porter id loads as no porter rather than failing the whole load.
        if (!pid.isEmpty()) try { parsedPorter = UUID.fromString(pid); } catch (IllegalArgumentException ignored) {}
        porterWorkerId = parsedPorter;
        porterWorkerName = in.getStringOr("PorterWorker", "");
        // The cached plans depend on targetY and the footprint, which may both have just changed.
        invalidatePlanCache(); // plans are rebuilt on next use
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        return new QuarryMarkerMenu(containerId, inv, this);
    }
}
