/*
 * Runs a two-slot coin press. A strike request arms a timed job on the server, the block-entity
 * ticker advances it, and when it finishes one gold ingot from the input becomes eight sovereigns
 * in the output. The job state (progress, total and the striking flag) is shared with the menu
 * through dataAccess, saved along with the slots, and pushed to clients by a block update after
 * each state change. Automation puts gold in through the top face and takes coins out through the
 * bottom. canStrike is rechecked every tick, so removing the gold or filling the output during a
 * strike cancels the job instead of finishing it.
 */
package com.sylenix.economy.block;

import com.sylenix.economy.menu.MintMenu;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The Mint (Steam). 2 slots: index 0 = gold input, index 1 = sovereign
 * coin output. Pressing Strike consumes <b>1 gold ingot → 8 sovereigns</b>.
 */
// MenuProvider + WorldlyContainer let MintMenu bind to this BE directly
// and allow sided automation I/O.
public class MintBlockEntity extends BlockEntity implements MenuProvider, WorldlyContainer {

    /**
     * These indices are shared by the slots array, the menu and the face tables below; SLOT_COUNT
     * must match the array length.
     */
    public static final int SLOT_GOLD_IN = 0;
    public static final int SLOT_COIN_OUT = 1;
    public static final int SLOT_COUNT = 2;

    /* container-data indices (for the menu's ProgressArrow). */
    public static final int IDX_PROGRESS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int CONTAINER_DATA_SIZE = 2;

    public static final int BUTTON_STRIKE = 0;

    /* The strike duration in ticks. */
    public static final int STAMP_TICKS = 30;

    /* 1 gold ingot → 8 sovereigns. */
    public static final int GOLD_PER_STRIKE = 1;
    /**
     * canStrike requires room for all eight coins at once, so with a 64-coin stack limit a strike
     * is refused once the output holds more than 56.
     */
    public static final int COINS_PER_STRIKE = 8;

    /**
     * Empty slots hold ItemStack.EMPTY rather than null, which getItem, isEmpty and canStrike rely
     * on.
     */
    private final ItemStack[] slots = {ItemStack.EMPTY, ItemStack.EMPTY};

    private int progress = 0;
    /**
     * progressTotal is STAMP_TICKS while a strike runs and 0 when idle, so the GUI arrow reads 0/0
     * between strikes.
     */
    private int progressTotal = 0;
    private boolean striking = false;

    public MintBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.MINT_BE.get(), pos, state);
    }

    /** Triggered by the menu when the player presses Strike. */
    public void strike() {
        // Only the server starts strikes, and a second press during a running strike is ignored
        // rather than restarting the timer.
        if (level == null || level.isClientSide()) return;
        if (striking) return;
        if (!canStrike()) return;
        // Arming only sets state; the gold is consumed when the timer expires in serverTick.
        // setChanged marks the entity for saving and syncToClient pushes the new state.
        striking = true;
        progress = 0;
        progressTotal = STAMP_TICKS;
        setChanged();
        syncToClient();
    }

    /**
     * Needs at least one gold ingot, plus an output that is empty or is a sovereign stack with
     * room for all eight coins; for example, 60 coins plus 8 exceeds 64 and blocks the strike.
     */
    private boolean canStrike() {
        ItemStack in = slots[SLOT_GOLD_IN];
        if (in.isEmpty() || !in.is(Items.GOLD_INGOT)) return false;
        if (in.getCount() < GOLD_PER_STRIKE) return false;
        ItemStack out = slots[SLOT_COIN_OUT];
        if (out.isEmpty()) return true;
        if (!out.is(Tier2Steam.SOVEREIGN.get())) return false;
        return out.getCount() + COINS_PER_STRIKE <= out.getMaxStackSize();
    }

    /**
     * Static ticker entry point. The client side returns at once, so all progress is advanced by
     * the server.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MintBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!striking) return;
        // The input or output changed mid-strike, so the job is cancelled and reset; a strike
        // never resolves partially.
        if (!canStrike()) {
            striking = false;
            progress = 0;
            progressTotal = 0;
            setChanged();
            syncToClient();
            return;
        }
        // Progress runs 1, 2, … 30, so with STAMP_TICKS = 30 the strike resolves on the 30th
        // server tick after strike().
        progress++;
        if (progress >= progressTotal) {
            // resolve the strike — 1 gold ingot → 8 sovereigns
            slots[SLOT_GOLD_IN].shrink(GOLD_PER_STRIKE);
            // An empty output gets a new sovereign stack; otherwise the existing stack, which
            // canStrike has confirmed is sovereigns with room, grows by eight.
            if (slots[SLOT_COIN_OUT].isEmpty()) {
                slots[SLOT_COIN_OUT] = new ItemStack(Tier2Steam.SOVEREIGN.get(), COINS_PER_STRIKE);
            } else {
                slots[SLOT_COIN_OUT].grow(COINS_PER_STRIKE);
            }
            striking = false;
            progress = 0;
            progressTotal = 0;
            setChanged();
            syncToClient();
        }
    }

    /**
     * Resends the data from getUpdatePacket/getUpdateTag so clients see the slots and progress.
     * Does nothing on the client or before a level is attached.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(),
                    getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** ContainerData bound to the GUI's ProgressArrow. Lifetime-bound to this BE. */
    public final ContainerData dataAccess = new ContainerData() {
        // Unknown indices read as 0, and writes to them are ignored; set writes straight into the
        // same fields the tick loop uses.
        @Override public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS -> progress;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                default -> 0;
            };
        }
        @Override public void set(int i, int v) {
            switch (i) {
                case IDX_PROGRESS -> progress = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    /* ------------- MenuProvider ------------- */

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.mint");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(
            int containerId,
            Inventory playerInv,
            Player player) {
        // The menu receives this block entity as its container together with the live dataAccess,
        // so GUI slot actions operate on the slots array directly.
        return new MintMenu(containerId, playerInv, this, dataAccess);
    }

    /* ------------- persistence ------------- */

    @Override
    protected void loadAdditional(ValueInput in) {
        // Missing keys fall back to empty stacks and an idle state, matching the keys
        // saveAdditional leaves out for empty slots.
        super.loadAdditional(in);
        slots[SLOT_GOLD_IN] = in.read("gold_in", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_COIN_OUT] = in.read("coin_out", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        progress = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        striking = in.getBooleanOr("striking", false);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Empty slots are not written; loadAdditional reads a missing key back as ItemStack.EMPTY.
        if (!slots[SLOT_GOLD_IN].isEmpty()) {
            out.store("gold_in", ItemStack.CODEC, slots[SLOT_GOLD_IN]);
        }
        if (!slots[SLOT_COIN_OUT].isEmpty()) {
            out.store("coin_out", ItemStack.CODEC, slots[SLOT_COIN_OUT]);
        }
        out.putInt("progress", progress);
        out.putInt("progress_total", progressTotal);
        out.putBoolean("striking", striking);
    }

    /**
     * The client update packet carries getUpdateTag, which holds the same custom data
     * saveAdditional writes, including the slots and strike state.
     */
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    /* ------------- WorldlyContainer ------------- */

    @Override public int getContainerSize() { return SLOT_COUNT; }

    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) {
        // Out-of-range indices return EMPTY instead of throwing.
        return slot < 0 || slot >= SLOT_COUNT ? ItemStack.EMPTY : slots[slot];
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack cur = slots[slot];
        if (cur.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        // split takes at most the stack's count; for example, asking for 10 from 3 coins returns
        // all 3, and the emptied slot is then reset to EMPTY.
        ItemStack split = cur.split(Math.min(amount, cur.getCount()));
        if (cur.isEmpty()) slots[slot] = ItemStack.EMPTY;
        setChanged();
        syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack cur = slots[slot];
        slots[slot] = ItemStack.EMPTY;
        return cur;
    }

    /**
     * Stores the given stack as is, with no item check and, unlike removeItem, no client sync.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        slots[slot] = stack;
        setChanged();
    }

    /**
     * Only gold ingots are accepted, and only in the input; the output slot accepts no insertion.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == SLOT_GOLD_IN && stack.is(Items.GOLD_INGOT);
    }

    /**
     * The menu closes once this block entity is replaced, or once the player is 8 blocks or more
     * from the block's centre (squared distance 64).
     */
    @Override public boolean stillValid(Player player) {
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override public void clearContent() {
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.EMPTY;
        setChanged();
    }

    /** What a player's break left in the mint drops on any other removal too, e.g. an explosion. */
    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops the contents only on the server, before super runs.
        if (level != null && !level.isClientSide()) Containers.dropContents(level, pos, this);
        super.preRemoveSideEffects(pos, state);
    }

    private static final int[] SLOTS_TOP = {SLOT_GOLD_IN};
    private static final int[] SLOTS_BOTTOM = {SLOT_COIN_OUT};
    private static final int[] NO_SLOTS = new int[0];

    /**
     * The top face exposes only the gold input and the bottom only the coin output; side faces
     * expose no slots.
     */
    @Override public int[] getSlotsForFace(Direction face) {
        if (face == Direction.UP) return SLOTS_TOP;
        if (face == Direction.DOWN) return SLOTS_BOTTOM;
        return NO_SLOTS;
    }
    /**
     * Insertion also requires the top face; a null face is refused.
     */
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        return slot == SLOT_GOLD_IN && face == Direction.UP && stack.is(Items.GOLD_INGOT);
    }
    /**
     * Extraction is allowed from the output only, through the bottom face.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        return slot == SLOT_COIN_OUT && face == Direction.DOWN;
    }
}
