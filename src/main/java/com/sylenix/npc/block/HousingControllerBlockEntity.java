package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.menu.HousingControllerMenu;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * BE for the housing controller. Caches the latest
 * {@link HousingUnitValidator.Result}, exposes it via a 7-int
 * {@link ContainerData} for the menu, and tracks the assigned worker UUID.
 */
public class HousingControllerBlockEntity extends BlockEntity implements MenuProvider {

    private static final String NBT_WORKER = "AssignedWorker";
    // Every 100 ticks (≈5 s) the BE re-runs the flood-fill against the level;
    // the cached result is used in between.
    private static final int VALIDATION_INTERVAL_TICKS = 100;

    // -- ContainerData indices ----------------------------------------------

    /** 0 = invalid, 1 = valid. */
    public static final int IDX_VALID = 0;
    public static final int IDX_INNER_SIZE = 1;
    public static final int IDX_MORALE = 2;
    public static final int IDX_HAS_WORKER = 3;
    public static final int IDX_BEDS = 4;
    public static final int IDX_DOORS = 5;
    /** {@link HousingUnitValidator.Reason#ordinal()}. */
    public static final int IDX_REASON = 6;
    /**
     * This must equal the number of IDX_ constants above (0..6). It also sets getCount(), which
     * the menu uses to size its synced slots.
     */
    public static final int DATA_SIZE = 7;

    @Nullable
    private UUID assignedWorker;
    @Nullable
    private HousingUnitValidator.Result cachedValidation;
    /**
     * This is not persisted, so it is 0 after every load. The first tick at game time 100 or later
     * revalidates; before that, cachedValidation stays null.
     */
    private long lastValidationTick = 0L;

    /** Menu-synced validation snapshot — see {@link #IDX_VALID} etc. */
    private final int[] dataStore = new int[DATA_SIZE];

    /** ContainerData wrapping {@link #dataStore}. */
    public final ContainerData data = new ContainerData() {
        @Override public int get(int idx) {
            // An out-of-range index reads as 0 and an out-of-range write is ignored, rather than
            // throwing.
            return (idx < 0 || idx >= DATA_SIZE) ? 0 : dataStore[idx];
        }
        @Override public void set(int idx, int v) {
            if (idx >= 0 && idx < DATA_SIZE) dataStore[idx] = v;
        }
        @Override public int getCount() { return DATA_SIZE; }
    };

    public HousingControllerBlockEntity(BlockPos pos, BlockState state) {
        // The cast is needed because the facade holder exposes a looser generic type than the
        // super constructor takes.
        super((BlockEntityType<?>) NpcFacade.HOUSING_BE.get(), pos, state);
    }

    // -- ticking ------------------------------------------------------------

    /** Server-tick entry point; revalidates once per interval. */
    public void serverTick() {
        if (this.level == null) return;
        long now = this.level.getGameTime();
        // Example: last run at 200, now 250 gives 50 < 100, so skip; at 300 it runs again.
        if (now - lastValidationTick < VALIDATION_INTERVAL_TICKS) return;
        lastValidationTick = now;
        revalidate();
    }

    /**
     * Re-run the flood-fill and publish a fresh {@link HousingUnitValidator.Result}
     * without waiting for the tick interval.
     */
    public void revalidate() {
        if (this.level == null) return;
        HousingUnitValidator.Result before = cachedValidation;
        cachedValidation = HousingUnitValidator.validate(this.level, this.worldPosition);
        // This is true for the first result after construction or load, and whenever valid flips;
        // size or bed changes alone do not count.
        boolean transitioned = before == null || before.valid() != cachedValidation.valid();
        // A worker is cleared only when the unit turns invalid (or is invalid on the first
        // result). A worker assigned while the unit is already invalid stays until the next flip.
        if (transitioned && !cachedValidation.valid()) {
            // A housing unit that becomes invalid drops its worker assignment.
            assignedWorker = null;
        }
        // Publish after the clear, so IDX_HAS_WORKER matches the cleared assignment.
        publishData();
        // before == null already makes transitioned true, so this fires only on the first result
        // and on valid flips. Flag 3 notifies both neighbours and clients.
        if (transitioned || before == null) {
            // Notify clients of the block change.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
        setChanged();
    }

    private void publishData() {
        HousingUnitValidator.Result r = cachedValidation;
        dataStore[IDX_VALID] = r != null && r.valid() ? 1 : 0;
        dataStore[IDX_INNER_SIZE] = r != null ? r.innerVolume() : 0;
        dataStore[IDX_MORALE] = r != null ? r.moraleBonus() : 0;
        dataStore[IDX_HAS_WORKER] = assignedWorker == null ? 0 : 1;
        dataStore[IDX_BEDS] = r != null ? r.beds() : 0;
        dataStore[IDX_DOORS] = r != null ? r.doors() : 0;
        // The menu gets only the ordinal, so reordering Reason changes which message is shown.
        // UNKNOWN stands in until a first result exists.
        dataStore[IDX_REASON] = r != null ? r.reason().ordinal()
                : HousingUnitValidator.Reason.UNKNOWN.ordinal();
    }

    // -- accessors ----------------------------------------------------------

    @Nullable
    public HousingUnitValidator.Result validation() { return cachedValidation; }

    /** Currently assigned worker UUID, or null if vacant. */
    @Nullable
    public UUID assignedWorker() { return assignedWorker; }

    /**
     * Swap the worker assigned to this unit. Pass {@code null} to vacate.
     * Only the UUID is stored here.
     */
    public void assignWorker(@Nullable UUID uuid) {
        this.assignedWorker = uuid;
        // Only the worker slot is updated, so the synced flag stays in step without re-reading the
        // validation.
        dataStore[IDX_HAS_WORKER] = uuid == null ? 0 : 1;
        setChanged();
    }

    // -- MenuProvider plumbing ----------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.housing.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
        return new HousingControllerMenu(id, inv, this);
    }

    // -- Persistence --------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // A vacant unit writes no key, and load reads the missing key back as null.
        if (assignedWorker != null) {
            output.store(NBT_WORKER, UUIDUtil.CODEC, assignedWorker);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        assignedWorker = input.read(NBT_WORKER, UUIDUtil.CODEC).orElse(null);
        // Cached validation will be repopulated on the next tick gate.
        cachedValidation = null;
        // With no result yet, the validation slots read 0 and the reason reads UNKNOWN, while
        // IDX_HAS_WORKER reflects the loaded worker.
        publishData();
    }
}
