/*
 * Runs a one-worker expedition post: the player picks a route, a mode and provisions, then calls
 * arm(), and the assigned worker's tickProfession drives the post through IDLE, AWAY and RETURNED.
 * On departure the post consumes provisions for tripDays() and stores an absolute return time.
 * Once that time is reached, Expedition.forMode(mode) resolves the trip and the post credits
 * coins, inserts rewards, and applies kit loss and injury. The setters and state transitions call
 * setChanged and syncToClient, which ship the full saved data (containers included) to clients.
 * saveAdditional and loadAdditional persist every field under fixed keys.
 */
package com.sylenix.npc.profession.expedition;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.economy.Coins;
import com.sylenix.economy.merchant.Merchant;
import com.sylenix.economy.merchant.MerchantRegistry;
import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.menu.ExpeditionPostMenu;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.ProfessionHost;
import com.sylenix.npc.profession.ShiftConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Expedition Post: sends its single assigned worker out on a trip along the selected
 * route. Holds sale cargo (Merchant mode), a provision kit, and a loot output.
 */
public class ExpeditionPostBlockEntity extends BlockEntity implements MenuProvider, ProfessionHost {

    /**
     * These counts bound the save, load and emptiness loops below. EXPEDITION_TICKS_PER_DAY is one
     * full Minecraft day-night cycle.
     */
    public static final int SALE_SLOTS = 9;
    public static final int PROVISION_SLOTS = 4;
    public static final int OUTPUT_SLOTS = 3;
    public static final long EXPEDITION_TICKS_PER_DAY = 24000L;

    /**
     * The accessors return these containers directly, so callers change them in place; a merchant
     * resolve empties sold slots in saleCargo.
     */
    private final SimpleContainer saleCargo = new SimpleContainer(SALE_SLOTS);
    private final SimpleContainer provisions = new SimpleContainer(PROVISION_SLOTS);
    private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOTS);
    /**
     * Holds at most one worker because of maxWorkers(); only index 0 is written on save.
     */
    private final List<UUID> roster = new ArrayList<>(1);
    private ShiftConfig shift = ShiftConfig.DEFAULT;

    /**
     * A MerchantRegistry id that sets trip length, buy-order candidates, sale prices and the
     * exploration table.
     */
    @Nullable private Identifier selectedRoute = null;
    private Profession mode = Profession.MERCHANT;
    /** Buy order: one item from the selected region's buyable items. Null = no buying. */
    @Nullable private Identifier orderItem = null;
    /** Destination pin. Null = none set. */
    @Nullable private GlobalPos dest = null;
    /**
     * armed is a one-shot request: departure clears it, and so does a return. returnGameTime is
     * absolute level game time.
     */
    private ExpeditionState state = ExpeditionState.IDLE;
    private boolean armed = false;
    private long returnGameTime = 0L;
    /** Last completed trip's coin payout for the menu summary; -1 = none yet. */
    private int lastPayout = -1;
    /** Has the employer received the letter for their first return yet? */
    private boolean firstReturnAnnounced = false;

    private static final Identifier FACTOR_FIRST_MERCHANT_LETTER =
            Identifier.fromNamespaceAndPath("sylenix", "factor_first_merchant");

    public ExpeditionPostBlockEntity(BlockPos pos, BlockState blockState) {
        // The raw cast lets the registered type fit the generic BlockEntity constructor.
        super((BlockEntityType) NpcFacade.EXPEDITION_POST_BE.get(), pos, blockState);
    }

    public SimpleContainer saleCargo() { return saleCargo; }
    public SimpleContainer provisions() { return provisions; }
    public SimpleContainer output() { return output; }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Cargo, provisions and rewards drop on any removal: a player's break, an explosion or a
        // replaced block.
        if (level != null && !level.isClientSide()) {
            // Runs only server-side, so the items spawn once. Dropping all three containers before
            // super keeps any removal from deleting stored items.
            Containers.dropContents(level, pos, saleCargo);
            Containers.dropContents(level, pos, provisions);
            Containers.dropContents(level, pos, output);
        }
        super.preRemoveSideEffects(pos, state);
    }

    public ExpeditionState state() { return state; }
    @Nullable public Identifier selectedRoute() { return selectedRoute; }
    public boolean armed() { return armed; }
    public long returnGameTime() { return returnGameTime; }
    public int lastPayout() { return lastPayout; }

    public Profession mode() { return mode; }

    /** Buy order; null when no order set. */
    @Nullable public Identifier orderItem() { return orderItem; }

    /** Destination pin; null when none set. */
    @Nullable public GlobalPos destination() { return dest; }
    public void setDestination(@Nullable GlobalPos g) {
        // Frozen while a trip is out, like mode.
        if (state == ExpeditionState.AWAY) return;
        this.dest = g;
        setChanged(); syncToClient();
    }

    /** Cycle the buy order through the selected region's buyable items (null when the
     *  region buys nothing). */
    public void cycleOrderItem() {
        // The order cycles through buyables. Example with [a, b, c]: null gives index -1, so a; c
        // gives (2+1)%3 = 0, so a. An order missing from the current list (for example after a
        // route change) also restarts at a.
        Merchant region = selectedRoute == null ? null
                : MerchantRegistry.get(selectedRoute).orElse(null);
        if (region == null) { orderItem = null; setChanged(); syncToClient(); return; }
        List<Identifier> buyables = new ArrayList<>();
        for (var e : region.entries()) if (e.buyPrice() > 0) buyables.add(e.item());
        if (buyables.isEmpty()) { orderItem = null; setChanged(); syncToClient(); return; }
        int idx = orderItem == null ? -1 : buyables.indexOf(orderItem);
        orderItem = buyables.get((idx + 1) % buyables.size());
        setChanged(); syncToClient();
    }

    /**
     * Unlike mode and destination, this is accepted while AWAY, and both expedition kinds read the
     * route again when the trip resolves.
     */
    public void setSelectedRoute(@Nullable Identifier region) {
        selectedRoute = region;
        setChanged(); syncToClient();
    }

    /** Ignored while a trip is out. */
    public void setMode(Profession m) {
        // resolve calls Expedition.forMode(mode) at return time, so a change here mid-trip would
        // resolve with a different expedition.
        if (state == ExpeditionState.AWAY) return;
        mode = m;
        setChanged(); syncToClient();
    }

    /** Arm the post for the next departure. A RETURNED post is first reset to IDLE,
     *  clearing the last payout. */
    public void arm() {
        // Arming while AWAY has no lasting effect, because the return branch resets armed to
        // false.
        if (state == ExpeditionState.RETURNED) { state = ExpeditionState.IDLE; lastPayout = -1; }
        armed = true;
        setChanged(); syncToClient();
    }

    // --- ProfessionHost ---
    @Override public Profession profession() { return mode; }
    @Override public int maxWorkers() { return 1; }
    @Override public List<UUID> assignedWorkers() { return roster; }

    @Override public boolean tryAssign(SylenixWorker worker) {
        // Capacity is checked before duplicates, so a full roster rejects even the worker already
        // in it.
        if (roster.size() >= maxWorkers()) return false;
        if (roster.contains(worker.getUUID())) return false;
        roster.add(worker.getUUID());
        setChanged(); syncToClient();
        return true;
    }

    @Override public void unassign(UUID workerId) {
        // Syncs only when a UUID was actually removed.
        if (roster.remove(workerId)) { setChanged(); syncToClient(); }
    }

    @Override public BlockPos standPos() {
        BlockState st = getBlockState();
        if (st.hasProperty(HorizontalDirectionalBlock.FACING)) {
            // The worker stands on the tile in front of the block's facing; blocks without FACING
            // fall back to the tile above.
            return worldPosition.relative(st.getValue(HorizontalDirectionalBlock.FACING));
        }
        return worldPosition.above();
    }

    @Override public ShiftConfig shift() { return shift; }
    public void setShift(ShiftConfig s) { shift = s; setChanged(); syncToClient(); }

    @Override
    public void tickProfession(ServerLevel level, SylenixWorker worker) {
        switch (state) {
            case IDLE -> {
                if (!armed) return;
                Expedition exp = Expedition.forMode(mode);
                // Checked before provisions so that a failed mode requirement consumes nothing.
                if (!exp.canDepart(this)) return;            // mode-specific departure requirements

                // All-or-nothing: the worker leaves fully provisioned or not at all.
                int days = tripDays();
                // Both the check and the consumption use the same days value, so the check guards
                // the consumption.
                if (!Provisions.satisfied(provisions, days)) return;
                Provisions.consume(provisions, days);

                worker.enterExpedition();
                // Trip length plus up to +/-10% of a day of jitter.
                long jitter = (long) ((level.getRandom().nextDouble() - 0.5) * 0.2 * EXPEDITION_TICKS_PER_DAY);
                returnGameTime = level.getGameTime() + days * EXPEDITION_TICKS_PER_DAY + jitter;
                state = ExpeditionState.AWAY;
                armed = false;
                setChanged(); syncToClient();
            }
            case AWAY -> {
                // Polled on every worker tick until the stored time passes.
                if (level.getGameTime() < returnGameTime) return;

                // Resolution may mutate the post: the merchant path clears sold cargo slots.
                ExpeditionResult res = Expedition.forMode(mode).resolve(this, worker, level, level.getRandom());

                // The int that Coins.credit returns is dropped as sovereign items above the post.
                // Coins go in before rewards, so coins get first claim on output space.
                int overflow = Coins.credit(output, Coins.sovereign(), res.coins());
                if (overflow > 0) {
                    Block.popResource(level, worldPosition.above(),
                            new ItemStack(Coins.sovereign(), overflow));
                }
                insertRewards(level, res.rewards());

                // Provisions were already consumed at departure, so this clears one slot of what
                // remains.
                if (res.kitLost()) loseKitItem();
                // 6000 ticks is five minutes at 20 ticks per second.
                if (res.injured()) worker.setInjured(6000);   // ~5 min real time

                worker.returnFromExpedition();
                announceFirstReturn(level, worker);
                // Records the full payout, including any coins that spilled into the world.
                lastPayout = res.coins();
                state = ExpeditionState.RETURNED;
                armed = false;
                setChanged(); syncToClient();
            }
            // Stays inert until arm() resets the post to IDLE.
            case RETURNED -> { /* inert: awaiting re-arming */ }
        }
    }

    /** True when the sale cargo holds nothing. */
    public boolean saleCargoEmpty() {
        for (int i = 0; i < SALE_SLOTS; i++) if (!saleCargo.getItem(i).isEmpty()) return false;
        return true;
    }

    /** Trip length in days from the selected route; 2 when no route is selected or the
     *  route is unknown. */
    public int tripDays() {
        // Example: a route missing from the registry and a null route both give 2 days.
        return selectedRoute == null ? 2
                : MerchantRegistry.get(selectedRoute)
                        .map(Merchant::tripDays).orElse(2);
    }

    /** On a kit-loss event, clear the first filled provision slot among slots 2, 1, 0. */
    private void loseKitItem() {
        // Slot 3 is never cleared; an empty slot 0 means nothing is lost.
        if (!provisions.getItem(2).isEmpty()) provisions.setItem(2, ItemStack.EMPTY);
        else if (!provisions.getItem(1).isEmpty()) provisions.setItem(1, ItemStack.EMPTY);
        else if (!provisions.getItem(0).isEmpty()) provisions.setItem(0, ItemStack.EMPTY);
    }

    /** Merge-first insert into the 3 output slots so multiple rewards of the same kind
     *  stack together instead of each claiming a fresh slot; overflow spills to the world. */
    private void insertRewards(ServerLevel level, List<ItemStack> rewards) {
        // Trace with a 64-stack item: a reward of 100 where slot 0 holds 40 tops slot 0 up by 24,
        // puts 64 in the first empty slot and 12 in the next; anything left is popped above the
        // post.
        for (ItemStack reward : rewards) {
            // Works on a copy so that shrinking does not alter the reward list passed in.
            ItemStack remaining = reward.copy();
            int max = remaining.getMaxStackSize();
            // Pass 1: top up any existing matching stack.
            for (int i = 0; i < OUTPUT_SLOTS && !remaining.isEmpty(); i++) {
                ItemStack slot = output.getItem(i);
                if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, remaining)) {
                    int room = slot.getMaxStackSize() - slot.getCount();
                    int move = Math.min(room, remaining.getCount());
                    if (move > 0) { slot.grow(move); remaining.shrink(move); }
                }
            }
            // Pass 2: fill empty slots.
            for (int i = 0; i < OUTPUT_SLOTS && !remaining.isEmpty(); i++) {
                if (output.getItem(i).isEmpty()) {
                    // split removes the moved count from remaining, which ends the loop once it is
                    // empty.
                    output.setItem(i, remaining.split(Math.min(max, remaining.getCount())));
                }
            }
            if (!remaining.isEmpty()) {
                Block.popResource(level, worldPosition.above(), remaining);
            }
        }
    }

    /** Sends the employer a one-time letter on the first return while they are online. */
    private void announceFirstReturn(ServerLevel level,
                                     SylenixWorker worker) {
        // The flag is set only after delivery, so an offline or missing employer leaves it false
        // for a later return.
        if (firstReturnAnnounced) return;
        UUID employer = worker.employerUUID();
        if (employer == null || level.getServer() == null) return;
        ServerPlayer player =
                level.getServer().getPlayerList().getPlayer(employer);
        if (player == null) return; // retried on a later return
        LetterDelivery.enqueueImmediately(player, FACTOR_FIRST_MERCHANT_LETTER);
        firstReturnAnnounced = true;
    }

    /**
     * Setting the time to 0 makes the next AWAY tick resolve. Unlike the setters, it does not sync
     * clients.
     */
    public void makeReturnDueNowForTest() {
        if (state == ExpeditionState.AWAY) { returnGameTime = 0L; setChanged(); }
    }

    /**
     * Empty slots are not written; loadAdditional reads absent keys as ItemStack.EMPTY, so absence
     * means empty.
     */
    @Override protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SALE_SLOTS; i++) {
            ItemStack s = saleCargo.getItem(i);
            if (!s.isEmpty()) out.store("Sale" + i, ItemStack.CODEC, s);
        }
        for (int i = 0; i < PROVISION_SLOTS; i++) {
            ItemStack s = provisions.getItem(i);
            if (!s.isEmpty()) out.store("Prov" + i, ItemStack.CODEC, s);
        }
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            ItemStack s = output.getItem(i);
            if (!s.isEmpty()) out.store("Out" + i, ItemStack.CODEC, s);
        }
        // Only the first roster entry is stored, matching the one-worker capacity.
        if (!roster.isEmpty()) out.store("Worker", UUIDUtil.CODEC, roster.get(0));
        out.store("Shift", ShiftConfig.CODEC, shift);
        if (selectedRoute != null) out.store("Route", Identifier.CODEC, selectedRoute);
        if (orderItem != null) out.store("Order", Identifier.CODEC, orderItem);
        if (dest != null) out.store("Dest", GlobalPos.CODEC, dest);
        // Enums are saved by name and read back with valueOf.
        out.putString("Mode", mode.name());
        out.putString("State", state.name());
        out.putBoolean("Armed", armed);
        out.putLong("ReturnGameTime", returnGameTime);
        // The -1 "no payout" marker is left out and restored as -1 on load.
        if (lastPayout >= 0) out.putInt("LastPayout", lastPayout);
        out.putBoolean("FirstReturnAnnounced", firstReturnAnnounced);
    }

    @Override protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Every slot is overwritten, so stale contents from a previous load are cleared.
        for (int i = 0; i < SALE_SLOTS; i++) {
            saleCargo.setItem(i, in.read("Sale" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        for (int i = 0; i < PROVISION_SLOTS; i++) {
            provisions.setItem(i, in.read("Prov" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            output.setItem(i, in.read("Out" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        roster.clear();
        in.read("Worker", UUIDUtil.CODEC).ifPresent(roster::add);
        shift = in.read("Shift", ShiftConfig.CODEC).orElse(ShiftConfig.DEFAULT);
        selectedRoute = in.read("Route", Identifier.CODEC).orElse(null);
        orderItem = in.read("Order", Identifier.CODEC).orElse(null);
        dest = in.read("Dest", GlobalPos.CODEC).orElse(null);
        // A missing or unrecognised name falls back to MERCHANT or IDLE rather than failing the
        // load.
        try { mode = Profession.valueOf(in.getString("Mode").orElse("MERCHANT")); }
        catch (IllegalArgumentException e) { mode = Profession.MERCHANT; }
        try { state = ExpeditionState.valueOf(in.getString("State").orElse("IDLE")); }
        catch (IllegalArgumentException e) { state = ExpeditionState.IDLE; }
        armed = in.getBooleanOr("Armed", false);
        returnGameTime = in.getLong("ReturnGameTime").orElse(0L);
        lastPayout = in.getInt("LastPayout").orElse(-1);
        firstReturnAnnounced = in.getBooleanOr("FirstReturnAnnounced", false);
    }

    protected void syncToClient() {
        // This is skipped on the client. On the server, sendBlockUpdated leads to getUpdatePacket
        // being sent to nearby clients.
        if (level instanceof ServerLevel) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields as saveAdditional, including all three containers, so
        // the menu can show them.
        return saveCustomOnly(registries);
    }

    @Override public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public Component getDisplayName() {
        return Component.translatable("block.sylenix.expedition_post");
    }

    @Override public @Nullable AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu gets this block entity and works on its containers directly.
        return new ExpeditionPostMenu(id, inv, this);
    }
}
