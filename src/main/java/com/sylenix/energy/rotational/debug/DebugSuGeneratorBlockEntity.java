/*
 * Block entity for a debug rotational generator: it holds four configurable values and exposes
 * them to shaft networks through one DebugSuGeneratorAxisNode per axis. configure and
 * loadAdditional clamp the values to the same ranges. configure and the lifecycle hooks mark the
 * six neighbouring positions dirty in the level's ShaftNetworkManager. Each node's network tick
 * writes per-axis telemetry into a shared ContainerData buffer that DebugSuGeneratorMenu registers
 * as data slots.
 */
package com.sylenix.energy.rotational.debug;

import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Debug-only rotational node. Provides a configurable amount of SU at a configurable
 * preferred RPM on a configurable sense, with an enable switch.
 *
 * <p>Exposes one {@link com.sylenix.energy.rotational.capability.IRotationalNode}
 * per axis so it can plug in on any face.
 *
 * <p>Tracks a per-axis data buffer (RPM, capacity, load) that the menu reads via
 * {@link #containerData}. Updated on the network tick.
 */
public class DebugSuGeneratorBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Upper bounds used by configure and loadAdditional; both also floor SU and RPM at 0.
     */
    public static final long MAX_SU = 1_000_000L;
    public static final int MAX_RPM = 10_000;

    private static final String NBT_SU = "su_provided";
    private static final String NBT_RPM = "preferred_rpm";
    private static final String NBT_SENSE = "sense";
    private static final String NBT_ENABLED = "enabled";

    /** Data slot indices (RPM / capacity / load for each of the 3 axes = 9 slots). */
    public static final int DATA_RPM_X = 0;
    public static final int DATA_RPM_Y = 1;
    public static final int DATA_RPM_Z = 2;
    public static final int DATA_CAP_X = 3;
    public static final int DATA_CAP_Y = 4;
    public static final int DATA_CAP_Z = 5;
    public static final int DATA_LOAD_X = 6;
    public static final int DATA_LOAD_Y = 7;
    public static final int DATA_LOAD_Z = 8;
    /**
     * A slot index is the axis base plus the axis ordinal (X=0, Y=1, Z=2), so the Z load slot is 6
     * + 2 = 8; DebugSuGeneratorMenu reads slots with the same arithmetic.
     */
    public static final int DATA_SIZE = 9;

    /**
     * These defaults match the fallbacks in loadAdditional and the values announced by
     * DebugSuGeneratorCommand.
     */
    private long suProvided = 4_096L;
    private int preferredRPM = 64;
    private int sense = 1;
    private boolean enabled = true;

    /**
     * Written only by recordNetworkSnapshot on the server; all nine slots start at zero.
     */
    private final ContainerData data = new SimpleContainerData(DATA_SIZE);

    private final Map<Direction.Axis, DebugSuGeneratorAxisNode> axisNodes =
            new EnumMap<>(Direction.Axis.class);

    public DebugSuGeneratorBlockEntity(BlockPos pos, BlockState blockState) {
        super(RotationalDebug.DEBUG_SU_GENERATOR_BE.get(), pos, blockState);
        // All three nodes are created up front, so both faces of an axis get the same node object.
        for (Direction.Axis axis : Direction.Axis.values()) {
            axisNodes.put(axis, new DebugSuGeneratorAxisNode(this, axis));
        }
    }

    public DebugSuGeneratorAxisNode nodeForFace(Direction face) {
        // A null face, meaning a side-less capability query, yields no node.
        return face == null ? null : axisNodes.get(face.getAxis());
    }

    // ---- Configurable accessors -------------------------------------------------------

    public long suProvided()    { return suProvided; }
    public int preferredRPM()   { return preferredRPM; }
    public int sense()          { return sense; }
    public boolean isEnabled()  { return enabled; }

    /** Clamps inputs and persists. Sends a block update so the client mirrors. */
    public void configure(long suProvided, int preferredRPM, int sense, boolean enabled) {
        // Clamp examples: SU 2,000,000 becomes 1,000,000 and -5 becomes 0; sense 3 becomes 1,
        // which leaves -1, 0 and 1 as the only stored senses.
        this.suProvided = Math.max(0L, Math.min(MAX_SU, suProvided));
        this.preferredRPM = Math.max(0, Math.min(MAX_RPM, preferredRPM));
        this.sense = Math.max(-1, Math.min(1, sense));
        this.enabled = enabled;
        setChanged();
        if (level instanceof ServerLevel sl) {
            // Flag 2 sends the block update to clients, and the data they receive comes from
            // getUpdateTag.
            sl.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            dirtyFaceNeighbors(sl);
        }
    }

    // ---- Network telemetry ------------------------------------------------------------

    /**
     * Called by {@link DebugSuGeneratorAxisNode#onNetworkTick} once per network tick. Writes
     * the per-axis RPM / capacity / load triple into {@link #data}.
     */
    void recordNetworkSnapshot(Direction.Axis axis, NetworkState state) {
        if (level == null || level.isClientSide()) return;
        // A frozen network is reported as 0 RPM whatever its rpm value.
        int rpm = state.frozen() ? 0 : state.rpm();
        int cap = clampShort(state.totalCapacity());
        int load = clampShort(state.totalLoad());
        switch (axis) {
            case X -> { data.set(DATA_RPM_X, rpm); data.set(DATA_CAP_X, cap); data.set(DATA_LOAD_X, load); }
            case Y -> { data.set(DATA_RPM_Y, rpm); data.set(DATA_CAP_Y, cap); data.set(DATA_LOAD_Y, load); }
            case Z -> { data.set(DATA_RPM_Z, rpm); data.set(DATA_CAP_Z, cap); data.set(DATA_LOAD_Z, load); }
        }
    }

    private static int clampShort(long v) {
        // Data slots reach the client as 16-bit values, so larger totals saturate instead of
        // wrapping; a capacity of 40,000 is reported as 32,767.
        if (v > Short.MAX_VALUE) return Short.MAX_VALUE;
        if (v < Short.MIN_VALUE) return Short.MIN_VALUE;
        return (int) v;
    }

    public ContainerData containerData() { return data; }

    // ---- Lifecycle --------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs here and in setRemoved so that surrounding network positions are flagged both when
        // this node appears in a server level and when it is removed.
        if (level instanceof ServerLevel sl) dirtyFaceNeighbors(sl);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) dirtyFaceNeighbors(sl);
    }

    private void dirtyFaceNeighbors(ServerLevel sl) {
        // Marks the six adjacent positions, not this block's own position, in this level's network
        // manager.
        ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
        for (Direction face : Direction.values()) {
            mgr.markDirty(worldPosition.relative(face));
        }
    }

    // ---- NBT --------------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing keys fall back to the field defaults, and stored values pass through the same
        // clamps as configure, so an out-of-range tag still loads within bounds.
        suProvided = Math.max(0L, Math.min(MAX_SU, in.getLongOr(NBT_SU, 4_096L)));
        preferredRPM = Math.max(0, Math.min(MAX_RPM, in.getIntOr(NBT_RPM, 64)));
        sense = Math.max(-1, Math.min(1, in.getIntOr(NBT_SENSE, 1)));
        enabled = in.getBooleanOr(NBT_ENABLED, true);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putLong(NBT_SU, suProvided);
        out.putInt(NBT_RPM, preferredRPM);
        out.putInt(NBT_SENSE, sense);
        out.putBoolean(NBT_ENABLED, enabled);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client copy holds only the four values written by saveAdditional, which is how
        // configure's block update mirrors the settings.
        return saveCustomOnly(registries);
    }

    // ---- MenuProvider -----------------------------------------------------------------

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives only the position and looks this block entity up to find its data
        // buffer.
        return new DebugSuGeneratorMenu(containerId, playerInventory, worldPosition);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.debug_su_generator");
    }
}
