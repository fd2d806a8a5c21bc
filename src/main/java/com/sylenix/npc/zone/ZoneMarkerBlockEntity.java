package com.sylenix.npc.zone;

import com.sylenix.Config;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.ProfessionHost;
import com.sylenix.npc.profession.ShiftConfig;
import com.sylenix.platform.chunk.PlatformChunkTickets;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for zone marker workstations: one tool slot, several input slots, a 9-slot
 * output, an adjustable zone box, and an idle → walk → perform → return action cycle.
 * Each concrete marker overrides a few hooks for what it scans and how.
 */
public abstract class ZoneMarkerBlockEntity extends BlockEntity implements MenuProvider, ProfessionHost, PlatformChunkTickets.TicketOwner {

    /** Inventory layout indices, shared by every marker. Input-slot count varies per marker. */
    public static final int TOOL_SLOT = 0;
    public static final int OUTPUT_SLOTS = 9;

    /** Max ticks the walk and return phases may take before they are given up. */
    protected static final int CYCLE_NAV_TIMEOUT_TICKS = 200;

    /** A planned work session: {@code target} is the block being worked; {@code stand} is the
     *  block the worker walks to (equal to {@code target} when built without one).
     *  {@code ticks} is the duration of the action. */
    public record CyclePlan(BlockPos target, BlockPos stand, int ticks) {
        /**
         * For plans where the worker stands on the target itself.
         */
        public CyclePlan(BlockPos target, int ticks) { this(target, target, ticks); }
    }

    // ---------- Per-marker hooks (subclasses implement) ----------

    public abstract ZoneRadii maxRadii();
    /** Does {@code stack} belong in the tool slot? */
    public abstract boolean toolSlotAccepts(ItemStack stack);
    /** Does {@code stack} belong in input slot {@code index}? */
    public abstract boolean inputSlotAccepts(int index, ItemStack stack);
    /** Scan the zone for the next thing to do; null = nothing to do right now. */
    @Nullable public abstract CyclePlan planCycle(ServerLevel level, SylenixWorker worker);
    /** Perform the action at {@code plan.target()} once the worker arrives. */
    public abstract void performAction(ServerLevel level, SylenixWorker worker, CyclePlan plan);

    // ---------- State ----------

    protected ZoneRadii radii = ZoneRadii.DEFAULT;
    protected int offsetX = 0, offsetY = 0, offsetZ = 0;  // zone-box shift, ±{@link #MAX_OFFSET}
    public static final int MAX_OFFSET = 32;

    /** Tool + input slots + 9 output slots; the subclass fixes the input count. */
    protected final SimpleContainer inventory;
    protected final int inputSize;

    protected CycleState cycleState = CycleState.IDLE;
    @Nullable protected BlockPos cycleTarget = null;   // target block being worked
    @Nullable protected BlockPos cycleStand = null;    // navigate to this (may equal target)
    protected String assignedWorkerName = "";
    protected boolean showZone = false;
    protected int cycleTicks = 0;
    protected int cycleTicksTotal = 0;
    protected int cycleWaitTicks = 0;
    /** Whether navigation has already been re-issued once in the current walk phase. */
    private boolean cycleNavRetried = false;
    /** Last time the idle scan ran (every ~20 ticks) — avoids scanning every server tick. */
    protected long lastPlanTick = 0;
    protected ZoneMarkerStatus status = ZoneMarkerStatus.NO_WORKER;
    /** Chunk-ticket set currently held, refreshed periodically so chunks near the zone
     *  stay loaded while a worker is assigned. */
    protected final LongOpenHashSet heldTicketChunks = new LongOpenHashSet();
    protected static final long TICKET_REFRESH_PERIOD_TICKS = 100;

    protected ZoneMarkerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int inputSize) {
        super(type, pos, state);
        this.inputSize = inputSize;
        // With inputSize 3 there are 13 slots: tool at 0, inputs at 1..3, outputs at 4..12.
        this.inventory = new SimpleContainer(1 + inputSize + OUTPUT_SLOTS);
    }

    // ---------- Slot layout (contiguous: [tool][inputs…][output…]) ----------

    public int toolSlotIndex() { return TOOL_SLOT; }
    public int firstInputSlot() { return 1; }
    public int firstOutputSlot() { return 1 + inputSize; }
    public int inputSize() { return inputSize; }

    // ---------- Read accessors ----------

    public ZoneRadii radii() { return radii; }
    public int offsetX() { return offsetX; }
    public int offsetY() { return offsetY; }
    public int offsetZ() { return offsetZ; }
    /**
     * The box is built around the marker position shifted by the offsets.
     */
    public AABB zoneAabb() { return radii.toAabb(getBlockPos().offset(offsetX, offsetY, offsetZ)); }
    public SimpleContainer inventory() { return inventory; }
    public CycleState cycleState() { return cycleState; }
    public ZoneMarkerStatus status() { return status; }
    /** Sets the status shown for this marker to a blocking reason. */
    public void setBlockedStatus(ZoneMarkerStatus reason) { this.status = reason; }
    public String assignedWorkerName() { return assignedWorkerName; }
    public boolean showZone() { return showZone; }

    /** Toggle the wireframe zone overlay. */
    public void toggleShowZone() {
        this.showZone = !showZone;
        setChanged();
        syncToClient();
    }

    /** Wireframe outline color (ARGB) for the zone overlay. */
    public int zoneOutlineColor() { return 0xFFB89A4A; }

    // ---------- Setters ----------

    public void setAssignedWorkerName(String name) {
        // A null name is stored as empty, which counts as unassigned.
        this.assignedWorkerName = (name == null) ? "" : name;
        setChanged();
        syncToClient();
        // The name decides chunkTicketsActive, so tickets are granted or released right here.
        updateChunkTickets();
    }

    /** If no worker name is set, adopt the name of a worker within 64 blocks whose workstation
     *  is this marker. Returns true if a name was adopted. */
    public boolean refreshAssignedWorkerName() {
        if (!(level instanceof ServerLevel sl)) return false;
        // An existing name is never replaced here; only an empty one is filled.
        if (!assignedWorkerName.isEmpty()) return false;  // already named
        List<SylenixWorker> nearby = sl.getEntitiesOfClass(SylenixWorker.class,
                new AABB(getBlockPos()).inflate(64),
                w -> getBlockPos().equals(w.workstation()));
        if (nearby.isEmpty()) return false;
        // When several workers claim this marker, the first one the query returns is taken.
        setAssignedWorkerName(nearby.get(0).getName().getString());
        return true;
    }

    public void setRadii(ZoneRadii r) {
        // Clamped to this marker's maxRadii, in the argument order x, z, yUp, yDown.
        this.radii = r.clamp(maxRadii().xRadius(), maxRadii().zRadius(), maxRadii().yUp(), maxRadii().yDown());
        setChanged();
        syncToClient();
    }

    public void setOffset(int x, int y, int z) {
        this.offsetX = clampOffset(x);
        this.offsetY = clampOffset(y);
        this.offsetZ = clampOffset(z);
        setChanged();
        syncToClient();
    }

    /**
     * Clamps each axis to [-32, 32]; for example, 40 becomes 32 and -50 becomes -32.
     */
    private static int clampOffset(int v) { return v < -MAX_OFFSET ? -MAX_OFFSET : v > MAX_OFFSET ? MAX_OFFSET : v; }

    // ---------- Inventory helpers ----------

    public ItemStack toolStack() { return inventory.getItem(TOOL_SLOT); }

    /** Tool placed in the worker's hand while working. Defaults to the tool slot. */
    protected ItemStack heldToolStack() { return toolStack(); }

    /**
     * Returns the same stack object, shrunk to what did not fit; empty means everything was
     * stored. Slots are tried in order, so an empty slot ahead of a partly filled matching one
     * takes the whole remainder.
     */
    public ItemStack insertOutput(ItemStack stack) {
        for (int i = firstOutputSlot(); i < firstOutputSlot() + OUTPUT_SLOTS; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot.isEmpty()) {
                inventory.setItem(i, stack.copy());
                stack.setCount(0);
                return stack;
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                // For example, with max 64, a slot holding 60 and 10 incoming, 4 move and 6 are
                // left for later slots.
                int room = slot.getMaxStackSize() - slot.getCount();
                int move = Math.min(room, stack.getCount());
                slot.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) return stack;
            }
        }
        return stack;
    }

    public boolean outputHasRoomFor(ItemStack stack) {
        for (int i = firstOutputSlot(); i < firstOutputSlot() + OUTPUT_SLOTS; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot.isEmpty()) return true;
            if (ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) return true;
        }
        return false;
    }

    /**
     * Unlike outputHasRoomFor, this ignores the item type, so OUTPUT_FULL is reported only when
     * every output slot is at its max size.
     */
    public boolean outputHasAnySpace() {
        for (int i = firstOutputSlot(); i < firstOutputSlot() + OUTPUT_SLOTS; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot.isEmpty()) return true;
            if (slot.getCount() < slot.getMaxStackSize()) return true;
        }
        return false;
    }

    /** Whether an empty tool slot aborts planning with {@link ZoneMarkerStatus#NO_TOOL}. */
    protected boolean requiresTool() { return true; }
    /** Food one completed action costs when NPC needs are enabled. */
    protected int workFoodCost() { return 1; }
    /** Whether the cycle returns to the marker after each action. When false, the worker chains
     *  straight onto the next planned target. */
    protected boolean returnsToMarkerAfterAction() { return true; }
    /** When not returning after each action and nothing more is planned: hold the spot and go idle
     *  instead of walking back to the marker. */
    protected boolean holdsPositionWhenIdle() { return false; }
    /** Whether the worker must actually arrive within {@link #arrivalDistSq()} to act. When the
     *  walk phase gives up, a marker with this set drops the target instead of acting from where
     *  the worker stands. */
    protected boolean requiresAdjacencyToAct() { return false; }
    /** Arrival radius (squared). Default 2 blocks. */
    protected double arrivalDistSq() { return 4.0; }
    /** A blocked status to short-circuit idle planning, or null to proceed to the scan. */
    @Nullable protected ZoneMarkerStatus prePlanStatus() {
        // The tool check comes first, so an empty tool slot shows NO_TOOL even when the output is
        // also full.
        if (requiresTool() && toolStack().isEmpty()) return ZoneMarkerStatus.NO_TOOL;
        if (!outputHasAnySpace()) return ZoneMarkerStatus.OUTPUT_FULL;
        return null;
    }

    /** Start a work session: walk to the plan's stand, hold the tool. Shared by the idle scan
     *  and the perform→chain step so back-to-back targets don't each do a round trip. */
    private void beginCycle(CyclePlan plan, SylenixWorker worker) {
        cycleTarget = plan.target();
        cycleStand = plan.stand();
        cycleTicks = 0;
        cycleTicksTotal = plan.ticks();
        cycleState = CycleState.WALKING_TO_TARGET;
        cycleWaitTicks = 0;
        cycleNavRetried = false;
        // Aims at the centre of the stand block in X and Z, with Y at its base.
        worker.getNavigation().moveTo(cycleStand.getX() + 0.5, cycleStand.getY(), cycleStand.getZ() + 0.5,
                0.55);
        // A copy is held, so the stack in the tool slot is never handed to the worker.
        worker.setItemInHand(InteractionHand.MAIN_HAND, heldToolStack().copy());
        status = ZoneMarkerStatus.WORKING;
    }

    /** Tick the work cycle. At night the worker stops (unless mid-action). */
    public final void tickCycle(ServerLevel level, SylenixWorker worker) {
        long t = level.getGameTime();
        if (level.isDarkOutside()) {
            status = ZoneMarkerStatus.NIGHT;
            // A mid-action cycle keeps its state, target and cycleTicks. Since nothing below runs
            // at night, it resumes with its progress once it is light again.
            if (cycleState != CycleState.PERFORMING) {
                cycleState = CycleState.IDLE;
                cycleTarget = null;
                worker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            return;
        }
        switch (cycleState) {
            case IDLE -> tickIdle(level, worker, t);
            case WALKING_TO_TARGET -> tickWalking(worker);
            case PERFORMING -> tickPerforming(level, worker);
            case RETURNING -> tickReturning(worker);
            default -> { }
        }
    }

    private void tickIdle(ServerLevel level, SylenixWorker worker, long t) {
        // lastPlanTick starts at 0, so the first scan waits until game time 20.
        if (t - lastPlanTick < 20) return;  // scan at most once per second
        lastPlanTick = t;
        ZoneMarkerStatus blocked = prePlanStatus();
        if (blocked != null) { status = blocked; return; }
        CyclePlan plan = planCycle(level, worker);
        if (plan == null) {
            // WORKING, IDLE, the worker's night and off-shift reasons and the prePlanStatus
            // reasons (a required tool, output space), which no longer hold here, are replaced.
            // A blocked reason a subclass sets itself, such as the quarry's NO_TOOL, stays while
            // nothing is planned.
            if (status == ZoneMarkerStatus.WORKING || status == ZoneMarkerStatus.IDLE
                    || status == ZoneMarkerStatus.NIGHT || status == ZoneMarkerStatus.OFF_SHIFT
                    || status == ZoneMarkerStatus.OUTPUT_FULL
                    || (status == ZoneMarkerStatus.NO_TOOL && requiresTool())) {
                status = ZoneMarkerStatus.NO_TARGET;
            }
            return;
        }
        beginCycle(plan, worker);
    }

    private void tickWalking(SylenixWorker worker) {
        if (cycleTarget == null) { cycleState = CycleState.IDLE; return; }
        // If the stand is null, the walk heads for the target instead.
        BlockPos nav = (cycleStand != null) ? cycleStand : cycleTarget;
        cycleWaitTicks++;
        double dSqr = worker.distanceToSqr(nav.getX() + 0.5, nav.getY(), nav.getZ() + 0.5);
        // isDone is ignored for the first 5 ticks, so a path just issued by moveTo is not taken as
        // finished before it starts.
        boolean navSettled = cycleWaitTicks > 5 && worker.getNavigation().isDone();
        // If navigation says done but we're not within arrival range, re-issue it once
        // before giving up.
        if (navSettled && dSqr >= arrivalDistSq() && !cycleNavRetried) {
            cycleNavRetried = true;
            worker.getNavigation().moveTo(nav.getX() + 0.5, nav.getY(), nav.getZ() + 0.5,
                    0.55);
            return;
        }
        if (dSqr < arrivalDistSq()) {
            cycleState = CycleState.PERFORMING;
            cycleTicks = 0;
            return;
        }
        // The walk ends when navigation settles after the retry, or on timeout.
        boolean exhausted = (navSettled && cycleNavRetried) || cycleWaitTicks > CYCLE_NAV_TIMEOUT_TICKS;
        if (!exhausted) return;
        if (requiresAdjacencyToAct()) {
            // Don't act from far away: drop the target and go back to idle.
            cycleState = CycleState.IDLE;
            cycleTarget = null;
            cycleWaitTicks = 0;
            worker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Shorten the idle throttle so the next plan happens ~10 ticks from now.
            if (level != null) lastPlanTick = level.getGameTime() - 10;
            return;
        }
        // No adjacency requirement: act from where the worker landed.
        cycleState = CycleState.PERFORMING;
        cycleTicks = 0;
    }

    private void tickPerforming(ServerLevel level, SylenixWorker worker) {
        cycleTicks++;
        // The check is ">=", so a plan of 0 or 1 ticks acts on the first performing tick.
        if (cycleTicks >= cycleTicksTotal && cycleTarget != null) {
            // The plan is rebuilt from the target alone, so plan.stand() equals plan.target()
            // inside performAction. The stand that was walked to is not passed on.
            performAction(level, worker, new CyclePlan(cycleTarget, cycleTicksTotal));
            if (Config.NPC_NEEDS_ENABLED.get()) {
                worker.needs().consumeFood(workFoodCost());
            }
            if (!returnsToMarkerAfterAction()) {
                // Stay-put mode: try to plan the next target right away; if blocked, record
                // the reason and walk back to the marker.
                ZoneMarkerStatus blocked = prePlanStatus();
                if (blocked == null) {
                    CyclePlan next = planCycle(level, worker);
                    if (next != null) {
                        // Chain straight onto the next trip — skip the 20-tick idle throttle so the
                        // worker never stands around between targets.
                        beginCycle(next, worker);
                        return;
                    }
                    // Nothing more to plan right now: either hold the spot and go idle, or
                    // fall through to the return walk below.
                    if (holdsPositionWhenIdle()) {
                        cycleState = CycleState.IDLE;
                        cycleTarget = null;
                        cycleWaitTicks = 0;
                        worker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        return;
                    }
                } else {
                    // The worker still walks back below; the status keeps the reason it stopped
                    // chaining.
                    status = blocked;
                }
            }
            cycleState = CycleState.RETURNING;
            cycleTarget = null;
            cycleWaitTicks = 0;
            BlockPos stand = returnStandPos();
            worker.getNavigation().moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5,
                    0.55);
        }
    }

    private void tickReturning(SylenixWorker worker) {
        cycleWaitTicks++;
        // Distance is measured to the marker block, not to returnStandPos. With a facing, the
        // stand is one block away, so arriving there gives a squared distance near 1 and ends this
        // phase.
        double dSqr = worker.distanceToSqr(getBlockPos().getX() + 0.5, getBlockPos().getY(), getBlockPos().getZ() + 0.5);
        boolean navSettled = cycleWaitTicks > 5 && worker.getNavigation().isDone();
        // Returning never fails. Arrival, settled navigation or the 200-tick timeout all end in
        // IDLE, wherever the worker stands.
        if (dSqr < 4.0 || navSettled || cycleWaitTicks > CYCLE_NAV_TIMEOUT_TICKS) {
            cycleState = CycleState.IDLE;
            worker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Shorten the idle throttle so the next plan happens ~10 ticks after returning.
            if (level != null) lastPlanTick = level.getGameTime() - 10;
        }
    }

    /** The worker's return nav target: the block in front of the marker when it has a facing,
     *  else the marker itself. */
    private BlockPos returnStandPos() {
        BlockState st = getBlockState();
        if (st.hasProperty(HorizontalDirectionalBlock.FACING)) {
            return getBlockPos().relative(st.getValue(HorizontalDirectionalBlock.FACING));
        }
        return getBlockPos();
    }

    // ---------- Block lifecycle ----------

    /** Drops the inventory and releases every chunk ticket this marker may hold. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drop the whole inventory so a broken marker doesn't eat items.
        if (level != null && !level.isClientSide()) {
            // Server side only, so the items are dropped once.
            Containers.dropContents(level, pos, inventory);
        }
        if (level instanceof ServerLevel sl) {
            // Releases the union of held and currently desired chunks, covering a zone change
            // since the last refresh as well as the held set.
            LongOpenHashSet all = new LongOpenHashSet(heldTicketChunks);
            all.addAll(desiredTicketChunks());
            for (long c : all) {
                PlatformChunkTickets.setChunk(sl, pos, c, false);
            }
            heldTicketChunks.clear();
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ---------- Save / load ----------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("Radii", ZoneRadii.CODEC, radii);
        // Zero offsets, an empty name and a hidden zone are not written. loadAdditional restores
        // the same defaults, so a round trip keeps them.
        if (offsetX != 0) output.putInt("OffsetX", offsetX);
        if (offsetY != 0) output.putInt("OffsetY", offsetY);
        if (offsetZ != 0) output.putInt("OffsetZ", offsetZ);
        if (!assignedWorkerName.isEmpty()) output.putString("AssignedWorkerName", assignedWorkerName);
        if (showZone) output.putBoolean("ShowZone", true);
        // Slots are keyed by index and the layout depends on inputSize, so changing a marker's
        // input count shifts where saved output items land.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty()) output.store("Slot" + i, ItemStack.CODEC, s);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.radii = input.read("Radii", ZoneRadii.CODEC).orElse(ZoneRadii.DEFAULT);
        this.offsetX = input.getInt("OffsetX").orElse(0);
        this.offsetY = input.getInt("OffsetY").orElse(0);
        this.offsetZ = input.getInt("OffsetZ").orElse(0);
        this.assignedWorkerName = input.getStringOr("AssignedWorkerName", "");
        this.showZone = input.getBooleanOr("ShowZone", false);
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            // Every slot is set and a missing key becomes EMPTY, so loading also clears slots that
            // were empty when saved.
            inventory.setItem(i, input.read("Slot" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }

    // ---------- Client sync ----------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the saved fields, inventory included.
        return saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    protected void syncToClient() {
        if (level instanceof ServerLevel) {
            // Flag 3 notifies neighbours and sends the change to clients. Old and new state are
            // the same because only block-entity data changed.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    // ---------- Single-slot ProfessionHost plumbing ----------
    //
    // Markers are single-slot: whichever worker is assigned works us; no per-worker slot list.

    @Override public Profession profession() { return Profession.LUMBERJACK; }
    @Override public int maxWorkers() { return 1; }
    /**
     * The worker is tracked by name and workstation instead, so this list is always empty.
     */
    @Override public List<UUID> assignedWorkers() { return List.of(); }
    /**
     * Always accepts and replaces any previous name; maxWorkers 1 is not checked here.
     */
    @Override public boolean tryAssign(SylenixWorker worker) {
        worker.setWorkstation(getBlockPos());
        setAssignedWorkerName(worker.getName().getString());
        return true;
    }
    @Override public void unassign(UUID workerId) { /* single-slot: nothing owner-specific */ }

    @Override
    public void tickProfession(ServerLevel level, SylenixWorker worker) {
        // Keep nearby chunks force-loaded so the zone keeps ticking while the worker works.
        if (level.getGameTime() % TICKET_REFRESH_PERIOD_TICKS == 0
                || (heldTicketChunks.isEmpty() && chunkTicketsActive())) {
            updateChunkTickets();
        }
        tickCycle(level, worker);
    }

    @Override
    public boolean chunkTicketsActive() {
        // Tickets follow the stored name, not a live worker. They stay while the name is
        // non-empty.
        return !assignedWorkerName.isEmpty();
    }

    /** Chunks to keep loaded: those spanned by the zone box plus 2 blocks of margin, relative to
     *  this marker's position. */
    @Override
    public LongSet desiredTicketChunks() {
        return PlatformChunkTickets.chunkSpan(zoneAabb().inflate(2), getBlockPos());
    }

    /** Sync the held ticket set to {@link #desiredTicketChunks}, only touching deltas. */
    protected final void updateChunkTickets() {
        if (!(level instanceof ServerLevel sl)) return;
        LongSet desired = chunkTicketsActive() ? desiredTicketChunks() : LongSets.EMPTY_SET;
        // Held chunks outside the desired set are released first, then new ones are granted. add
        // returns true only for chunks not yet held, so each grant is issued once.
        LongIterator it = heldTicketChunks.iterator();
        while (it.hasNext()) {
            long c = it.nextLong();
            if (!desired.contains(c)) {
                PlatformChunkTickets.setChunk(sl, getBlockPos(), c, false);
                it.remove();
            }
        }
        for (long c : desired) {
            if (heldTicketChunks.add(c)) {
                PlatformChunkTickets.setChunk(sl, getBlockPos(), c, true);
            }
        }
    }

    @Override
    public BlockPos standPos() {
        // Unlike returnStandPos, this reads FACING without checking, so the block state must have
        // that property.
        return getBlockPos().relative(getBlockState().getValue(HorizontalDirectionalBlock.FACING));
    }

    @Override
    public ShiftConfig shift() {
        return ShiftConfig.DEFAULT;
    }

    // ---------- MenuProvider ----------

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    @Nullable
    public abstract AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player);
}
