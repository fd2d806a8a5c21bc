/*
 * Keeps a 27-slot item container and a cached "dominant" item type, meaning the type with the
 * highest total count. The server tick recounts the contents only on game times divisible by 20.
 * Only a change in the winner marks the entity dirty and sends a block update, whose tag is the
 * full saved data. Saving writes each non-empty slot under a slot_i key and the dominant item as a
 * registry id string. Loading restores the cached dominant from that string without recounting.
 * When the block is removed on the server, every stack is dropped into the world.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity backing {@link LabeledContainerBlock}. 27-slot Container plus an
 * auto-computed {@link #dominantItem} used for the label display.
 *
 * <p>Dominant item — server-side tick recomputes every 20 game-ticks by walking all 27
 * slots and summing counts per {@link Item}. Caches the highest-count item type. Empty
 * inventory → {@link Items#AIR}.
 *
 * <p>{@link #getUpdatePacket()} pushes the dominant item id to the client.
 */
public class LabeledContainerBlockEntity extends BlockEntity implements Container, MenuProvider {

    public static final int INVENTORY_SLOTS = 27;
    /**
     * Game time is shared across the level, so every container recomputes on the same ticks rather
     * than staggered.
     */
    private static final int DOMINANT_RECOMPUTE_INTERVAL_TICKS = 20;

    /**
     * The list has a fixed size and empty slots hold ItemStack.EMPTY, so slots 0 to 26 always
     * exist and set never resizes it.
     */
    private final NonNullList<ItemStack> contents =
        NonNullList.withSize(INVENTORY_SLOTS, ItemStack.EMPTY);

    /** Auto-computed dominant item — drives the rendered label. */
    private Item dominantItem = Items.AIR;

    public LabeledContainerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.LABELED_CONTAINER_BE.get(), pos, state);
    }

    public Item getDominantItem() { return dominantItem; }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  LabeledContainerBlockEntity be) {
        // Example: the recount runs at game time 40 and is skipped for 41 through 59.
        if (level.getGameTime() % DOMINANT_RECOMPUTE_INTERVAL_TICKS != 0) return;
        be.recomputeDominant();
    }

    /** Walk all 27 slots and rebuild {@link #dominantItem}. Notifies client only when
     *  the dominant has actually changed — keeps the update packet quiet for steady-state
     *  inventories. */
    private void recomputeDominant() {
        Item current = dominantItem;
        Item next = computeDominantFromContents();
        // Reference comparison suffices because each Item is a single registry instance.
        if (next != current) {
            this.dominantItem = next;
            setChanged();
            syncToClient();
        }
    }

    private Item computeDominantFromContents() {
        // Tally counts per item type and remember the first-seen item as a fallback
        Map<Item, Integer> counts = new HashMap<>();
        Item firstSeen = Items.AIR;
        int max = 0;
        Item winner = Items.AIR;
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            ItemStack s = contents.get(i);
            if (s.isEmpty()) continue;
            Item item = s.getItem();
            // The first non-empty stack always beats max 0 as well, so winner is AIR only when
            // every slot is empty, and then firstSeen is AIR too.
            if (firstSeen == Items.AIR) firstSeen = item;
            int count = counts.getOrDefault(item, 0) + s.getCount();
            counts.put(item, count);
            // Strictly greater means ties keep the earlier leader. Example: slots of 16
            // cobblestone, 10 iron and 10 iron give cobblestone 16, then iron reaches 20 and wins.
            // Slots of 16 cobblestone and 16 iron keep cobblestone.
            if (count > max) {
                max = count;
                winner = item;
            }
        }
        // Winner is the highest-count item type (first to reach the max on ties). All-empty → AIR.
        return winner == Items.AIR ? firstSeen : winner;
    }

    @Override
    public int getContainerSize() { return INVENTORY_SLOTS; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : contents) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) { return contents.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = ContainerHelper.removeItem(contents, slot, count);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(contents, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        contents.set(slot, stack);
        // The stack is stored before it is clamped, but it is the same object, so the slot ends at
        // most getMaxStackSize. The label is not refreshed here; it waits for the next 20-tick
        // recount.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu becomes invalid once this entity is replaced or the player is 8 or more blocks
        // from the block centre (64 is 8 squared).
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                                     worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public void clearContent() { contents.clear(); }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Each slot is dropped as a copy and then cleared, so a later removal pass finds nothing
        // left to drop again.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < INVENTORY_SLOTS; i++) {
                ItemStack s = contents.get(i);
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                contents.set(i, ItemStack.EMPTY);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ---- Persistence ----

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            // A missing key loads as empty. Because saving skips empty slots, an emptied slot
            // reads back empty and overwrites any stale stack.
            contents.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        // Stored as string id; missing or unparseable ids fall through to AIR.
        String dominantId = in.getStringOr("dominant_item", "");
        // An empty, unparseable or unresolved id leaves the dominant item as AIR.
        if (!dominantId.isEmpty()) {
            final var id = net.minecraft.resources.Identifier.tryParse(dominantId);
            if (id != null) {
                final var resolved = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(id);
                this.dominantItem = (resolved == null) ? Items.AIR : resolved;
            } else {
                this.dominantItem = Items.AIR;
            }
        } else {
            this.dominantItem = Items.AIR;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            ItemStack s = contents.get(i);
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        // AIR is never written; the empty-string default on load maps back to AIR.
        if (dominantItem != Items.AIR) {
            final var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(dominantItem);
            if (id != null) out.putString("dominant_item", id.toString());
        }
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive all stored slots as well as
        // the dominant id.
        return saveCustomOnly(registries);
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // Flag 2 asks the level to send the change to clients; this is skipped on the client
            // side and when no level is set.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // ---- MenuProvider ----

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.labeled_container.title");
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
            int containerId, net.minecraft.world.entity.player.Inventory playerInv, Player player) {
        // The menu wraps this container directly, so slot reads and writes go through the methods
        // above.
        return new com.sylenix.tier.t2_steam.menu.LabeledContainerMenu(containerId, playerInv, this);
    }
}
