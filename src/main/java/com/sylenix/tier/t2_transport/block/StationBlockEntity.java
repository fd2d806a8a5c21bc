package com.sylenix.tier.t2_transport.block;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.quest.event.hooks.CargoUnloadedHooks;
import com.sylenix.quest.event.hooks.LocomotiveWaterHooks;
import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.data.CargoLoadingAction;
import com.sylenix.tier.t2_transport.data.CargoModuleType;
import com.sylenix.tier.t2_transport.data.StationStatus;
import com.sylenix.tier.t2_transport.entity.CargoCarEntity;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.sylenix.tier.t2_transport.menu.StationMenu;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Train station block entity: item buffer, fluid tank, station name and
 * yardmaster rules, plus docking of stationary locomotives and the cargo
 * cars following them.
 */
public class StationBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot count of the buffer; the container view and item saving are both sized from this list.
     */
    public static final int BUFFER_SIZE = 60;
    public static final int FLUID_TANK_CAPACITY_MB = 4000;
    /**
     * Counted in Java chars, so a 40-char name keeps only its first 32.
     */
    public static final int MAX_NAME_LENGTH = 32;

    // ContainerData indices -- shared so screen reads match the
    // server-side dataAccess values.
    public static final int IDX_FLUID_MB = 0;
    /**
     * Read on the screen side as 1 when a locomotive is docked and 0 when none is.
     */
    public static final int IDX_LOCO_DOCKED = 1;
    /**
     * Carries StationStatus.ordinal(), so reordering that enum changes what clients show for a
     * given status.
     */
    public static final int IDX_STATUS = 2;
    /**
     * Must match the number of indices above; getCount reports it as the number of synced values.
     */
    public static final int CONTAINER_DATA_SIZE = 3;

    private static final String DEFAULT_NAME = "Unnamed Station";

    // Codecs for registry-aware data.
    private static final Codec<Map<CargoModuleType, CargoLoadingAction>> RULES_CODEC =
            Codec.unboundedMap(CargoModuleType.CODEC, CargoLoadingAction.CODEC);

    private static final Codec<List<UUID>> UUID_LIST_CODEC = UUIDUtil.CODEC.listOf();

    /**
     * Station display name. Null or empty input = "Unnamed Station".
     * Capped at {@link #MAX_NAME_LENGTH} chars.
     */
    private String stationName = DEFAULT_NAME;

    /** Item buffer -- staged cargo waiting to be loaded onto the next carriage,
     *  or unstaged cargo unloaded from a returning carriage. */
    private final NonNullList<ItemStack> buffer = NonNullList.withSize(BUFFER_SIZE, ItemStack.EMPTY);

    /** Container view of {@link #buffer} -- shared instance so menu slots
     *  see consistent state. */
    private final Container bufferContainer = new ListBackedContainer(buffer, this);

    /** Fluid tank. Capacity = {@link #FLUID_TANK_CAPACITY_MB}. */
    private FluidStack fluidTank = FluidStack.EMPTY;

    /**
     * Yardmaster rules: module type -> action, set per station.
     */
    private final Map<CargoModuleType, CargoLoadingAction> rules = defaultRules();

    /** UUID of the currently-docked locomotive. {@code null} = no locomotive
     *  docked, station is in {@link StationStatus#NO_LOCO} mode. */
    @Nullable private UUID dockedLocomotiveUuid = null;

    /** UUIDs of cargo carriages currently docked behind the locomotive,
     *  in chain order, up to the locomotive frame's cargo car limit. */
    private final List<UUID> dockedCargoCarUuids = new ArrayList<>();

    /** Cached server-computed status, synced to client via ContainerData. */
    private StationStatus cachedStatus = StationStatus.NO_LOCO;

    /** Brief "flash" override so a transfer completing this tick shows
     *  the new ACTION status instead of computeStatus's IDLE fallback.
     *  Counts down each tick; computeStatus reads the override first. */
    private static final int STATUS_FLASH_TICKS = 20;  // 1 second at 20 TPS
    /**
     * Set to STATUS_FLASH_TICKS by flashStatus and lowered by one on each server tick.
     */
    private int statusFlashRemaining = 0;
    private StationStatus statusFlashType = StationStatus.IDLE;

    public StationBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Transport.STATION_BE.get(), pos, state);
    }

    // --- Public API ---

    public String stationName() { return stationName; }

    /**
     * Null or empty falls back to the default name; longer input is cut, so a 40-char name keeps
     * its first 32 chars.
     */
    public void setStationName(String name) {
        if (name == null || name.isEmpty()) {
            this.stationName = DEFAULT_NAME;
        } else {
            this.stationName = name.length() > MAX_NAME_LENGTH
                    ? name.substring(0, MAX_NAME_LENGTH)
                    : name;
        }
        setChanged();
        syncToClient();
    }

    /**
     * Live list: writing to it directly does not call setChanged.
     */
    public NonNullList<ItemStack> buffer() { return buffer; }

    public Container bufferContainer() { return bufferContainer; }

    public FluidStack fluidTank() { return fluidTank; }

    public void setFluidTank(FluidStack fs) {
        this.fluidTank = fs == null ? FluidStack.EMPTY : fs;
        setChanged();
    }

    /**
     * Live EnumMap: putting into it directly skips the setChanged that setRule does.
     */
    public Map<CargoModuleType, CargoLoadingAction> rules() { return rules; }

    public void setRule(CargoModuleType type, CargoLoadingAction action) {
        rules.put(type, action);
        setChanged();
    }

    public StationStatus cachedStatus() { return cachedStatus; }

    @Nullable public UUID dockedLocomotiveUuid() { return dockedLocomotiveUuid; }

    public void setDockedLocomotive(@Nullable UUID uuid) {
        this.dockedLocomotiveUuid = uuid;
        setChanged();
        syncToClient();
    }

    public List<UUID> dockedCargoCarUuids() { return dockedCargoCarUuids; }

    /** Default rules: every {@link CargoModuleType} gets a sensible
     *  initial action. Overridden per station via {@link #setRule}. */
    public static Map<CargoModuleType, CargoLoadingAction> defaultRules() {
        // Every CargoModuleType gets a mapping, so rule lookups find an entry until a station
        // overrides it.
        Map<CargoModuleType, CargoLoadingAction> m = new EnumMap<>(CargoModuleType.class);
        m.put(CargoModuleType.INVENTORY, CargoLoadingAction.DUMP_ALL);
        m.put(CargoModuleType.TANK, CargoLoadingAction.EMPTY_INTO_TANK);
        m.put(CargoModuleType.HOPPER, CargoLoadingAction.DUMP_ALL);
        m.put(CargoModuleType.FLAT_BLOCK, CargoLoadingAction.DUMP_BLOCK);
        m.put(CargoModuleType.PASSENGER, CargoLoadingAction.DISEMBARK_ONLY);
        return m;
    }

    // --- NBT serialization (registries-aware) ---

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key gives the default name; a stored name is not cut to MAX_NAME_LENGTH here.
        this.stationName = in.getStringOr("Name", DEFAULT_NAME);

        // Buffer items
        this.buffer.clear();
        ContainerHelper.loadAllItems(in, buffer);

        // Fluid tank
        this.fluidTank = in.read("FluidTank", FluidStack.OPTIONAL_CODEC)
                .orElse(FluidStack.EMPTY);

        // Rules
        this.rules.clear();
        // rules is final, so it is refilled in place. It is cleared first so in-memory overrides
        // don't survive a reload, and defaults go in before saved entries so any type missing from
        // the save keeps its default.
        this.rules.putAll(defaultRules());  // start from defaults
        in.read("Rules", RULES_CODEC).ifPresent(rules::putAll);

        // Docked state
        this.dockedLocomotiveUuid = in.read("DockedLoco", UUIDUtil.CODEC).orElse(null);
        // Cleared before reading so a reload replaces the list instead of appending to it. A
        // missing key, written when the list was empty, leaves it empty.
        this.dockedCargoCarUuids.clear();
        in.read("DockedCars", UUID_LIST_CODEC).ifPresent(dockedCargoCarUuids::addAll);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putString("Name", stationName);
        // With false, nothing is written when every slot is empty.
        ContainerHelper.saveAllItems(out, buffer, false);
        out.store("FluidTank", FluidStack.OPTIONAL_CODEC, fluidTank);
        out.store("Rules", RULES_CODEC, rules);
        // Absent docking keys read back as no locomotive and no cars, matching the in-memory nulls
        // and empty list.
        if (dockedLocomotiveUuid != null) {
            out.store("DockedLoco", UUIDUtil.CODEC, dockedLocomotiveUuid);
        }
        if (!dockedCargoCarUuids.isEmpty()) {
            out.store("DockedCars", UUID_LIST_CODEC, dockedCargoCarUuids);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds the full custom state (name, buffer, tank, rules, docking), so each
        // sendBlockUpdated brings the client copy in line.
        return saveCustomOnly(registries);
    }

    /** Push state change to clients (server-side only). */
    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // Flag 2 notifies clients only. Old and new state are the same block state because
            // only block-entity data changed.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
        }
    }

    // --- MenuProvider ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.station");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu gets the shared dataAccess, so the IDX_* values above are what it syncs.
        return new StationMenu(containerId, playerInv, this, dataAccess);
    }

    // --- Container wrapper backed by the shared NonNullList (ensures Menu
    // slot reads/writes hit the same backing store as direct buffer()
    // access). ---

    /** Container subclass that mirrors changes to a backing
     *  {@link NonNullList} so any code holding a reference to the list
     *  (tick functions, NBT serialization) sees the same state. */
    private static final class ListBackedContainer extends SimpleContainer {
        private final NonNullList<ItemStack> backing;
        private final BlockEntity owner;

        /**
         * The list must already be full size. buffer is declared before bufferContainer, so at
         * construction it holds BUFFER_SIZE empty stacks.
         */
        ListBackedContainer(NonNullList<ItemStack> backing, BlockEntity owner) {
            super(backing.size());
            this.backing = backing;
            this.owner = owner;
            // Hydrate from list.
            for (int i = 0; i < backing.size(); i++) {
                super.setItem(i, backing.get(i));
            }
        }

        @Override
        public ItemStack getItem(int slot) {
            // Reads come from the backing list, so writes made through buffer() are visible to
            // menu slots.
            return slot < backing.size() ? backing.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            if (slot < backing.size()) backing.set(slot, stack);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // The rules write the backing list directly, so the superclass storage is refreshed
            // from it before the removal reads it.
            if (slot < backing.size()) super.setItem(slot, backing.get(slot));
            ItemStack result = super.removeItem(slot, amount);
            // A partial removal leaves a shrunk stack in the superclass storage; copying it back
            // keeps the backing list the same.
            if (slot < backing.size()) backing.set(slot, super.getItem(slot));
            return result;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack result = super.removeItemNoUpdate(slot);
            if (slot < backing.size()) {
                result = backing.get(slot);
                backing.set(slot, ItemStack.EMPTY);
            }
            return result;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarded so item edits in the menu mark the block entity dirty and get saved.
            owner.setChanged();
        }
    }

    // --- ContainerData view for menu sync ---

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            // Indices outside the defined range read as 0.
            return switch (i) {
                case IDX_FLUID_MB -> fluidTank.getAmount();
                case IDX_LOCO_DOCKED -> (dockedLocomotiveUuid != null) ? 1 : 0;
                case IDX_STATUS -> cachedStatus.ordinal();
                default -> 0;
            };
        }
        // Writes are ignored; values only come from server-side state.
        @Override public void set(int i, int v) { /* read-only */ }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // --- Tick: docking + yardmaster rules ---

    /** Scan radius (blocks) for docking-eligible locomotives near the station. */
    private static final double DOCK_SCAN_RADIUS = 3.0;
    /** Scan radius for cargo carriages around a docked locomotive. */
    private static final double FOLLOWER_SCAN_RADIUS = 2.0;

    /** Per-tick water-refill amount when a station's fluid tank contains
     *  water and a docked locomotive's water tank is not full. */
    private static final int LOCO_REFILL_MB_PER_TICK = 100;


    /**
     * Server only. Each tick runs in this order: flash decay, then dock or undock, then status.
     * Because the decay runs before flashStatus, a flash set during docking stays visible for the
     * full 20 ticks.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, StationBlockEntity be) {
        if (level.isClientSide()) return;

        // Decay any active transfer-flash override so the status pill
        // returns to IDLE after STATUS_FLASH_TICKS once a transfer ends.
        if (be.statusFlashRemaining > 0) {
            be.statusFlashRemaining--;
            if (be.statusFlashRemaining == 0) {
                be.statusFlashType = StationStatus.IDLE;
            }
        }

        // --- Docking: scan for stationary locos in radius ---
        // "Stationary" = near-zero wheel rotation. If a loco is flying through
        // (not docking), it shouldn't trigger yardmaster transfer.
        AABB scanArea = new AABB(pos).inflate(DOCK_SCAN_RADIUS);
        // Only locomotives with |wheelRpm| below 0.01 count. A docked locomotive that starts moving
        // inside the radius drops out of this list, and the station then treats it as departed.
        List<SteamLocomotiveEntity> locos = level.getEntitiesOfClass(
                SteamLocomotiveEntity.class, scanArea, l -> Math.abs(l.wheelRpm()) < 0.01f);

        if (!locos.isEmpty()) {
            // When several stationary locomotives are in range, the first one in the result list
            // is used.
            SteamLocomotiveEntity loco = locos.get(0);
            // The chain walk and the rules run only on the change from undocked to docked. Later
            // ticks only refill water, so a car that couples after docking is not seen until the
            // locomotive leaves and docks again.
            if (be.dockedLocomotiveUuid == null) {
                // Newly docked: cache loco UUID + walk the cargo chain off it.
                be.dockedLocomotiveUuid = loco.getUUID();
                be.dockedCargoCarUuids.clear();
                Entity follower = loco;
                int max = loco.frameSize().maxCargoCars();
                // Each step looks for a car whose lead UUID is the previous entity, within 2
                // blocks of it. The walk stops at the first gap or after max cars; with max 3 and
                // five linked cars, only the first three are recorded.
                for (int i = 0; i < max; i++) {
                    CargoCarEntity car = findFollower(level, follower);
                    if (car == null) break;
                    be.dockedCargoCarUuids.add(car.getUUID());
                    follower = car;
                }
                // Run the yardmaster rules now that we have docked gear.
                TransferOutcome outcome = be.applyYardmasterRules(level);
                // The flash is set after the rules run, so the computeStatus call later in this
                // tick already shows it.
                be.flashStatus(outcome);
                be.setChanged();
                be.syncToClient();
            }
            // Refill the docked locomotive's water tank from this station's
            // fluid tank every tick while docked.
            be.refillLocomotiveWater(loco);
        } else if (be.dockedLocomotiveUuid != null) {
            // Locomotive left the station. Clear state.
            be.dockedLocomotiveUuid = null;
            // Cleared together with the locomotive UUID so a car list never outlives its
            // locomotive.
            be.dockedCargoCarUuids.clear();
            be.setChanged();
            be.syncToClient();
        }

        // Recompute cached status every tick.
        StationStatus next = be.computeStatus();
        // setChanged is called only when the status actually changes.
        if (next != be.cachedStatus) {
            be.cachedStatus = next;
            be.setChanged();
            // Status reaches the client through ContainerData; no
            // explicit syncToClient() here.
        }
    }

    /**
     * Drain water from this station's tank into the docked locomotive's
     * water tank.
     *
     * <ul>
     *   <li>Source = this station's {@link #fluidTank}. If empty or
     *       non-water, no refill happens and the loco's tank stays where
     *       it is.</li>
     *   <li>Sink = the docked locomotive's water tank. Only fills up to
     *       its frame's water tank capacity.</li>
     *   <li>Rate is a flat per-tick constant.</li>
     * </ul>
     */
    private void refillLocomotiveWater(SteamLocomotiveEntity loco) {
        // Bail if station has no usable water to give.
        if (fluidTank.isEmpty() || !fluidTank.is(Fluids.WATER)) {
            // An empty or non-water station tank never refills, whatever the locomotive holds.
            return;
        }
        // Bail if loco is already full.
        int locoCap = loco.frameSize().waterTankMb();
        int locoRoom = locoCap - loco.waterMb();
        // A locomotive at or above its frame capacity gets nothing.
        if (locoRoom <= 0) return;

        // Transfer cap = the lesser of:
        //   - per-tick flat rate (LOCO_REFILL_MB_PER_TICK)
        //   - what the station has
        //   - what the loco has room for
        int xfer = Math.min(LOCO_REFILL_MB_PER_TICK,
                Math.min(fluidTank.getAmount(), locoRoom));
        // For example, station 250 and room 500 moves 100; station 30 and room 500 moves 30.
        if (xfer <= 0) return;

        // The water is set before the watermark check, so the check sees the level after this
        // refill.
        loco.setWaterMb(loco.waterMb() + xfer);

        // Drain the station tank accordingly.
        int remaining = fluidTank.getAmount() - xfer;
        // Draining to zero stores FluidStack.EMPTY, not a zero-amount water stack.
        fluidTank = (remaining <= 0) ? FluidStack.EMPTY : fluidTank.copyWithAmount(remaining);

        // Fire LocomotiveWaterHooks when this refill crosses the loco's
        // high watermark (server level only).
        if (loco.refillCrossesHighWatermark(loco.waterMb())
                && getLevel() instanceof ServerLevel sLevel) {
            LocomotiveWaterHooks.onRefilledAtStation(
                    sLevel, loco, getBlockPos());
        }

        setChanged();
        // No explicit syncToClient — refillLocomotiveWater runs every tick
        // while a loco is docked, which would spam packets. The fluid tank
        // amount reaches the client via dataAccess.
    }

    /**
     * Flash the cached status override after a transfer completes. Maps
     * a transfer outcome enum to the appropriate visible StationStatus
     * enum value so the status pill (LOADING / UNLOADING / BLOCKED)
     * reflects the action that just happened — not the static IDLE that
     * computeStatus would otherwise show.
     */
    private void flashStatus(TransferOutcome outcome) {
        // NONE leaves any flash already running untouched.
        switch (outcome) {
            case LOADED -> {
                statusFlashType = StationStatus.LOADING;
                statusFlashRemaining = STATUS_FLASH_TICKS;
            }
            case UNLOADED -> {
                statusFlashType = StationStatus.UNLOADING;
                statusFlashRemaining = STATUS_FLASH_TICKS;
            }
            case BLOCKED -> {
                statusFlashType = StationStatus.BLOCKED;
                statusFlashRemaining = STATUS_FLASH_TICKS;
            }
            default -> { /* NONE — leave flash idle */ }
        }
    }

    private StationStatus computeStatus() {
        // With no locomotive, NO_LOCO wins even over a running flash.
        if (dockedLocomotiveUuid == null) return StationStatus.NO_LOCO;
        // Active transfer flash takes priority over the IDLE fallback so
        // the player sees the action that just ran.
        if (statusFlashRemaining > 0) return statusFlashType;
        // Docked, but no flash active.
        return StationStatus.IDLE;
    }

    // --- Docking helpers ---

    /** Resolve the docked locomotive UUID to a live entity reference, or
     *  null if no loco is currently docked or it can't be found. */
    @Nullable
    public SteamLocomotiveEntity dockedLocomotive(Level level) {
        if (dockedLocomotiveUuid == null) return null;
        // Fast path: server-side entity lookup by UUID. Client side falls
        // back to a radius scan.
        if (level instanceof ServerLevel sl) {
            // On the server the UUID is looked up anywhere in the level. On the client only
            // entities within DOCK_SCAN_RADIUS are searched, so a locomotive farther away gives
            // null.
            Entity e = sl.getEntity(dockedLocomotiveUuid);
            return (e instanceof SteamLocomotiveEntity l) ? l : null;
        }
        AABB area = new AABB(getBlockPos()).inflate(DOCK_SCAN_RADIUS);
        return level.getEntitiesOfClass(SteamLocomotiveEntity.class, area,
                l -> dockedLocomotiveUuid.equals(l.getUUID())).stream()
                .findFirst().orElse(null);
    }

    @Nullable
    private static CargoCarEntity findFollower(Level level, Entity leader) {
        // Matches on the car's lead UUID; if several match, the first result wins.
        AABB area = leader.getBoundingBox().inflate(FOLLOWER_SCAN_RADIUS);
        return level.getEntitiesOfClass(CargoCarEntity.class, area,
                c -> leader.getUUID().equals(c.leadEntityUuid())).stream()
                .findFirst().orElse(null);
    }

    // --- Yardmaster rule application ---

    private enum TransferOutcome { NONE, LOADED, UNLOADED, BLOCKED }

    /**
     * Apply every docked cargo carriage's {@link CargoLoadingAction} per the
     * station's {@link #rules} map. Cargo-side dispatch routes per
     * module type:
     *
     * <ul>
     *   <li>{@link CargoModuleType#INVENTORY} / {@link CargoModuleType#HOPPER}
     *       — DUMP_ALL transfers every item stack between the carriage's
     *       {@link CargoCarEntity#moduleInventory()} and the station's
     *       {@link #buffer}. FILL_FROM does the reverse.</li>
     *   <li>{@link CargoModuleType#TANK} — EMPTY_INTO_TANK drains the
     *       carriage's {@link CargoCarEntity#moduleTankMb()} into the
     *       station's {@link #fluidTank}. FILL_FROM_TANK does the reverse.</li>
     *   <li>{@link CargoModuleType#FLAT_BLOCK} — DUMP_BLOCK transfers items
     *       into the station buffer using the same item transfer helper.</li>
     *   <li>{@link CargoModuleType#PASSENGER} / NOTHING — no-op.</li>
     * </ul>
     */
    public TransferOutcome applyYardmasterRules(Level level) {
        // On the client nothing is moved and NONE is returned.
        if (!(level instanceof ServerLevel sl)) return TransferOutcome.NONE;

        boolean anyLoaded = false;
        boolean anyUnloaded = false;
        boolean anyBlocked = false;

        for (UUID carUuid : dockedCargoCarUuids) {
            // Cars that can't be resolved, or are no longer cargo cars, are skipped but stay in
            // dockedCargoCarUuids.
            if (!(sl.getEntity(carUuid) instanceof CargoCarEntity car)) continue;
            if (car.cargoModule().isEmpty()) continue;
            CargoModuleType type = car.cargoModule()
                    .get(PlatformDataComponents.CARGO_MODULE_TYPE.get());
            if (type == null) continue;
            // A module type with no rule behaves as NOTHING.
            CargoLoadingAction action = rules.getOrDefault(type, CargoLoadingAction.NOTHING);
            if (action == CargoLoadingAction.NOTHING) continue;

            // Each car is handled on its own, so one blocked car does not stop the others.
            TransferOutcome out = applyAction(car, type, action);
            if (out == TransferOutcome.LOADED) anyLoaded = true;
            else if (out == TransferOutcome.UNLOADED) anyUnloaded = true;
            else if (out == TransferOutcome.BLOCKED) anyBlocked = true;
        }

        // Source-station stamp + CargoUnloadedHooks handoff. A load stamps
        // this station on the locomotive; an unload fires the hook with
        // the stamped source station.
        SteamLocomotiveEntity loco = dockedLocomotive(level);
        if (loco != null) {
            // A load takes priority. If one docking both loads and unloads, only the stamp is set
            // and the unload hook does not fire.
            if (anyLoaded) {
                loco.setSourceStationPos(getBlockPos());
            } else if (anyUnloaded) {
                BlockPos sourcePos = loco.sourceStationPos();
                CargoUnloadedHooks.onCargoUnloaded(
                        sl, getBlockPos(), sourcePos);
                // Clear the stamp once the hook fires.
                loco.setSourceStationPos(null);
            }
        }

        // Precedence is LOADED, then UNLOADED, then BLOCKED, then NONE.
        if (anyLoaded) return TransferOutcome.LOADED;
        if (anyUnloaded) return TransferOutcome.UNLOADED;
        if (anyBlocked) return TransferOutcome.BLOCKED;
        return TransferOutcome.NONE;
    }

    /**
     * Apply one carriage's action. Returns the resulting outcome class —
     * NONE if the action doesn't apply to the module, LOADED/UNLOADED if
     * anything moved, BLOCKED if the action ran but nothing moved.
     */
    private TransferOutcome applyAction(CargoCarEntity car, CargoModuleType type, CargoLoadingAction action) {
        // Car to buffer counts as UNLOADED and buffer to car as LOADED. An action that doesn't fit
        // the module type gives NONE.
        TransferOutcome outcome = switch (type) {
            case INVENTORY, HOPPER -> {
                if (action == CargoLoadingAction.DUMP_ALL) {
                    int moved = transferAllItemsCounted(car.moduleInventory(), buffer);
                    yield moved > 0 ? TransferOutcome.UNLOADED : TransferOutcome.BLOCKED;
                } else if (action == CargoLoadingAction.FILL_FROM) {
                    int moved = transferAllItemsCounted(buffer, car.moduleInventory());
                    yield moved > 0 ? TransferOutcome.LOADED : TransferOutcome.BLOCKED;
                }
                yield TransferOutcome.NONE;
            }
            case TANK -> {
                yield applyTankActionTyped(car, action);
            }
            case FLAT_BLOCK -> {
                if (action == CargoLoadingAction.DUMP_BLOCK) {
                    int moved = transferAllItemsCounted(car.moduleInventory(), buffer);
                    yield moved > 0 ? TransferOutcome.UNLOADED : TransferOutcome.BLOCKED;
                }
                yield TransferOutcome.NONE;
            }
            // Passenger cars are not handled by the rule pipeline.
            case PASSENGER -> TransferOutcome.NONE;
        };
        // Any actual move marks the block entity changed once here.
        if (outcome != TransferOutcome.NONE) setChanged();
        return outcome;
    }

    /**
     * Tank action handler. Returns LOADED/UNLOADED/BLOCKED based on
     * whether fluid actually moved.
     */
    private TransferOutcome applyTankActionTyped(CargoCarEntity car, CargoLoadingAction action) {
        // Car tank capacity comes from the TANK baseline scaled by the frame; for example, a
        // baseline of 1000 with multiplier 1.5 rounds to 1500.
        int carCapMb = Math.round(CargoModuleType.TANK.baselineCapacity()
                * car.frameSize().capacityMultiplier());
        if (action == CargoLoadingAction.EMPTY_INTO_TANK && car.moduleTankMb() > 0) {
            // Drain carriage tank into station tank; an empty station tank takes the water.
            if (!fluidTank.isEmpty() && !fluidTank.is(Fluids.WATER)) {
                // Mismatched fluid (station tank holds something else).
                return TransferOutcome.BLOCKED;
            }
            // Capped by the station's free space: station 3900 and car 500 moves 100, and the car
            // keeps 400.
            int xfer = Math.min(car.moduleTankMb(), FLUID_TANK_CAPACITY_MB - fluidTank.getAmount());
            if (xfer > 0) {
                fluidTank = new FluidStack(Fluids.WATER, fluidTank.getAmount() + xfer);
                car.setModuleTankMb(car.moduleTankMb() - xfer);
                return TransferOutcome.UNLOADED;
            }
            return TransferOutcome.BLOCKED;
        } else if (action == CargoLoadingAction.FILL_FROM_TANK
                && !fluidTank.isEmpty()
                && fluidTank.is(Fluids.WATER)) {
            // Capped by the car's free space: car cap 1500 holding 1200 with station 1000 moves
            // 300.
            int xfer = Math.min(fluidTank.getAmount(), carCapMb - car.moduleTankMb());
            if (xfer > 0) {
                car.setModuleTankMb(car.moduleTankMb() + xfer);
                int remaining = fluidTank.getAmount() - xfer;
                fluidTank = (remaining <= 0) ? FluidStack.EMPTY : fluidTank.copyWithAmount(remaining);
                return TransferOutcome.LOADED;
            }
            return TransferOutcome.BLOCKED;
        }
        return TransferOutcome.NONE;
    }

    /**
     * Per-slot transfer helper with move-count tracking.
     * Tries to merge into existing matching stacks first, then fills
     * empty slots. Any remaining amount stays in {@code src}.
     *
     * <p>Returns the number of source slots that had at least one item
     * moved out. Caller converts >0 to LOADED/UNLOADED, ==0 to BLOCKED.
     */
    private static int transferAllItemsCounted(NonNullList<ItemStack> src,
                                               NonNullList<ItemStack> dst) {
        // Counts source slots, not items.
        int slotsAffected = 0;
        for (int i = 0; i < src.size(); i++) {
            ItemStack stack = src.get(i);
            if (stack.isEmpty()) continue;
            int startCount = stack.getCount();
            // First-fit merge into existing matching stacks.
            for (int j = 0; j < dst.size() && !stack.isEmpty(); j++) {
                ItemStack existing = dst.get(j);
                if (existing.isEmpty()) continue;
                // Only stacks with the same item and components merge, and only up to the existing
                // stack's max size.
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    int can = Math.min(stack.getCount(),
                            existing.getMaxStackSize() - existing.getCount());
                    if (can > 0) {
                        existing.grow(can);
                        stack.shrink(can);
                    }
                }
            }
            // Fill empty slots with whatever's left.
            for (int j = 0; j < dst.size() && !stack.isEmpty(); j++) {
                ItemStack existing = dst.get(j);
                if (existing.isEmpty()) {
                    // The whole remainder goes into one empty slot, so the stack is empty after
                    // the first empty slot is used.
                    dst.set(j, stack.split(stack.getCount()));
                }
            }
            // Write back the (possibly emptied) source slot.
            src.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
            // A 64-item slot with 10 moved counts as 1, the same as a fully moved slot.
            if (stack.getCount() < startCount) slotsAffected++;
        }
        return slotsAffected;
    }
}
