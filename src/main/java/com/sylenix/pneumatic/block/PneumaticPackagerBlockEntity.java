package com.sylenix.pneumatic.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.capability.IPneumaticNode;
import com.sylenix.pneumatic.menu.PneumaticPackagerMenu;
import com.sylenix.pneumatic.network.PneumaticNetworkManager;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Pneumatic Packager block entity. Pulls items from side neighbors into a
 * one-capsule output buffer while the shaft is turning fast enough.
 */
public class PneumaticPackagerBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, IPneumaticNode, MenuProvider {

    /** Min shaft RPM for the capsule-vacuum to draw. */
    public static final int MIN_RPM = 16;

    /** Items per capsule. */
    public static final int CAPSULE_SIZE = 8;

    /** SU/t drawn from the shaft. */
    public static final long SU_REQUIRED = 4L;

    // NBT keys
    private static final String NBT_BUFFER = "output_buffer";
    /**
     * NBT_RPM and NBT_STATUS are written only when they differ from the load defaults (0 and
     * STATUS_IDLE_NO_RPM), so a missing key reads back as that default.
     */
    private static final String NBT_RPM    = "current_rpm";
    private static final String NBT_STATUS = "status";

    // ContainerData indices
    public static final int DATA_RPM          = 0;
    public static final int DATA_STATUS       = 1;
    public static final int DATA_BUFFER_COUNT = 2;
    /**
     * SimpleContainerData is sized from DATA_SIZE, so it must stay one past the highest DATA_*
     * index.
     */
    public static final int DATA_SIZE         = 3;

    /** Status: idle, no rotational power. */
    public static final int STATUS_IDLE_NO_RPM       = 0;
    /** Status: idle, no item in input inventory. */
    public static final int STATUS_IDLE_NO_INVENTORY = 1;
    /** Status: output buffer non-empty, waiting for head to drain it. */
    public static final int STATUS_BACKED_UP         = 2;
    /** Status: working — capsule transfer cycle in progress. */
    public static final int STATUS_ACTIVE            = 3;
    /** Status: no head attached on the network. */
    public static final int STATUS_NO_HEAD           = 4;
    /** Status: no pool available; capsules cannot launch. */
    public static final int STATUS_NO_POOL           = 5;

    private ItemStack output_buffer_itemstack = ItemStack.EMPTY;
    private int currentRpm = 0;
    private final ContainerData data = new SimpleContainerData(DATA_SIZE);

    public PneumaticPackagerBlockEntity(BlockPos pos, BlockState state) {
        super(Pneumatic.PNEUMATIC_PACKAGER_BE.get(), pos, state);
    }

    // =================================================================
    //  Public API
    // =================================================================

    /** Facing direction of the block. */
    public Direction facing() {
        return getBlockState().getValue(HorizontalDirectionalBlock.FACING);
    }

    /** Read-only peek at the buffered output. */
    public ItemStack peekOutputBuffer() {
        // A copy, so callers cannot change the buffer's contents.
        return output_buffer_itemstack.copy();
    }

    public int currentRpm() { return currentRpm; }

    public int currentStatus() { return data.get(DATA_STATUS); }

    public int bufferCount() { return output_buffer_itemstack.getCount(); }

    /** Capsule size in items. */
    public int capsuleCapacity() { return CAPSULE_SIZE; }

    /**
     * Takes the whole buffer (at most {@code CAPSULE_SIZE} items) and
     * returns it as a single ItemStack, leaving the buffer empty.
     *
     * Returns {@link ItemStack#EMPTY} if the buffer is empty.
     */
    public ItemStack consumeBufferForCapsule() {
        // Also clears DATA_BUFFER_COUNT, so the menu never shows a count for a buffer that is
        // gone.
        if (output_buffer_itemstack.isEmpty()) return ItemStack.EMPTY;
        ItemStack out = output_buffer_itemstack.copy();
        output_buffer_itemstack = ItemStack.EMPTY;
        data.set(DATA_BUFFER_COUNT, 0);
        setChanged();
        syncToClient();
        return out;
    }

    // =================================================================
    //  Server tick — vacuum from neighbor inventory if buffer empty
    // =================================================================

    /**
     * Per-tick driver, run from the network tick while powered.
     * The vacuum scans the input sides each tick when the buffer is empty.
     */
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        if (currentRpm < MIN_RPM) return; // No power → no vacuum.
        // A full buffer returns without touching status, so STATUS_BACKED_UP or an external status
        // stays in place until the buffer is drained.
        if (!output_buffer_itemstack.isEmpty()) return; // Buffer full → wait for head.

        // Vacuum from a side neighbor. Priority: clockwise, counter-clockwise, up, down.
        // Skip the front (facing) — that's the output.
        ItemStack pulled = tryPullFromSideNeighbor();
        if (pulled.isEmpty()) {
            updateStatus(STATUS_IDLE_NO_INVENTORY);
            return;
        }
        output_buffer_itemstack = pulled;
        data.set(DATA_BUFFER_COUNT, output_buffer_itemstack.getCount());
        updateStatus(STATUS_BACKED_UP);
        setChanged();
        syncToClient();
    }

    /** Applies a status code determined from outside; server side only. */
    public void setExternalStatus(int statusCode) {
        // The code is stored as given, without checking it against the STATUS_* constants.
        if (level == null || level.isClientSide()) return;
        updateStatus(statusCode);
    }

    /**
     * Walk the four side faces in a fixed priority order and pull up to one
     * full capsule worth of items from the first non-empty item handler.
     * Returns the pulled stack (the buffered contents).
     */
    private ItemStack tryPullFromSideNeighbor() {
        Direction facing = facing();
        // Candidate sides — CW neighbor, CCW neighbor, top, bottom.
        // Front and back are not included.
        var candidates = List.of(
                facing.getClockWise(),
                facing.getCounterClockWise(),
                Direction.UP,
                Direction.DOWN
        );
        for (Direction side : candidates) {
            BlockPos neighborPos = worldPosition.relative(side);
            // The capability is queried on the neighbor's face that touches this block.
            ResourceHandler<ItemResource> neighbor = level.getCapability(
                    Capabilities.Item.BLOCK, neighborPos, side.getOpposite());
            if (neighbor == null) continue;
            // Look for the first slot that has any items.
            int slots = neighbor.size();
            // Only the first slot that yields items is used, so one pull never mixes items from
            // two slots or two sides.
            for (int i = 0; i < slots; i++) {
                ItemResource res = neighbor.getResource(i);
                if (res.isEmpty()) continue;
                // Pull up to CAPSULE_SIZE in one round-trip. Any leftover
                // items above the capsule size stay in the inventory for
                // the next tick.
                try (Transaction tx = Transaction.openRoot()) {
                    // Capped at CAPSULE_SIZE: a slot holding 20 items gives up 8 and keeps 12 for
                    // a later tick. The neighbor may hand over fewer than asked.
                    int extracted = neighbor.extract(i, res, CAPSULE_SIZE, tx);
                    // Leaving the try block without commit closes the transaction uncommitted, so
                    // nothing is removed. The scan then moves on to the next slot.
                    if (extracted <= 0) continue;
                    tx.commit();
                    // The stack is built from the extracted count, not the slot's size, so it
                    // never exceeds CAPSULE_SIZE.
                    return res.toStack(extracted);
                }
            }
        }
        return ItemStack.EMPTY;
    }

    private void updateStatus(int statusCode) {
        // Writes and syncs only on a real change, so repeating the same status each tick costs
        // nothing.
        int cur = data.get(DATA_STATUS);
        if (cur != statusCode) {
            data.set(DATA_STATUS, statusCode);
            setChanged();
            syncToClient();
        }
    }

    // =================================================================
    //  IRotationalNode
    // =================================================================

    @Override public RotationalRole getRole() { return RotationalRole.CONSUMER; }

    @Override public long getSUProvided() { return 0L; }

    @Override public long getSURequired() { return SU_REQUIRED; }

    @Override public int getPreferredRPM() { return MIN_RPM; }

    @Override public Direction.Axis getInputAxis() { return facing().getAxis(); }

    @Override public Direction.Axis getOutputAxis() { return facing().getAxis(); }

    @Override
    public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        // A frozen network counts as 0 RPM, so the packager goes idle even if the network still
        // reports a speed.
        int rpm = state.frozen() ? 0 : state.rpm();
        boolean rpmChanged = rpm != currentRpm;
        currentRpm = rpm;
        // The RPM slot is refreshed every tick, but the client is synced only when the value
        // actually changed.
        data.set(DATA_RPM, rpm);

        // Below MIN_RPM, serverTick is never reached, so no pull happens and the status is forced
        // to STATUS_IDLE_NO_RPM.
        if (rpm < MIN_RPM) {
            updateStatus(STATUS_IDLE_NO_RPM);
            if (rpmChanged) syncToClient();
            return;
        }
        // Sub-tick: try to fill the buffer.
        serverTick();
        if (rpmChanged) syncToClient();
    }

    // =================================================================
    //  IPneumaticNode
    // =================================================================

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Output is on the FACING face; that's the only pneumatic face
        // a packager has.
        return Set.of(state.getValue(HorizontalDirectionalBlock.FACING));
    }

    @Override
    public Role role(BlockState state) {
        return Role.PACKAGER;
    }

    // =================================================================
    //  Item exposure — output buffer is read-only externally
    // =================================================================

    /** Slot exposing the buffer; it can be drained from outside but
     *  accepts no inserts. */
    private final SlottedItemHandler.Slot bufferSlot = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return output_buffer_itemstack; }
        @Override public int capacity(ItemStack proposed) { return CAPSULE_SIZE; }
        // Refusing every insert keeps the buffer fillable only by the vacuum.
        @Override public boolean canAccept(ItemStack proposed) { return false; }
        // No setChanged here. Saving and syncing after an outside drain come from onBufferDrained,
        // which the handler is given below.
        @Override public void set(ItemStack stack) {
            output_buffer_itemstack = stack.isEmpty() ? ItemStack.EMPTY : stack;
            data.set(DATA_BUFFER_COUNT, output_buffer_itemstack.getCount());
        }
    };

    private final SlottedItemHandler pneumaticHandler =
            SlottedItemHandler.of(List.of(), List.of(bufferSlot),
                    this::onBufferDrained);

    private void onBufferDrained() {
        setChanged();
        syncToClient();
    }

    @Override
    public Optional<SlottedItemHandler> itemHandler() {
        return Optional.of(pneumaticHandler);
    }

    // =================================================================
    //  Lifecycle
    // =================================================================

    @Override
    public void onLoad() {
        super.onLoad();
        // The block is a node in both the shaft network and the pneumatic network, so both are
        // marked dirty on load and again on removal.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // =================================================================
    //  Save / Load
    // =================================================================

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        output_buffer_itemstack = in.read(NBT_BUFFER, ItemStack.CODEC)
                .orElse(ItemStack.EMPTY);
        data.set(DATA_BUFFER_COUNT, output_buffer_itemstack.getCount());
        // A negative saved RPM is clamped to 0.
        currentRpm = Math.max(0, in.getIntOr(NBT_RPM, 0));
        data.set(DATA_RPM, currentRpm);
        // Falls back to the same default that saveAdditional leaves out.
        data.set(DATA_STATUS, in.getIntOr(NBT_STATUS, STATUS_IDLE_NO_RPM));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        if (!output_buffer_itemstack.isEmpty()) {
            out.store(NBT_BUFFER, ItemStack.CODEC, output_buffer_itemstack);
        }
        if (currentRpm > 0) out.putInt(NBT_RPM, currentRpm);
        int status = data.get(DATA_STATUS);
        if (status != STATUS_IDLE_NO_RPM) out.putInt(NBT_STATUS, status);
    }

    // =================================================================
    //  Menu
    // =================================================================

    @Override
    public AbstractContainerMenu createMenu(int containerId,
            Inventory playerInv,
            Player player) {
        return new PneumaticPackagerMenu(containerId, playerInv, worldPosition);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.pneumatic_packager");
    }

    /** Synced status data for the menu. */
    public ContainerData containerData() { return data; }
}
