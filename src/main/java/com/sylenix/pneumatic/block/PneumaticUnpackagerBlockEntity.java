/*
 * Receives capsule contents into a single-stack arrival buffer and each server tick pushes that
 * buffer into the inventory in front of the block. receiveCapsuleContents only fills an empty
 * buffer, and serverTick drains it fully or partly, so one capsule is held at a time. The buffer
 * is also exposed through a SlottedItemHandler that refuses inserts, and its callback saves and
 * syncs. The block joins the pneumatic network on its back face, and its output goes out the
 * front. The buffer is saved only when non-empty, and the network manager is marked dirty on load
 * and removal.
 */
package com.sylenix.pneumatic.block;

import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.capability.IPneumaticNode;
import com.sylenix.pneumatic.network.PneumaticNetworkManager;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Pneumatic Unpackager block entity. Buffers arriving capsule contents and
 * pushes them into the inventory in front of it.
 */
public class PneumaticUnpackagerBlockEntity extends ChalkableBlockEntity
        implements IPneumaticNode {

    /** Items per capsule. Matches the packager. */
    public static final int CAPSULE_SIZE = 8;

    /**
     * The key is absent from saved data whenever the buffer is empty.
     */
    private static final String NBT_BUFFER = "arrival_buffer";

    private ItemStack arrivalBuffer = ItemStack.EMPTY;

    public PneumaticUnpackagerBlockEntity(BlockPos pos, BlockState state) {
        super(Pneumatic.PNEUMATIC_UNPACKAGER_BE.get(), pos, state);
    }

    // =================================================================
    //  Public API
    // =================================================================

    /** Facing direction. The unpackager's output port emits this way. */
    public Direction facing() {
        return getBlockState().getValue(HorizontalDirectionalBlock.FACING);
    }

    /** Peek at the arrival buffer. */
    public ItemStack peekArrivalBuffer() { return arrivalBuffer.copy(); }

    /**
     * Drops a capsule's contents into the arrival buffer.
     * Returns {@code true} on success or when the contents are empty,
     * {@code false} if the buffer is already non-empty.
     */
    public boolean receiveCapsuleContents(ItemStack contents) {
        // Empty contents count as delivered and leave the buffer untouched.
        if (contents.isEmpty()) return true;
        // A full buffer refuses a new capsule outright, with no merging of matching items, so the
        // caller has to keep the capsule or retry later.
        if (!arrivalBuffer.isEmpty()) return false;
        // Stores a copy, so later changes to the caller's stack do not reach the buffer.
        arrivalBuffer = contents.copy();
        setChanged();
        syncToClient();
        return true;
    }

    // =================================================================
    //  Server tick — push buffer to the front-neighbor inventory
    // =================================================================

    /**
     * Per-tick driver. Pushes the buffered contents into the front
     * neighbor's inventory. Items that won't fit stay buffered.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                   PneumaticUnpackagerBlockEntity be) {
        // The client side returns at once, and so does any level that is not a ServerLevel.
        if (!(level instanceof ServerLevel)) return;
        if (be.arrivalBuffer.isEmpty()) return;

        Direction outFace = state.getValue(HorizontalDirectionalBlock.FACING);
        // Asks the block in front for its item handler, as seen from the face that touches this
        // unpackager. Without a handler, the buffer waits.
        ResourceHandler<ItemResource> sink = level.getCapability(
                Capabilities.Item.BLOCK, pos.relative(outFace), outFace.getOpposite());
        if (sink == null) return; // No inventory — buffer holds.

        ItemResource res = ItemResource.of(be.arrivalBuffer);
        try (Transaction tx = Transaction.openRoot()) {
            // Offers the whole buffered count, and the sink may accept only part of it.
            int inserted = sink.insert(res, be.arrivalBuffer.getCount(), tx);
            // Returning before commit lets the try-with-resources close the transaction
            // uncommitted, so nothing is applied.
            if (inserted <= 0) return;
            tx.commit();
            // With 8 buffered and 5 inserted, 3 remain and the buffer becomes a 3-item copy. With
            // all 8 inserted, it becomes EMPTY.
            int remaining = be.arrivalBuffer.getCount() - inserted;
            be.arrivalBuffer = remaining <= 0
                    ? ItemStack.EMPTY
                    : be.arrivalBuffer.copyWithCount(remaining);
            be.setChanged();
            be.syncToClient();
        }
    }

    // =================================================================
    //  IPneumaticNode
    // =================================================================

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // The pneumatic connection is the back face, the opposite of the output direction used in
        // serverTick.
        return Set.of(state.getValue(HorizontalDirectionalBlock.FACING).getOpposite());
    }

    @Override
    public Role role(BlockState state) {
        return Role.UNPACKAGER;
    }

    // =================================================================
    //  Item exposure — read-only view of the arrival buffer
    // =================================================================

    private final SlottedItemHandler.Slot bufferSlot = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return arrivalBuffer; }
        // Capacity is 8, but canAccept is false, so the slot can only be drained from outside,
        // never filled.
        @Override public int capacity(ItemStack proposed) { return CAPSULE_SIZE; }
        @Override public boolean canAccept(ItemStack proposed) { return false; }
        @Override public void set(ItemStack stack) {
            // An empty stack is replaced by ItemStack.EMPTY so isEmpty checks elsewhere stay
            // consistent.
            arrivalBuffer = stack.isEmpty() ? ItemStack.EMPTY : stack;
        }
    };

    /**
     * No input slots are passed, only the buffer slot in the second list. The handler calls
     * onBufferDrained, which saves and syncs.
     */
    private final SlottedItemHandler bufferHandler =
            SlottedItemHandler.of(List.of(), List.of(bufferSlot),
                    this::onBufferDrained);

    private void onBufferDrained() {
        setChanged();
        syncToClient();
    }

    @Override
    public Optional<SlottedItemHandler> itemHandler() {
        return Optional.of(bufferHandler);
    }

    /**
     * Returns the same handler object as itemHandler.
     */
    public SlottedItemHandler vanillaItemHandler() { return bufferHandler; }

    // =================================================================
    //  Lifecycle
    // =================================================================

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // =================================================================
    //  Save / Load
    // =================================================================

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key loads as an empty buffer, which matches saveAdditional skipping empty
        // buffers.
        arrivalBuffer = in.read(NBT_BUFFER, ItemStack.CODEC)
                .orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        if (!arrivalBuffer.isEmpty()) {
            out.store(NBT_BUFFER, ItemStack.CODEC, arrivalBuffer);
        }
    }
}
