/*
 * Runs a coking kiln as a multiblock controller that burns fuel to heat itself and turns coking
 * inputs into coke and coal tar. serverTick first checks the structure, then burns fuel and moves
 * the temperature, then advances the current cook through tryStartRecipe, completeRecipe and
 * cancelProgress. The four slot fields are shared by the tick logic, the Container methods and the
 * read-only output slot view. The menu reads progress, temperature, tar and burn through
 * dataAccess, and external fluid handlers can only drain the tar tank. All of this state is saved
 * and loaded by saveAdditional and loadAdditional, and the same data is sent to clients in the
 * update tag.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.quest.event.hooks.MultiblockFormedHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.CokeKilnMenu;
import com.sylenix.tier.t1_mechanical.recipe.CokingRecipe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

/**
 * Tier-1 Coke Kiln controller BE.
 *
 * <h3>What this thing does</h3>
 *
 * Fuel slot burns using kiln-local burn times. Input slot holds a
 * coking input; output slot holds coke; a coal-tar tank fills as a
 * side-product. The twist is <b>temperature</b>: each
 * {@link CokingRecipe} demands a minimum kiln temperature
 * ({@link #temperatureK()}) to produce its output at all. If the kiln
 * runs cooler, the recipe stalls — progress is neither lost nor
 * advanced. If the kiln runs hotter, nothing gets extra speed. While
 * fuel burns the temperature climbs toward {@link #CAP_K}; without
 * fuel it bleeds back toward {@link #ROOM_TEMP_K}.
 */
public class CokeKilnControllerBlockEntity extends AbstractMultiblockController
        implements MenuProvider, Container {

    /** Id of the Coke Kiln pattern. */
    public static final Identifier PATTERN_ID =
            Identifier.parse("sylenix:coke_kiln");

    /**
     * Type key sent with each completed recipe id to the research trigger and the quest hooks.
     */
    private static final String RECIPE_TYPE = "coking_recipe";

    // ---- Temperature model constants ----

    /** Room ambient temperature in Kelvin. Target for bleed-down. */
    private static final int ROOM_TEMP_K = 300;

    /** Maximum sustainable kiln temperature. Burning items push the gauge toward this cap. */
    private static final int CAP_K = 1100;

    /** Ramp-up cadence while the kiln is burning — +1K every N ticks. */
    private static final int RISE_INTERVAL_TICKS = 4;

    /** Bleed-down cadence while the kiln has no fuel — -1K every N ticks. */
    private static final int BLEED_INTERVAL_TICKS = 20;

    // ---- Coal-tar tank ----

    /** 4 buckets of coal tar capacity. */
    private static final int TANK_CAPACITY_MB = 4000;

    /** 1 bucket = 1000mB. */
    private static final int BUCKET_MB = 1000;

    // ---- Slot indices ----

    public static final int SLOT_FUEL = 0;
    public static final int SLOT_INPUT = 1;
    public static final int SLOT_KINDLING = 2;
    public static final int SLOT_OUTPUT = 3;
    /**
     * getItem, setItem and canPlaceItem handle indices 0 to 3 only, so SLOT_COUNT has to match the
     * number of slot fields.
     */
    public static final int SLOT_COUNT = 4;

    // ---- Burn-time table (kiln-local, NOT vanilla DTP) ----

    /** Kiln-local burn times in ticks, seeded at class init. */
    private static final Map<Item, Integer> BURN_TIMES = new HashMap<>();
    static {
        // Worked example: one coal gives 1200 burn ticks, and at one kelvin per
        // RISE_INTERVAL_TICKS that is about 300 K of heating.
        BURN_TIMES.put(Items.COAL, 1200);
        BURN_TIMES.put(Items.CHARCOAL, 1000);
        BURN_TIMES.put(Items.COAL_BLOCK, 10800);
    }

    /** Burn-time lookup; falls back to flat values for the sawdust / coke / block items. */
    private static int burnTimeFor(ItemStack stack) {
        // The exact-item table is checked before the mod items, which are matched with stack.is.
        // An item found in neither returns 0, so isFuel rejects it and serverTick never consumes
        // it.
        Integer t = BURN_TIMES.get(stack.getItem());
        if (t != null) return t;
        if (stack.is(Tier1Mechanical.SAWDUST.get()))
            return 160;
        if (stack.is(Tier1Mechanical.COKE.get()))
            return 1550;
        if (stack.is(Tier1Mechanical.BLOCK_OF_CHARCOAL_ITEM.get()))
            return 9000;
        if (stack.is(Tier1Mechanical.BLOCK_OF_COKE_ITEM.get()))
            return 13950;
        return 0;
    }

    public static boolean isFuel(ItemStack stack) {
        return burnTimeFor(stack) > 0;
    }

    /**
     * An item is a coking input when the loaded {@link CokingRecipe} set
     * has an entry keyed by its registry id.
     */
    public static boolean isCokingInput(ItemStack stack) {
        // Empty stacks are rejected before the registry lookup. The match uses only the item id,
        // so stack components do not matter here.
        if (stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && CokingRecipe.all().containsKey(id);
    }

    // ---- Inventory state ----

    private ItemStack fuelSlot = ItemStack.EMPTY;
    private ItemStack inputSlot = ItemStack.EMPTY;
    private ItemStack kindlingSlot = ItemStack.EMPTY;
    private ItemStack outputSlot = ItemStack.EMPTY;

    // ---- Cook-progress state ----

    private ItemStack pendingCokeOutput = ItemStack.EMPTY;
    /**
     * Tar amount recorded when the cook starts and added to the tank only when it completes.
     */
    private int pendingCoalTarMb = 0;

    /**
     * Id of the recipe that started the current cook. It is null while idle, and serverTick
     * cancels the cook when the input's matching recipe has a different id.
     */
    @Nullable
    private Identifier pendingRecipeId = null;
    private int progressTicks = 0;
    /**
     * A value of 0 means no cook is running, and serverTick then tries to start one instead of
     * advancing.
     */
    private int progressTotal = 0;

    // ---- Temperature + fuel-burn state ----

    private int temperatureK = ROOM_TEMP_K;
    private int burnTicksRemaining = 0;
    /**
     * Used only for the burn gauge. It is reset to 0 once the burn runs out.
     */
    private int burnTicksTotal = 0;

    // ---- Coal-tar tank ----

    private int coalTarMb = 0;

    /**
     * Counts ticks since load and is not saved. The 20-tick revalidation and the rise and bleed
     * steps all use it as their clock.
     */
    private long localTick = 0L;
    /**
     * Set by markDirtyForRevalidate and cleared after one revalidation at the start of the next
     * serverTick.
     */
    private boolean revalidatePending = false;

    /** Coal-Tar tank exposed via the slotted-fluid surface. Extract-only. */
    private final SlottedFluidHandler.Tank coalTarTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            if (coalTarMb <= 0) return FluidStack.EMPTY;
            return new FluidStack(SylenixFluids.COAL_TAR_SOURCE.get(), coalTarMb);
        }
        @Override public int capacity() { return TANK_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) { return false; }
        @Override public void set(FluidStack stack) {
            coalTarMb = stack.isEmpty() ? 0 : Math.min(TANK_CAPACITY_MB, stack.getAmount());
        }
    };

    /**
     * The handler exposes no item slots and only the tar tank, and each drain calls onTankChanged.
     */
    private final SlottedFluidHandler externalHandler = SlottedFluidHandler.of(
            List.of(), List.of(coalTarTank), this::onTankChanged);

    public CokeKilnControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.COKE_KILN_CONTROLLER_BE.get(),
                pos, state);
    }

    /**
     * Marks the entity dirty and syncs it, so an external drain is saved and the client gauge
     * updates.
     */
    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    public ResourceHandler<FluidResource> fluidHandler() {
        return externalHandler;
    }

    /**
     * Clamps the value into the tank range, so 5000 becomes 4000 and -1 becomes 0. It does not
     * mark the entity dirty.
     */
    public void setCoalTarMb(int mb) { this.coalTarMb = Math.max(0, Math.min(TANK_CAPACITY_MB, mb)); }

    /** Output slot view; refuses inserts. */
    public SlottedItemHandler.Slot outputSlotView() { return outputSlotView; }

    /** Mark dirty + sync-to-client. */
    public void onSlotChanged() { setChanged(); syncToClient(); }

    /**
     * Reads and writes the outputSlot field directly. canAccept returns false so inserts are
     * refused, and capacity is 64 for any proposed item.
     */
    private final SlottedItemHandler.Slot outputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return outputSlot; }
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return false; }
        @Override public void set(ItemStack stack) { outputSlot = stack; }
    };

    // ---- AbstractMultiblockController hooks ----

    @Override
    public Identifier patternId() { return PATTERN_ID; }

    /**
     * Revalidation is deferred to the next server tick instead of running here.
     */
    public void markDirtyForRevalidate() { this.revalidatePending = true; }

    public int temperatureK() { return temperatureK; }
    public int coalTarMb() { return coalTarMb; }

    /**
     * Runs only on the server. It plays the forming sound, sets ASSEMBLED, syncs, and then fires
     * the research and quest formed events.
     */
    @Override
    protected void onFormed(MatchResult match) {
        if (level == null || level.isClientSide()) return;
        level.playSound(null, worldPosition,
                SoundEvents.IRON_GOLEM_REPAIR,
                SoundSource.BLOCKS, 0.5f, 1.0f);
        updateAssembledBlockState(true);
        syncToClient();
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE
                    .fireMultiblockFormed(sl, worldPosition, PATTERN_ID);
            MultiblockFormedHooks
                    .fire(sl, worldPosition, PATTERN_ID);
        }
    }

    /**
     * Clears both ASSEMBLED and LIT, so the block does not stay lit after the structure breaks.
     */
    @Override
    protected void onDisassembled() {
        if (level == null || level.isClientSide()) return;
        updateAssembledBlockState(false);
        updateLitBlockState(false);
        syncToClient();
    }

    /**
     * Returns early if the block lacks the property or already has the value, which avoids
     * needless setBlock calls. Flag 2 sends the change to clients without neighbour updates.
     */
    private void updateAssembledBlockState(boolean assembled) {
        BlockState state = getBlockState();
        if (!state.hasProperty(CokeKilnControllerBlock.ASSEMBLED)) return;
        if (state.getValue(CokeKilnControllerBlock.ASSEMBLED) == assembled) return;
        level.setBlock(worldPosition, state.setValue(CokeKilnControllerBlock.ASSEMBLED, assembled), 2);
    }

    /** Flip the {@link CokeKilnControllerBlock#LIT} blockstate to match the burn state. */
    private void updateLitBlockState(boolean lit) {
        // serverTick calls this every tick, so the common case costs only a state lookup.
        BlockState state = getBlockState();
        if (!state.hasProperty(CokeKilnControllerBlock.LIT)) return;
        if (state.getValue(CokeKilnControllerBlock.LIT) == lit) return;
        level.setBlock(worldPosition, state.setValue(CokeKilnControllerBlock.LIT, lit), 2);
    }

    /**
     * Drops copies of all four slots on the server and then clears in-flight state. The pending
     * coke is not dropped because input is only consumed at completion, so the unfinished material
     * is still in the input slot.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            if (!fuelSlot.isEmpty())     Block.popResource(level, pos, fuelSlot.copy());
            if (!inputSlot.isEmpty())    Block.popResource(level, pos, inputSlot.copy());
            if (!kindlingSlot.isEmpty()) Block.popResource(level, pos, kindlingSlot.copy());
            if (!outputSlot.isEmpty())   Block.popResource(level, pos, outputSlot.copy());
            fuelSlot = ItemStack.EMPTY;
            inputSlot = ItemStack.EMPTY;
            kindlingSlot = ItemStack.EMPTY;
            outputSlot = ItemStack.EMPTY;
            pendingCokeOutput = ItemStack.EMPTY;
            pendingCoalTarMb = 0;
            progressTicks = 0;
            progressTotal = 0;
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ---- Tick ----

    public void serverTick() {
        // The order is pending revalidation, then forming or periodic revalidation, then fuel,
        // then temperature, then LIT, then cooking. Any early return freezes everything after it
        // for that tick.
        if (level == null || level.isClientSide()) return;
        localTick++;

        if (revalidatePending) {
            revalidate(level);
            revalidatePending = false;
        }

        // While unassembled, forming is attempted every tick and the tick stops if it fails. Once
        // assembled, a full revalidation runs every 20 ticks.
        if (!isAssembled()) {
            tryForm(level);
            if (!isAssembled()) return;
        } else if (localTick % 20 == 0) {
            revalidate(level);
            if (!isAssembled()) return;
        }

        // ---- Temperature + fuel ----
        boolean burning = false;
        // A new fuel item is taken only on the tick after the previous burn reaches 0. The refuel
        // tick itself counts as burning, so one coal burns for 1201 ticks: the load tick plus 1200
        // countdown ticks.
        if (burnTicksRemaining > 0) {
            burnTicksRemaining--;
            burning = true;
        } else if (!fuelSlot.isEmpty()) {
            int burn = burnTimeFor(fuelSlot);
            if (burn > 0) {
                burnTicksRemaining = burn;
                burnTicksTotal = burn;
                fuelSlot.shrink(1);
                // A stack shrunk to zero is replaced with the shared EMPTY stack.
                if (fuelSlot.isEmpty()) fuelSlot = ItemStack.EMPTY;
                setChanged();
                burning = true;
            }
        }
        // Clears the total when the burn is over so the gauge reads zero. dataAccess index 5 also
        // masks it.
        if (burnTicksRemaining <= 0) burnTicksTotal = 0;

        // Rising 1 K every 4 burning ticks takes 3200 ticks to go from 300 to 1100 K. Bleeding 1 K
        // every 20 idle ticks takes 16000 ticks to fall back.
        if (burning) {
            if (localTick % RISE_INTERVAL_TICKS == 0 && temperatureK < CAP_K) {
                temperatureK = Math.min(CAP_K, temperatureK + 1);
                setChanged();
            }
        } else {
            if (localTick % BLEED_INTERVAL_TICKS == 0 && temperatureK > ROOM_TEMP_K) {
                temperatureK = Math.max(ROOM_TEMP_K, temperatureK - 1);
                setChanged();
            }
        }

        // Keep the LIT blockstate in step with the burn every tick.
        updateLitBlockState(burning);

        // ---- Cook progress ----
        if (progressTotal == 0) {
            // Returns after a start attempt, so a newly started cook first advances on the next
            // tick.
            tryStartRecipe();
            return;
        }

        // The recipe is found again from the input every tick. Emptying the input or swapping it
        // for another recipe's input cancels the cook, and kindling already spent at start is not
        // returned.
        CokingRecipe recipe = CokingRecipe.findMatch(inputSlot);
        if (recipe == null) {
            cancelProgress();
            return;
        }
        if (pendingRecipeId != null && !recipe.id().equals(pendingRecipeId)) {
            cancelProgress();
            return;
        }
        // Temperature gate — progress freezes while too cold.
        if (temperatureK < recipe.minTemperatureK()) return;

        // Progress advances one per qualifying tick. With progressTotal 200, the cook completes on
        // the 200th tick spent at or above the recipe's minimum temperature.
        progressTicks++;
        if (progressTicks >= progressTotal) {
            completeRecipe();
        }
    }

    /**
     * Checks run in order: input present, recipe match, kindling count, kindling match, then room
     * for the output. Kindling is consumed only after every check passes, while the input waits
     * until completion.
     */
    private void tryStartRecipe() {
        if (inputSlot.isEmpty()) return;
        CokingRecipe recipe = CokingRecipe.findMatch(inputSlot);
        if (recipe == null) return;
        if (kindlingSlot.getCount() < recipe.kindlingCount()) return;
        if (!recipe.kindlingMatches(kindlingSlot)) return;

        ItemStack candidate = recipe.resolveOutput();
        // An empty candidate means the recipe gives no item, so there is no output-room check.
        if (!candidate.isEmpty() && !canStackInto(outputSlot, candidate)) return;

        kindlingSlot.shrink(recipe.kindlingCount());
        if (kindlingSlot.isEmpty()) kindlingSlot = ItemStack.EMPTY;
        pendingCokeOutput = candidate;
        pendingCoalTarMb = recipe.fluidByproductMb();
        pendingRecipeId = recipe.id();
        progressTicks = 0;
        progressTotal = recipe.ticks();
        setChanged();
        syncToClient();
    }

    /**
     * If the output no longer fits, progress is pinned at the total. The next tick increments it
     * past the total, which calls this method again and pins it back, so the cook waits until
     * there is room.
     */
    private void completeRecipe() {
        if (!pendingCokeOutput.isEmpty() && !canStackInto(outputSlot, pendingCokeOutput)) {
            progressTicks = progressTotal;
            return;
        }
        // Exactly one input item is consumed per completed cook.
        inputSlot.shrink(1);
        if (inputSlot.isEmpty()) inputSlot = ItemStack.EMPTY;
        if (!pendingCokeOutput.isEmpty()) {
            // Merging a copy keeps the stored pending stack from becoming the same object as the
            // output slot.
            outputSlot = mergeStacks(outputSlot, pendingCokeOutput.copy());
        }
        if (pendingCoalTarMb > 0) {
            // Tar above capacity is not stored. For example, 3800 + 500 leaves the tank at 4000.
            coalTarMb = Math.min(TANK_CAPACITY_MB, coalTarMb + pendingCoalTarMb);
        }

        // The id is kept before the reset clears it so that the events after the reset can still
        // report it.
        Identifier completedId = pendingRecipeId;
        pendingCokeOutput = ItemStack.EMPTY;
        pendingCoalTarMb = 0;
        pendingRecipeId = null;
        progressTicks = 0;
        progressTotal = 0;
        setChanged();
        syncToClient();
        if (level instanceof ServerLevel sl && completedId != null) {
            ResearchTriggerDispatcher.INSTANCE
                    .fireRecipeCompleted(sl, worldPosition, RECIPE_TYPE, completedId);
            RecipeCompletedHooks
                    .fire(sl, worldPosition, RECIPE_TYPE, completedId);
        }
    }

    /**
     * Clears only in-flight cook state. Slots, tank and temperature are left as they are.
     */
    private void cancelProgress() {
        pendingCokeOutput = ItemStack.EMPTY;
        pendingCoalTarMb = 0;
        pendingRecipeId = null;
        progressTicks = 0;
        progressTotal = 0;
        setChanged();
        syncToClient();
    }

    /**
     * Returns true when either stack is empty. Otherwise the item and components must match and
     * the combined count must fit, so 60 + 4 fits a stack of 64 but 60 + 5 does not.
     */
    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (incoming.isEmpty()) return true;
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    /**
     * Changes a non-empty existing stack in place and returns it, and callers assign the result
     * back. It assumes canStackInto has already passed.
     */
    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    // ---- Persistence ----

    @Override
    protected void loadAdditional(ValueInput in) {
        // Every key has a default, so slots that were skipped when empty load as EMPTY and a
        // missing temperature loads as room temperature.
        super.loadAdditional(in);
        fuelSlot = in.read("fuel_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        inputSlot = in.read("input_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        kindlingSlot = in.read("kindling_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        outputSlot = in.read("output_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingCokeOutput = in.read("pending_coke", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingCoalTarMb = in.getIntOr("pending_coal_tar_mb", 0);
        // A missing id loads as null, which turns off the recipe-id check in serverTick.
        pendingRecipeId = in.read("pending_recipe_id", Identifier.CODEC).orElse(null);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        temperatureK = in.getIntOr("temp_k", ROOM_TEMP_K);
        burnTicksRemaining = in.getIntOr("burn_ticks", 0);
        burnTicksTotal = in.getIntOr("burn_total", 0);
        coalTarMb = in.getIntOr("coal_tar_mb", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Empty stacks are not written, and loadAdditional restores them as EMPTY.
        if (!fuelSlot.isEmpty()) out.store("fuel_slot", ItemStack.CODEC, fuelSlot);
        if (!inputSlot.isEmpty()) out.store("input_slot", ItemStack.CODEC, inputSlot);
        if (!kindlingSlot.isEmpty()) out.store("kindling_slot", ItemStack.CODEC, kindlingSlot);
        if (!outputSlot.isEmpty()) out.store("output_slot", ItemStack.CODEC, outputSlot);
        if (!pendingCokeOutput.isEmpty()) out.store("pending_coke", ItemStack.CODEC, pendingCokeOutput);
        out.putInt("pending_coal_tar_mb", pendingCoalTarMb);
        if (pendingRecipeId != null) out.store("pending_recipe_id", Identifier.CODEC, pendingRecipeId);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("temp_k", temperatureK);
        out.putInt("burn_ticks", burnTicksRemaining);
        out.putInt("burn_total", burnTicksTotal);
        out.putInt("coal_tar_mb", coalTarMb);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries getUpdateTag, which is built by saveCustomOnly, so clients receive
        // the same fields saveAdditional writes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    public static void tick(Level level, BlockPos pos,
                            BlockState state, CokeKilnControllerBlockEntity be) {
        // Static ticker entry point. serverTick itself returns at once on the client.
        be.serverTick();
    }

    // ---- MenuProvider ----

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.sylenix.coke_kiln");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu gets this container for its slots and dataAccess for its gauges.
        return new CokeKilnMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Indices are 0 progress, 1 progress total, 2 temperature, 3 tar amount, 4 burn left and 5
     * burn total. Index 5 reads 0 when nothing is burning. set writes the same fields directly
     * when menu data is synced.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> progressTicks;
                case 1 -> progressTotal;
                case 2 -> temperatureK;
                case 3 -> coalTarMb;
                case 4 -> burnTicksRemaining;
                case 5 -> burnTicksRemaining > 0 ? burnTicksTotal : 0;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {
            switch (index) {
                case 0 -> progressTicks = value;
                case 1 -> progressTotal = value;
                case 2 -> temperatureK = value;
                case 3 -> coalTarMb = value;
                case 4 -> burnTicksRemaining = value;
                case 5 -> burnTicksTotal = value;
                default -> { }
            }
        }
        @Override public int getCount() { return 6; }
    };

    // ---- Container surface ----

    @Override public int getContainerSize() { return SLOT_COUNT; }

    /**
     * Checks only the four slots. Tar in the tank and a cook in progress do not count.
     */
    @Override public boolean isEmpty() {
        return fuelSlot.isEmpty() && inputSlot.isEmpty()
                && kindlingSlot.isEmpty() && outputSlot.isEmpty();
    }

    @Override public ItemStack getItem(int slot) {
        return switch (slot) {
            case SLOT_FUEL -> fuelSlot;
            case SLOT_INPUT -> inputSlot;
            case SLOT_KINDLING -> kindlingSlot;
            case SLOT_OUTPUT -> outputSlot;
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * The split is capped at the stack count, and a drained slot is replaced with EMPTY through
     * setItem before the dirty mark and sync.
     */
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }

    /**
     * Empties the slot and returns the old stack without syncing to the client.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }

    /**
     * Unknown indices are ignored but still mark the entity dirty. Unlike removeItem, this method
     * does not sync.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        switch (slot) {
            case SLOT_FUEL -> fuelSlot = stack;
            case SLOT_INPUT -> inputSlot = stack;
            case SLOT_KINDLING -> kindlingSlot = stack;
            case SLOT_OUTPUT -> outputSlot = stack;
            default -> { }
        }
        setChanged();
    }

    /**
     * The kindling slot accepts any item, while the output slot and unknown indices refuse all
     * placement.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_FUEL -> isFuel(stack);
            case SLOT_INPUT -> isCokingInput(stack);
            case SLOT_KINDLING -> true;
            default -> false;
        };
    }

    /**
     * The block entity at this position must still be this instance, and the player must be within
     * 8 blocks (64 squared) of the block centre.
     */
    @Override public boolean stillValid(Player player) {
        if (this.level == null || this.level.getBlockEntity(this.worldPosition) != this) return false;
        return player.distanceToSqr(
                this.worldPosition.getX() + 0.5,
                this.worldPosition.getY() + 0.5,
                this.worldPosition.getZ() + 0.5) < 64.0;
    }

    /**
     * Clears the slots only. Cook progress, temperature, burn and tar are kept.
     */
    @Override public void clearContent() {
        fuelSlot = ItemStack.EMPTY;
        inputSlot = ItemStack.EMPTY;
        kindlingSlot = ItemStack.EMPTY;
        outputSlot = ItemStack.EMPTY;
        setChanged();
    }
}
