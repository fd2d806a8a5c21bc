/*
 * Runs a one-cook kitchen station. tickProfession, called with a worker, walks the cook to the
 * stand spot. It then matches a meal recipe against the nine-slot input and finds the nearest
 * pantry within 128 blocks. Ingredients are consumed only once the meal fits in that pantry.
 * serverTick checks the shift every 20 ticks, setting OFF_SHIFT, or IDLE when no cook is assigned.
 * status is not saved but rides in the update tag, so clients see it after each syncToClient.
 */
package com.sylenix.npc.profession.cook;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.PantryBlockEntity;
import com.sylenix.npc.block.PantryRegistry;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.menu.KitchenMenu;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.ProfessionHost;
import com.sylenix.npc.profession.ShiftConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/** Kitchen station manned by a cook: turns ingredients from its input grid into meals and
 *  stores them in the nearest pantry in range. */
public class KitchenBlockEntity extends BlockEntity implements MenuProvider, ProfessionHost {
    public static final int INPUT_SLOTS = 9;      // ingredient input grid
    public static final int PANTRY_RANGE = 128;   // search radius to find a pantry
    /**
     * This is a squared distance, so the cook counts as arrived within 2 blocks of the stand
     * spot's center.
     */
    private static final double ARRIVAL_RADIUS_SQR = 4.0;
    private static final double WALK_SPEED = 0.6;
    private static final int STATUS_TICK_INTERVAL = 20;

    /**
     * Forwards container changes to the block entity, so any edit to the grid, including recipe
     * consumption, marks the entity dirty for saving.
     */
    private final SimpleContainer input = new SimpleContainer(INPUT_SLOTS) {
        @Override public void setChanged() { super.setChanged(); KitchenBlockEntity.this.setChanged(); }
    };
    private final List<UUID> roster = new ArrayList<>();

    private ShiftConfig shift = ShiftConfig.DEFAULT;
    private int cooldown = 0;
    /**
     * Neither this counter nor status is written by saveAdditional. Status reaches clients only
     * through getUpdateTag.
     */
    private transient int statusTickCounter = 0;
    private transient KitchenStatus status = KitchenStatus.IDLE;

    public KitchenBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.KITCHEN_BE.get(), pos, state);
    }

    public SimpleContainer input() { return input; }
    public KitchenStatus status() { return status; }

    // ProfessionHost
    @Override public Profession profession() { return Profession.COOK; }
    @Override public int maxWorkers() { return 1; }
    /**
     * Returns a copy, so callers can change the roster only through tryAssign and unassign.
     */
    @Override public List<UUID> assignedWorkers() { return new ArrayList<>(roster); }

    @Override
    public boolean tryAssign(SylenixWorker worker) {
        // Rejects a second worker while one is assigned, since maxWorkers is 1, and rejects a
        // repeat of the same UUID.
        if (roster.size() >= maxWorkers() || roster.contains(worker.getUUID())) return false;
        roster.add(worker.getUUID());
        setChanged();
        syncToClient();
        return true;
    }

    @Override
    public void unassign(UUID workerId) {
        if (roster.remove(workerId)) {
            setChanged();
            syncToClient();
        }
    }

    @Override
    public BlockPos standPos() {
        BlockState s = this.getBlockState();
        if (s.hasProperty(HorizontalDirectionalBlock.FACING)) {
            // The stand spot is the block in front of the kitchen's face. A state without FACING
            // falls back to the block above.
            return worldPosition.relative(s.getValue(HorizontalDirectionalBlock.FACING));
        }
        return worldPosition.above();
    }

    @Override public ShiftConfig shift() { return shift; }
    public void setShift(ShiftConfig shift) { this.shift = shift; setChanged(); syncToClient(); }

    // Tick
    @Override
    public void tickProfession(ServerLevel level, SylenixWorker worker) {
        // Throttles work: each call while the cooldown is above zero only counts it down.
        if (cooldown > 0) { cooldown--; return; }
        // Higher efficiency shortens the wait: 1.0 gives 10 calls, 2.0 gives 5 and 0.4 gives 25.
        // The floor of 1 keeps very high efficiency from reaching 0. The cooldown is set before
        // the distance check, so walking steps are paced too.
        cooldown = Math.max(1, (int) Math.round(10.0 / worker.effectiveEfficiency()));

        BlockPos stand = standPos();
        double distSqr = worker.distanceToSqr(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        if (distSqr > ARRIVAL_RADIUS_SQR) {
            worker.getNavigation().moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, WALK_SPEED);
            return;   // status stays as last set
        }

        // Only matches here; nothing is consumed yet, so any later failure leaves the ingredients
        // in place.
        Optional<MealRecipe> match = MealRecipe.LOADER.firstMatch(input);
        if (match.isEmpty()) {
            setStatus(KitchenStatus.NO_INGREDIENTS);
            return;
        }

        Optional<BlockPos> pantryPos = PantryRegistry.nearestWithin(level.dimension(), worldPosition, PANTRY_RANGE);
        // A registry hit whose block entity is no longer a pantry counts the same as no pantry.
        if (pantryPos.isEmpty() || !(level.getBlockEntity(pantryPos.get()) instanceof PantryBlockEntity pantry)) {
            setStatus(KitchenStatus.NO_PANTRY);
            return;
        }

        ItemStack meal = match.get().output().resolve();
        if (meal.isEmpty()) {
            // The recipe's output could not be resolved to an item.
            setStatus(KitchenStatus.NO_INGREDIENTS);
            return;
        }

        // The meal is inserted before ingredients are consumed. A full pantry therefore leaves the
        // input unchanged, and the same recipe is tried again after the next cooldown.
        if (!pantry.tryInsert(meal)) {
            setStatus(KitchenStatus.PANTRY_FULL);
            return;
        }

        match.get().consume(input);
        setChanged();
        setStatus(KitchenStatus.COOKING);
    }

    // serverTick
    public static void serverTick(Level level, BlockPos pos, BlockState state, KitchenBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        // The counter grows only on the server and resets at 20, so the shift check runs once
        // every 20 ticks of this entity.
        if (++be.statusTickCounter < STATUS_TICK_INTERVAL) return;
        be.statusTickCounter = 0;

        // isOnShift reduces this time modulo 24000. For example, 30000 reads as 6000, inside the
        // default 0 to 12000 window.
        boolean onShift = be.shift.isOnShift(sl.getOverworldClockTime());
        if (!onShift) {
            be.setStatus(KitchenStatus.OFF_SHIFT);
        } else if (be.roster.isEmpty()) {
            // An empty roster replaces any status left over from a cook who has been unassigned.
            be.setStatus(KitchenStatus.IDLE);
        }
        // Otherwise leave whatever status tickProfession just set.
    }

    private void setStatus(KitchenStatus s) {
        // Skips unchanged statuses, so repeating the same result after every cooldown doesn't send
        // a block update each time.
        if (this.status == s) return;
        this.status = s;
        syncToClient();
    }

    // MenuProvider
    @Override public Component getDisplayName() { return Component.translatable("block.sylenix.kitchen"); }

    @Nullable @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new KitchenMenu(id, inv, this);
    }

    // NBT
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("Shift", ShiftConfig.CODEC, shift);
        // The roster is saved so the assignment survives reloads. The input grid writes only
        // non-empty slots, under keys In0 to In8.
        output.store("Roster", UUIDUtil.CODEC.listOf(), roster);
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack s = input.getItem(i);
            if (!s.isEmpty()) output.store("In" + i, ItemStack.CODEC, s);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing or unreadable Shift falls back to the default window 0 to 12000 without night
        // work.
        shift = in.read("Shift", ShiftConfig.CODEC).orElse(ShiftConfig.DEFAULT);
        roster.clear();
        roster.addAll(in.read("Roster", UUIDUtil.CODEC.listOf()).orElse(new ArrayList<>()));
        // Missing keys load as empty stacks, so every slot is overwritten and no stale item
        // survives a load.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            input.setItem(i, in.read("In" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        // Only the update tag carries the status; a save has none and loads IDLE.
        status = KitchenStatus.valueOf(in.getStringOr("Status", KitchenStatus.IDLE.name()));
    }

    // sync
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider r) {
        // Status is added only here, which is why a saved file never carries it.
        CompoundTag tag = this.saveCustomOnly(r);
        tag.putString("Status", status.name());
        return tag;
    }
    /**
     * The packet carries getUpdateTag's contents: saveAdditional's shift, roster and input, and
     * the status.
     */
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void syncToClient() {
        // sendBlockUpdated with the same old and new state flags the block as changed, so nearby
        // clients receive getUpdatePacket. It is skipped before a level is set and on the client.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
