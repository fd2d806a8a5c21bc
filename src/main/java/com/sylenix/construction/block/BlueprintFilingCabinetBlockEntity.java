package com.sylenix.construction.block;

import com.sylenix.construction.SylenixConstruction;
import com.sylenix.construction.blueprint.BlueprintData;
import com.sylenix.construction.menu.BlueprintFilingCabinetMenu;
import com.sylenix.construction.network.ConstructionNetworking;
import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * BE for the Blueprint Filing Cabinet — a 64-slot container that
 * holds blueprint notes.
 *
 * <p>A {@link Container} wrapper around a {@link NonNullList} of 64
 * slots, each holding at most 1 stack (enforced via
 * {@link #getMaxStackSize}). Items are only acceptable if they carry
 * {@link PlatformDataComponents#BLUEPRINT_DATA} — i.e. blueprint notes
 * from a prior scan; other item types bounce back.
 */
public class BlueprintFilingCabinetBlockEntity extends BlockEntity implements Container, MenuProvider {

    /**
     * 8 × 8 = 64 slots, so save and load use the keys "slot_0" through "slot_63".
     */
    public static final int SLOT_COUNT = 8 * 8;

    private final NonNullList<ItemStack> contents = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    public BlueprintFilingCabinetBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.BLUEPRINT_FILING_CABINET_BE.get(), pos, state);
    }

    // ---- Container interface ----

    @Override public int getContainerSize()          { return SLOT_COUNT; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : contents) if (!s.isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot)     { return contents.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = ContainerHelper.removeItem(contents, slot, count);
        if (!removed.isEmpty()) {
            setChanged();
            syncToClient();
        }
        return removed;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(contents, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // A slot only ever stores a count-1 copy. If the stack passed in has 5 items, the cabinet
        // keeps 1 and never changes the caller's stack.
        ItemStack copy = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        contents.set(slot, copy);
        setChanged();
        syncToClient();
    }

    @Override public int getMaxStackSize()           { return 1; }

    @Override
    public boolean stillValid(Player player) {
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        // This compares squared distance, so 64.0 means within 8 blocks of the block centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // An empty stack is allowed so that clearing a slot always passes this check.
        if (stack.isEmpty()) return true;
        // Only blueprint notes accepted.
        if (stack.getItem() != SylenixConstruction.BLUEPRINT_NOTE.get()) return false;
        // The item must be a blueprint note and must also carry blueprint data. A note without
        // data is rejected.
        return stack.has(PlatformDataComponents.BLUEPRINT_DATA.get());
    }

    @Override
    public void clearContent() {
        contents.clear();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops are spawned only on the server. Each slot is emptied right after its copy pops, so
        // no stack can drop twice.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack s = contents.get(i);
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                contents.set(i, ItemStack.EMPTY);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ---- Persistence (Codec-based) ----

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Stored per-slot under "slot_N" keys with full ItemStack codec.
        for (int i = 0; i < SLOT_COUNT; i++) {
            // A missing key falls back to EMPTY, so every slot is overwritten. Contents from
            // before the load never survive it.
            contents.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = contents.get(i);
            // Empty slots write no key; loading reads an absent key back as EMPTY.
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same "slot_N" data as a save, so every sync carries all 64
        // slots.
        return this.saveCustomOnly(registries);
    }

    private void syncToClient() {
        // Client-side copies never broadcast; only the server sends updates.
        if (level == null || level.isClientSide()) return;
        BlockState s = getBlockState();
        // The old and new states are the same. Flag 2 only sends the block entity data to clients
        // and leaves the block state as it is.
        level.sendBlockUpdated(worldPosition, s, s, 2);
    }

    // ---- MenuProvider ----

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.blueprint_filing_cabinet.title");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // Prime the client's blueprint-author cache for every distinct
        // author uuid currently in this cabinet.
        if (player instanceof ServerPlayer sp) {
            // Author names are sent before the menu is built. Only a ServerPlayer gets them. If no
            // stored blueprint has an author, the set is empty.
            ConstructionNetworking.sendBlueprintAuthorNames(sp, distinctAuthorUuids());
        }
        return new BlueprintFilingCabinetMenu(containerId, playerInv, this);
    }

    /**
     * Walk the cabinet's slots and collect every distinct author
     * UUID found across the blueprint stacks currently stored. Used
     * when opening the cabinet menu so the client can resolve names
     * for every tile.
     */
    private Set<UUID> distinctAuthorUuids() {
        Set<UUID> out = new HashSet<>();
        for (ItemStack s : contents) {
            if (s.isEmpty()) continue;
            BlueprintData d = s.get(PlatformDataComponents.BLUEPRINT_DATA.get());
            if (d == null) continue;
            // The set removes duplicate authors. Blueprints with no author add nothing.
            d.metadata().author().ifPresent(out::add);
        }
        return out;
    }

    // ---- Slot actions ----
    // Each reads the slot, mutates/moves as needed, and marks the BE
    // dirty + syncs to client.

    /**
     * Rename a blueprint in place. Reuses the same slot — updates
     * the {@link BlueprintData.Metadata} title + description on
     * the stored ItemStack via a new data record.
     *
     * @return true if the slot had a blueprint + the rename
     *         applied; false if the slot was out of range, empty
     *         or held no blueprint data.
     */
    public boolean renameSlot(int slot,
                              Optional<String> newTitle,
                              Optional<String> newDescription) {
        // An out-of-range index returns false instead of throwing.
        if (slot < 0 || slot >= SLOT_COUNT) return false;
        ItemStack stack = contents.get(slot);
        if (stack.isEmpty()) return false;
        BlueprintData data = stack.get(PlatformDataComponents.BLUEPRINT_DATA.get());
        if (data == null) return false;
        BlueprintData.Metadata md = data.metadata();
        // An absent Optional keeps the old value, so this method can change a title or description
        // but never remove one.
        BlueprintData.Metadata updated = new BlueprintData.Metadata(
                newTitle.or(md::title),
                newDescription.or(md::description),
                md.author(),
                md.createdAtEpochMillis());
        // Everything except the metadata carries over unchanged.
        BlueprintData newData = new BlueprintData(
                data.schemaVersion(), data.size(), data.origin(), data.blocks(), updated);
        // Store a modified copy rather than mutating the stored stack.
        ItemStack copy = stack.copy();
        copy.set(PlatformDataComponents.BLUEPRINT_DATA.get(), newData);
        contents.set(slot, copy);
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * Duplicate a blueprint into the first empty slot. Returns the
     * destination slot index, or -1 if the slot was out of range,
     * empty, or the cabinet is full.
     */
    public int duplicateSlot(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return -1;
        ItemStack src = contents.get(slot);
        if (src.isEmpty()) return -1;
        // The scan starts at slot 0, so the copy goes into the lowest empty slot, which may come
        // before the source slot.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (contents.get(i).isEmpty()) {
                // The copy keeps every component, including the author and creation time.
                contents.set(i, src.copy());
                setChanged();
                syncToClient();
                return i;
            }
        }
        return -1;   // cabinet full
    }

    /**
     * Delete a blueprint from the cabinet entirely.
     *
     * @return false if the slot was out of range or empty.
     */
    public boolean deleteSlot(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return false;
        if (contents.get(slot).isEmpty()) return false;
        // The removed stack is thrown away, not returned or dropped.
        contents.set(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return true;
    }
}
