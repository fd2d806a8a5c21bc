/*
 * Holds a foreman station's configuration: job type, shift, assigned worker UUIDs, container
 * positions bound per work role, and two nine-cell item lists used as the crafting grid and the
 * haul filter. tickProfession picks the planner for the current job type and passes it this entity
 * and the lockedTarget map. Planners read bindings and cells through copying accessors and report
 * progress through setStatus. Mutators that change state mark the entity dirty and push a block
 * update, and the client receives the full custom save data. lockedTarget and status are not
 * written to save data.
 */
package com.sylenix.npc.profession.station;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.menu.ForemanStationMenu;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.ProfessionHost;
import com.sylenix.npc.profession.ShiftConfig;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class ForemanStationBlockEntity extends BlockEntity implements MenuProvider, ProfessionHost {

    /**
     * SMELT is the default, and also the fallback when a saved job name cannot be read.
     */
    private StationJobType jobType = StationJobType.SMELT;
    private ShiftConfig shift = ShiftConfig.DEFAULT;
    /**
     * tryAssign caps this list at maxWorkers, but loading restores whatever list was saved.
     */
    private final List<UUID> roster = new ArrayList<>();
    /**
     * The constructor puts an empty list under every role, so bind, unbind and save can call
     * get(role) without a null check.
     */
    private final EnumMap<WorkRole, List<BlockPos>> bindings = new EnumMap<>(WorkRole.class);
    /**
     * Always exactly nine cells: they are only ever replaced with set, so indices 0 to 8 stay
     * valid; the same holds for the haul filter.
     */
    private final List<ItemStack> craftGrid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
    private final List<ItemStack> haulFilter = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
    /**
     * Keyed by worker UUID; an entry is removed when its worker is unassigned, and the whole map
     * is cleared on load.
     */
    private transient Map<UUID, BlockPos> lockedTarget = new HashMap<>();
    private transient StationStatus status = StationStatus.IDLE;

    /**
     * Returns a new list, so callers cannot resize or reorder the stored cells.
     */
    public List<ItemStack> craftGrid() { return new ArrayList<>(craftGrid); }
    public List<ItemStack> haulFilter() { return new ArrayList<>(haulFilter); }

    public void setCraftCell(int i, ItemStack stack) {
        // Out-of-range indices are ignored without an error.
        if (i < 0 || i >= 9) return;
        // Stores a one-item copy, which is why CraftPlanner can count ingredients as one per cell.
        craftGrid.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        setChanged();
        syncToClient();
    }

    public void setHaulCell(int i, ItemStack stack) {
        if (i < 0 || i >= 9) return;
        haulFilter.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        setChanged();
        syncToClient();
    }

    public ForemanStationBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.FOREMAN_STATION_BE.get(), pos, state);
        for (WorkRole role : WorkRole.values()) {
            bindings.put(role, new ArrayList<>());
        }
    }

    @Override
    public Profession profession() {
        // Must map the same job types as the planner switch in tickProfession.
        return switch (jobType) {
            case SMELT -> Profession.FURNACE_TENDER;
            case CRAFT -> Profession.CRAFTER;
            case HAUL -> Profession.HAULER;
            case SORT -> Profession.SORTER;
            case OPERATE -> Profession.MACHINE_OPERATOR;
            case MAINTAIN -> Profession.MAINTENANCE;
        };
    }

    @Override
    public int maxWorkers() { return 2; }

    @Override
    public List<UUID> assignedWorkers() { return new ArrayList<>(roster); }

    @Override
    public boolean tryAssign(SylenixWorker worker) {
        // Refuses new workers once the roster holds maxWorkers (2) entries.
        if (roster.size() >= maxWorkers()) return false;
        roster.add(worker.getUUID());
        setChanged();
        syncToClient();
        return true;
    }

    @Override
    public void unassign(UUID workerId) {
        // Only a worker that was actually on the roster triggers cleanup of its locked target and
        // a sync.
        if (roster.remove(workerId)) {
            lockedTarget.remove(workerId);
            setChanged();
            syncToClient();
        }
    }

    @Override
    public void tickProfession(ServerLevel level, SylenixWorker worker) {
        // The planner is chosen anew on each tick, so setJobType takes effect on the next worker
        // tick.
        StationPlanner planner = switch (jobType) {
            case SMELT -> SmeltPlanner.INSTANCE;
            case CRAFT -> CraftPlanner.INSTANCE;
            case HAUL -> HaulPlanner.INSTANCE;
            case SORT -> SortPlanner.INSTANCE;
            case OPERATE -> OperatePlanner.INSTANCE;
            case MAINTAIN -> MaintainPlanner.INSTANCE;
        };
        planner.tick(level, this, worker, lockedTarget);
    }

    public StationStatus status() { return status; }

    public void setStatus(StationStatus s) {
        // Saves and syncs only on a change, so planners can report every tick without sending a
        // block update each time.
        if (s != status) {
            status = s;
            setChanged();
            syncToClient();
        }
    }

    @Override
    public BlockPos standPos() {
        var state = getBlockState();
        // Workers stand one block out from the station's facing side, or on top of it when the
        // block has no facing.
        if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
            var facing = state.getValue(HorizontalDirectionalBlock.FACING);
            return worldPosition.relative(facing);
        }
        return worldPosition.above();
    }

    @Override
    public ShiftConfig shift() { return shift; }

    // --- MenuProvider ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.foreman_station");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new ForemanStationMenu(id, inv, this);
    }

    // --- Config accessors ---

    public StationJobType jobType() { return jobType; }
    public void setJobType(StationJobType jobType) { this.jobType = jobType; setChanged(); syncToClient(); }
    public void bind(WorkRole role, BlockPos pos) {
        List<BlockPos> roleBindings = bindings.get(role);
        // A duplicate binding is not added, but the entity is still marked changed and synced.
        if (!roleBindings.contains(pos)) {
            roleBindings.add(pos);
        }
        setChanged();
        syncToClient();
    }
    public void unbind(WorkRole role, BlockPos pos) {
        // Syncs only when the position was actually bound.
        if (bindings.get(role).remove(pos)) {
            setChanged();
            syncToClient();
        }
    }
    public List<BlockPos> bound(WorkRole role) {
        // getOrDefault covers a role missing from the map, and the copy keeps callers from editing
        // the bindings.
        return new ArrayList<>(bindings.getOrDefault(role, List.of()));
    }
    public void setShift(ShiftConfig shift) { this.shift = shift; setChanged(); syncToClient(); }

    // --- Persistence ---

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The job is stored by enum name, matching the valueOf call in loadAdditional.
        output.store("Job", Codec.STRING, jobType.name());
        output.store("Shift", ShiftConfig.CODEC, shift);
        for (WorkRole role : WorkRole.values()) {
            // One entry per role, named "Bind_" plus the role name.
            output.store("Bind_" + role.name(), BlockPos.CODEC.listOf(), bindings.get(role));
        }
        output.store("Roster", UUIDUtil.CODEC.listOf(), roster);
        output.store("CraftGrid", ItemStack.OPTIONAL_CODEC.listOf(), craftGrid);
        output.store("HaulFilter", ItemStack.OPTIONAL_CODEC.listOf(), haulFilter);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        try {
            // A missing key gives "SMELT"; an unknown name makes valueOf throw, which also falls
            // back to SMELT.
            String jobStr = input.read("Job", Codec.STRING).orElse("SMELT");
            jobType = StationJobType.valueOf(jobStr);
        } catch (Exception e) {
            jobType = StationJobType.SMELT;
        }
        shift = input.read("Shift", ShiftConfig.CODEC).orElse(ShiftConfig.DEFAULT);
        for (WorkRole role : WorkRole.values()) {
            // Copied so bind/unbind can modify the list after loading
            bindings.put(role, new ArrayList<>(input.read("Bind_" + role.name(), BlockPos.CODEC.listOf()).orElse(new ArrayList<>())));
        }
        // Clearing first keeps a repeated load from adding the saved UUIDs twice.
        roster.clear();
        roster.addAll(input.read("Roster", UUIDUtil.CODEC.listOf()).orElse(new ArrayList<>()));
        restoreCells(craftGrid, input.read("CraftGrid", ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of()));
        restoreCells(haulFilter, input.read("HaulFilter", ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of()));
        // Locked targets refer to runtime state, so none survive a reload.
        lockedTarget.clear();
    }

    private static void restoreCells(List<ItemStack> target, List<ItemStack> loaded) {
        // Copies the first nine loaded cells; shorter lists and null entries leave EMPTY cells and
        // extra entries are ignored. For example, a saved list of 4 leaves cells 4 to 8 empty.
        for (int i = 0; i < 9; i++) target.set(i, i < loaded.size() && loaded.get(i) != null ? loaded.get(i) : ItemStack.EMPTY);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives all custom data, including roster, bindings and both grids.
        return saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void syncToClient() {
        // Sends nothing on the client or before the entity has a level.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }
}
