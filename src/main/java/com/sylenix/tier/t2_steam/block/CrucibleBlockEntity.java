/*
 * Runs a powered processing machine on a rotational shaft network. On each network tick,
 * onNetworkTick matches a CrucibleRecipe against the three input stacks and checks that the output
 * fits and that the research gate passes. It then adopts the recipe ID and heats or cools
 * temperatureK. Once the recipe's minimum temperature is reached, it advances progress; on
 * completion it consumes inputs by count, fills the output slot and fires the completion hooks.
 * serverTick only cools while no recipe's SU requirement is cached. Progress, temperature, SU and
 * diagnostic fields reach the menu through dataAccess and persist through saveAdditional and
 * loadAdditional.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.CrucibleMenu;
import com.sylenix.tier.t2_steam.recipe.CrucibleRecipe;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The Crucible block entity — three input slots and one output slot,
 * consuming rotational power on the Y axis.
 *
 * <p>Recipe inputs are matched and consumed by count across the three
 * input slots rather than slot by slot.
 *
 * <p>While powered, the internal temperature ramps toward 1300 K; while
 * unpowered it cools back toward 300 K. A recipe only progresses once
 * the temperature reaches the recipe's minimum.
 */
public class CrucibleBlockEntity extends ChalkableBlockEntity
        implements MenuProvider, Container, IRotationalNode, MachineWearHolder {

    /**
     * Inputs must stay at indices 0 to 2: consumeInputsFor loops over i < 3, and canPlaceItem uses
     * SLOT_INPUT_C as its upper bound, so slot 3 refuses placed items.
     */
    public static final int SLOT_INPUT_A = 0;
    public static final int SLOT_INPUT_B = 1;
    public static final int SLOT_INPUT_C = 2;
    public static final int SLOT_OUTPUT  = 3;
    public static final int SLOT_COUNT   = 4;

    /** ContainerData index of the machine wear value. */
    public static final int IDX_WEAR   = 5;
    /**
     * Covers dataAccess indices 0 to 5: progress, total, temperature, SU, diagnostic and wear.
     */
    public static final int DATA_COUNT = 6;

    /**
     * Heating adds HEAT_K_PER_STEP once every HEAT_TICKS_PER_STEP powered network ticks, so going
     * from 300 K to 1300 K takes 1000 / 5 = 200 steps, or 800 ticks. Cooling subtracts 5 K per
     * call with no counter, so the reverse takes 200 calls.
     */
    private static final int OPERATING_TEMP_K  = 1300;
    private static final int ROOM_TEMP_K       = 300;
    private static final int HEAT_TICKS_PER_STEP = 4;
    private static final int HEAT_K_PER_STEP   = 5;

    /**
     * A slot holding ItemStack.EMPTY counts as empty; consumeInputsFor and removeItem put EMPTY
     * back when a stack runs out.
     */
    private final ItemStack[] slots = {
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };

    /**
     * Refreshed from recipe.resolveOutput() on each tick that makes progress, and copied into the
     * output slot on completion. Resets compare it by identity against ItemStack.EMPTY.
     */
    private ItemStack pendingOutput = ItemStack.EMPTY;

    /**
     * Sum of machineWear.advance() results. It is reset to 0 on completion, on a recipe switch, at
     * the research gate and when idling.
     */
    private int progressTicks = 0;

    /** Read-only accessor for the current progress. */
    public int progressTicks() { return progressTicks; }
    /** Read-only accessor — see {@link #progressTicks()}. */
    public int progressTotal() { return progressTotal; }
    /**
     * Only set to recipe.ticks() once the minimum temperature is reached, so it can stay 0 while
     * the crucible heats.
     */
    private int progressTotal = 0;
    /**
     * loadAdditional clamps this to at least ROOM_TEMP_K.
     */
    private int  temperatureK = ROOM_TEMP_K;
    /**
     * ID of the recipe being worked on, used to detect a switch to another recipe. Clearing it on
     * completion lets the next tick adopt the match again.
     */
    @Nullable private Identifier activeRecipeId = null;

    /** Cached SU requirement of the active recipe; 0 when idle. */
    private int suRequiredCached = 0;

    /**
     * Counts powered ticks between heat steps, from 0 to HEAT_TICKS_PER_STEP - 1. It returns to 0
     * when a step lands, when the crucible reaches room temperature, and on idle or gate resets.
     */
    private int heatTickCounter = 0;

    // ----------------------------------------------------------------------
    // Diagnostic state sent to the client, telling why a matching recipe
    // isn't running.
    // ----------------------------------------------------------------------
    public static final int DIAG_NONE             = 0;
    /**
     * Exposed as dataAccess index 4 and never saved.
     */
    public static final int DIAG_NEEDS_RESEARCH   = 1;
    private int crucibleDiagnostic = DIAG_NONE;

    public CrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.CRUCIBLE_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Server side only: flags this position with the ShaftNetworkManager for the level.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * Per-tick logic. Only cools the crucible toward room temperature
     * while no recipe is active.
     */
    public void serverTick() {
        // A recipe caches a nonzero SU need, and while it does, onNetworkTick does the cooling
        // instead. At 5 K per tick, cooling from 1300 K to room temperature takes 200 ticks.
        if (level == null || level.isClientSide()) return;
        if (suRequiredCached == 0 && temperatureK > ROOM_TEMP_K) {
            temperatureK = Math.max(ROOM_TEMP_K, temperatureK - HEAT_K_PER_STEP);
            if (temperatureK == ROOM_TEMP_K) heatTickCounter = 0;
        }
    }

    /**
     * Called by {@link ShaftNetworkManager} when the attached network
     * ticks. Runs the recipe logic: heating while powered, cooling while
     * unpowered, progress once the recipe's minimum temperature is reached,
     * and completion once progress reaches the recipe's tick count.
     */
    @Override
    public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        // Only rpm and the frozen flag decide power; the supplied SU is not compared with the
        // requirement here.
        boolean powered = state != null
                && !state.frozen()
                && state.rpm() > 0;

        List<ItemStack> inputs = List.of(
                slots[SLOT_INPUT_A], slots[SLOT_INPUT_B], slots[SLOT_INPUT_C]
        );
        // findMatchEntry returns the recipe together with its ID, or null when nothing matches.
        Map.Entry<Identifier, CrucibleRecipe> match = CrucibleRecipe.findMatchEntry(inputs);
        CrucibleRecipe recipe = (match == null) ? null : match.getValue();
        Identifier matchedId = (match == null) ? null : match.getKey();

        // Output room is checked before any progress, so a full or mismatched output slot keeps
        // the machine idle, which also stops it heating.
        if (recipe == null || !canStackInto(slots[SLOT_OUTPUT], resolvedFor(recipe))) {
            // No matching recipe or no room for the output: reset to idle
            // and clear any diagnostic.
            if (progressTicks != 0 || progressTotal != 0 || pendingOutput != ItemStack.EMPTY
                    || suRequiredCached != 0 || activeRecipeId != null
                    || crucibleDiagnostic != DIAG_NONE) {
                progressTicks     = 0;
                progressTotal     = 0;
                pendingOutput     = ItemStack.EMPTY;
                suRequiredCached  = 0;
                activeRecipeId    = null;
                // Remaining heat is kept; serverTick cools it off gradually.
                heatTickCounter   = 0;
                crucibleDiagnostic = DIAG_NONE;
                setChanged();
                syncToClient();
            }
            return;
        }
        // Research gate: the recipe matches but hasn't been unlocked.
        // Drop any partial progress, leave the inputs untouched and flag
        // the state to the client.
        if (level instanceof ServerLevel gsl
                && matchedId != null
                && !MachineResearchGate.satisfied(matchedId, gsl, worldPosition)) {
            // Persistence (setChanged) and the client sync are gated separately, so each happens
            // only on an actual change.
            boolean transitioned = (progressTicks != 0
                    || progressTotal != 0
                    || pendingOutput != ItemStack.EMPTY
                    || suRequiredCached != 0
                    || activeRecipeId != null);
            if (transitioned) {
                progressTicks     = 0;
                progressTotal     = 0;
                pendingOutput     = ItemStack.EMPTY;
                suRequiredCached  = 0;
                activeRecipeId    = null;
                heatTickCounter   = 0;
                setChanged();
            }
            if (crucibleDiagnostic != DIAG_NEEDS_RESEARCH) {
                crucibleDiagnostic = DIAG_NEEDS_RESEARCH;
                syncToClient();
            }
            return;
        }
        else {
            // Research gate satisfied; clear a stale diagnostic.
            if (crucibleDiagnostic != DIAG_NONE) {
                crucibleDiagnostic = DIAG_NONE;
                syncToClient();
            }
        }

        // A different recipe now matches: drop the progress made on the
        // previous one.
        if (activeRecipeId != null && !activeRecipeId.equals(matchedId)) {
            progressTicks    = 0;
            progressTotal    = 0;
            pendingOutput    = ItemStack.EMPTY;
            suRequiredCached = 0;
            activeRecipeId   = null;
            setChanged();
            syncToClient();
            return;
        }
        if (activeRecipeId == null) activeRecipeId = matchedId;

        // Refreshed each tick. getSURequired reports it to the network, and a nonzero value stops
        // serverTick from cooling.
        suRequiredCached = recipe.suRequired();

        // Unpowered: cool toward room temperature without advancing progress.
        if (!powered) {
            if (temperatureK > ROOM_TEMP_K) {
                temperatureK = Math.max(ROOM_TEMP_K, temperatureK - HEAT_K_PER_STEP);
                if (temperatureK == ROOM_TEMP_K) heatTickCounter = 0;
                syncToClient();
            }
            return;
        }

        // Once the crucible reaches 1300 K, the counter stops changing until the temperature falls
        // again.
        if (temperatureK < OPERATING_TEMP_K) {
            heatTickCounter++;
            if (heatTickCounter >= HEAT_TICKS_PER_STEP) {
                heatTickCounter = 0;
                temperatureK = Math.min(OPERATING_TEMP_K, temperatureK + HEAT_K_PER_STEP);
            }
        }

        // Block recipe progress until the internal temperature reaches
        // the recipe's minimum.
        if (temperatureK < recipe.minTemperatureK()) {
            syncToClient();
            return;
        }

        progressTotal = recipe.ticks();
        pendingOutput = recipe.resolveOutput();
        // Progress per tick depends on machine wear (see MachineWear).
        progressTicks += machineWear.advance();
        // The output room checked at the top of this tick guarantees that the write below fits.
        // progressTotal, pendingOutput and suRequiredCached stay set until the next tick updates
        // them.
        if (progressTicks >= progressTotal) {
            // Capture the recipe ID before activeRecipeId is cleared.
            Identifier completedId = activeRecipeId;
            consumeInputsFor(recipe);
            if (slots[SLOT_OUTPUT].isEmpty()) {
                // Copying keeps the slot from sharing a stack object with pendingOutput.
                slots[SLOT_OUTPUT] = pendingOutput.copy();
            } else {
                slots[SLOT_OUTPUT].grow(pendingOutput.getCount());
            }
            machineWear.onOperation();
            progressTicks    = 0;
            activeRecipeId   = null;

            // Completion triggers fire after the output has been written.
            if (level instanceof ServerLevel sl && completedId != null) {
                ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                        sl, worldPosition, "crucible", completedId);
                RecipeCompletedHooks.fire(
                        sl, worldPosition, "crucible", completedId);
            }
        }
        setChanged();

        syncToClient();
    }

    /**
     * Delegates to resolveOutput, so the room check and the produced output come from the same
     * call.
     */
    private static ItemStack resolvedFor(CrucibleRecipe recipe) {
        return recipe.resolveOutput();
    }

    /**
     * An empty slot always accepts. Otherwise the item and components must match and the total
     * must fit: 60 existing plus 8 proposed with a maximum of 64 gives 68, which is refused.
     */
    private static boolean canStackInto(ItemStack existing, ItemStack proposed) {
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, proposed)) return false;
        return existing.getCount() + proposed.getCount() <= existing.getMaxStackSize();
    }

    /**
     * Count-aware consumption — runs every input part of the recipe
     * across the 3 input slots by accounting required counts rather
     * than slot-by-slot.
     */
    private void consumeInputsFor(CrucibleRecipe recipe) {
        // Works on a copy of the counts, then writes the slots back. Each ingredient takes from A,
        // then B, then C until its count is met, and a slot can feed several ingredients. Example:
        // needing 5, with A holding 3 and B holding 4 matching items, leaves A at 0 (EMPTY) and B
        // at 2.
        int[] remaining = new int[] {
                slots[SLOT_INPUT_A].getCount(),
                slots[SLOT_INPUT_B].getCount(),
                slots[SLOT_INPUT_C].getCount()
        };
        for (CrucibleRecipe.IngredientCount req : recipe.ingredients()) {
            int need = req.count();
            for (int i = 0; i < 3 && need > 0; i++) {
                ItemStack s = slots[i];
                if (remaining[i] <= 0 || s.isEmpty()) continue;
                if (req.ingredient().test(s)) {
                    int take = Math.min(need, remaining[i]);
                    remaining[i] -= take;
                    need -= take;
                }
            }
        }
        // Slots that hit zero become EMPTY.
        for (int i = 0; i < 3; i++) {
            if (remaining[i] <= 0) {
                slots[i] = ItemStack.EMPTY;
            } else {
                slots[i] = slots[i].copyWithCount(remaining[i]);
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Server only: drops all four slots, the output included, at pos. pendingOutput is
        // discarded rather than dropped, since it is only written into the output slot on
        // completion.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty()) {
                    Block.popResource(level, pos, slots[i].copy());
                }
                slots[i] = ItemStack.EMPTY;
            }
            pendingOutput = ItemStack.EMPTY;
            progressTicks = 0;
            progressTotal = 0;
            activeRecipeId = null;
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ----------------------------------------------------------------------
    // IRotationalNode
    // ----------------------------------------------------------------------

    @Override public RotationalRole getRole()    { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided()        { return 0; }
    @Override public long getSURequired() {
        // Falls back to 16 SU when no recipe's requirement is cached.
        return suRequiredCached > 0 ? suRequiredCached : 16L;
    }
    @Override public int  getPreferredRPM()      { return 4; }
    @Override public Direction.Axis getInputAxis()  { return Direction.Axis.Y; }
    @Override public Direction.Axis getOutputAxis() { return Direction.Axis.Y; }

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SLOT_COUNT ? slots[slot] : ItemStack.EMPTY;
    }
    /**
     * split shrinks the slot's own stack; once it is drained, the slot is set to EMPTY and the
     * change is synced.
     */
    @Override public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack current = slots[slot];
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        if (current.isEmpty()) slots[slot] = ItemStack.EMPTY;
        setChanged();
        syncToClient();
        return split;
    }
    /**
     * Hands back the slot's stack object without marking changed or syncing.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack out = slots[slot];
        slots[slot] = ItemStack.EMPTY;
        return out;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        // Stores the given stack object as is, marks the entity changed and does not sync.
        slots[slot] = stack;
        setChanged();
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the three input slots accept items; the output slot is fill-only.
        return slot >= 0 && slot <= SLOT_INPUT_C;
    }
    @Override public boolean stillValid(Player player) {
        // Valid while this entity still occupies its position and the player stays within 8 blocks
        // of the block centre (squared distance under 64).
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0;
    }
    /**
     * Empties the slots only; progress, temperature and the active recipe are left as they are.
     */
    @Override public void clearContent() {
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.EMPTY;
        setChanged();
    }

    @Override public Component getDisplayName() {
        return Component.translatable("container.sylenix.crucible");
    }

    @Nullable
    @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives this container and dataAccess, so it reads live fields rather than
        // copies.
        return new CrucibleMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Indices 0 to 4 map to fields both ways; index 5 (wear) is readable only, since set ignores
     * it. Unknown indices read as 0.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int i) {
            return switch (i) {
                case 0 -> progressTicks;
                case 1 -> progressTotal;
                case 2 -> temperatureK;
                case 3 -> suRequiredCached;
                case 4 -> crucibleDiagnostic;
                // Read-only: machine wear.
                case IDX_WEAR -> machineWear.wear();
                default -> 0;
            };
        }
        // Writes the synced values into this instance's fields.
        @Override public void set(int i, int v) {
            switch (i) {
                case 0 -> progressTicks = v;
                case 1 -> progressTotal = v;
                case 2 -> temperatureK  = v;
                case 3 -> suRequiredCached = v;
                case 4 -> crucibleDiagnostic = v;
                default -> {}
            }
        }
        @Override public int getCount() { return DATA_COUNT; }
    };

    // ----------------------------------------------------------------------
    // Cumulative machine wear.
    // ----------------------------------------------------------------------
    private final MachineWear machineWear = new MachineWear();

    /**
     * The same MachineWear instance is used for progress advances, operation counts, dataAccess
     * and persistence.
     */
    @Override public MachineWear machineWear() {
        return this.machineWear;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        machineWear.load(in);
        slots[SLOT_INPUT_A] = in.read("input_a", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_INPUT_B] = in.read("input_b", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_INPUT_C] = in.read("input_c", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_OUTPUT]  = in.read("output",  ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        temperatureK  = Math.max(ROOM_TEMP_K, in.getIntOr("temperature_k", ROOM_TEMP_K));
        suRequiredCached = Math.max(0, in.getIntOr("su_required", 0));
        heatTickCounter  = Math.max(0, Math.min(HEAT_TICKS_PER_STEP - 1,
                in.getIntOr("heat_tick_counter", 0)));
        activeRecipeId = in.read("active_recipe_id", Identifier.CODEC).orElse(null);
        // The diagnostic is not persisted; the next network tick recomputes it.
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        if (!slots[SLOT_INPUT_A].isEmpty()) out.store("input_a", ItemStack.CODEC, slots[SLOT_INPUT_A]);
        if (!slots[SLOT_INPUT_B].isEmpty()) out.store("input_b", ItemStack.CODEC, slots[SLOT_INPUT_B]);
        if (!slots[SLOT_INPUT_C].isEmpty()) out.store("input_c", ItemStack.CODEC, slots[SLOT_INPUT_C]);
        if (!slots[SLOT_OUTPUT].isEmpty())  out.store("output",  ItemStack.CODEC, slots[SLOT_OUTPUT]);
        if (!pendingOutput.isEmpty())       out.store("pending_output", ItemStack.CODEC, pendingOutput);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("temperature_k",  temperatureK);
        out.putInt("su_required",    suRequiredCached);
        if (heatTickCounter != 0) out.putInt("heat_tick_counter", heatTickCounter);
        if (activeRecipeId != null) out.store("active_recipe_id", Identifier.CODEC, activeRecipeId);
    }
}
