/*
 * Runs a multiblock furnace controller that turns items from three input slots into a primary
 * output and an optional byproduct, drawing air and water from two internal tanks each tick. Each
 * server tick goes through serverTick. It tries to form the structure and refreshes a cached
 * bellows check that feeds the air tank. It then either advances the active recipe or searches for
 * a new one whose inputs match, whose research gate a nearby player meets and whose outputs fit.
 * The slot array and the two tank counters are shared by the Container methods, the handler views
 * for automation, the menu's ContainerData and the save/load code. Changes reach clients through
 * syncToClient and an update tag that reuses the saved fields, and the GeckoLib animation picks
 * its loop from isRunning.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.research.RequiredResearch;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.BellowsBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.IronworksMk1Menu;
import com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Iron works Mk1 controller BE.
 *
 * <p>Five slot inventory:
 * <ul>
 *   <li>slot 0 — iron ore IN.</li>
 *   <li>slot 1 — coke IN.</li>
 *   <li>slot 2 — flux IN.</li>
 *   <li>slot 3 — steel OUT.</li>
 *   <li>slot 4 — slag OUT.</li>
 * </ul>
 *
 * <p>Two tanks:
 * <ul>
 *   <li>{@code airTank} 2000 mB — filled while a running Bellows sits next to the
 *       Iron works.</li>
 *   <li>{@code waterTank} 1000 mB.</li>
 * </ul>
 *
 * <p>While a recipe is actively cooking, this controller spawns {@link ParticleTypes#SMOKE}
 * above the chimney three blocks over the controller every 4 ticks.
 */
public class IronworksMk1ControllerBlockEntity extends AbstractMultiblockController
        implements Container, MenuProvider, GeoBlockEntity {

    /**
     * Pattern identifier returned by patternId and passed to the multiblock-formed research
     * trigger in onFormed.
     */
    public static final Identifier PATTERN_ID = Identifier.parse("sylenix:ironworks_mk1");

    // ── Slot indices ───────────────────────────────────────────────────────
    public static final int SLOT_IRON_ORE = 0;
    public static final int SLOT_COKE = 1;
    public static final int SLOT_FLUX = 2;
    public static final int SLOT_STEEL = 3;
    public static final int SLOT_SLAG = 4;

    /**
     * Length of the slots array and the bound every index-taking Container method checks against;
     * it must stay one past the highest slot index.
     */
    public static final int SLOT_COUNT = 5;

    // ── ContainerData indices ──────────────────────────────────────────────
    public static final int IDX_PROGRESS_TICKS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    /** Air pressure in centibar, derived from the air tank fill (0–300). */
    public static final int IDX_AIR_PRESSURE_CB = 2;
    public static final int IDX_BELLOWS_ACTIVE_CACHED = 3;
    public static final int IDX_HAS_MATCHED_RECIPE = 4;
    public static final int IDX_ON_OFF = 5;
    public static final int IDX_WATER_LEVEL_MB = 6;
    public static final int IDX_RESEARCH_BLOCKED = 7;

    /**
     * Returned by dataAccess.getCount; it must stay one past the highest IDX_ constant, or the
     * last values fall outside the reported count.
     */
    public static final int CONTAINER_DATA_SIZE = 8;

    /** Button id for the on/off toggle. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    /** Radius around the controller in which a player must satisfy a recipe's research gate. */
    private static final double RESEARCH_GATE_RADIUS_BLOCKS = 16.0;

    /**
     * Recipe type string passed with the recipe id to both recipe-completed event hooks.
     */
    private static final String RECIPE_TYPE = "ironworks_mk1";

    /** Capacity of the air tank, in mB. */
    public static final int AIR_TANK_CAPACITY_MB = 2000;
    /** Capacity of the water tank, in mB. */
    public static final int WATER_TANK_CAPACITY_MB = 1000;

    /** mB of air added per tick while an adjacent bellows is running. */
    private static final int BELLOWS_AIR_FILL_PER_TICK_MB = 4;

    /** Cache refresh interval for the bellows-scan boolean (ticks; ~1 sec). */
    private static final int BELLOWS_RESCAN_INTERVAL_TICKS = 20;

    /** Particle-emit cadence while running so the chimney visibly burns. */
    private static final int CHIMNEY_SMOKE_INTERVAL_TICKS = 4;

    /**
     * Looping animations chosen by the animation controller: RUNNING while isRunning is true, IDLE
     * otherwise.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");

    /**
     * Backing store for all five slots, indexed by the SLOT_ constants; the constructor fills it
     * with ItemStack.EMPTY so no element is ever null.
     */
    private final ItemStack[] slots = new ItemStack[SLOT_COUNT];
    /**
     * Recipe currently cooking, or null while searching; when non-null, serverTick re-validates
     * this one recipe each tick instead of scanning all recipes.
     */
    @Nullable
    private Identifier activeRecipeId;
    /**
     * progressTicks climbs by the rate multiplier (1 or 2) per tick until it reaches
     * progressTotal, which is copied from the recipe's processTimeTicks when the recipe is
     * selected.
     */
    private int progressTicks;
    private int progressTotal;
    /**
     * Display value kept in step with airTankMb by updateAirPressure; it is saved and synced but
     * never read when deciding whether a recipe advances.
     */
    private int airPressureCentibar;
    /** Whether a running bellows is adjacent; rescanned every
     * {@link #BELLOWS_RESCAN_INTERVAL_TICKS} ticks. */
    private boolean bellowsActiveCached;
    /**
     * Set when a recipe is selected and cleared on completion or cancel; a change of this flag is
     * what triggers a client sync in serverTick.
     */
    private boolean hasMatchedRecipe;
    /**
     * True when the last recipe search found a recipe whose inputs matched but whose research no
     * nearby player had; exposed through IDX_RESEARCH_BLOCKED.
     */
    private boolean researchBlocked;
    /**
     * Defaults to on; while false, serverTick still fills air but skips all recipe work, so
     * progress stays where it was.
     */
    private boolean onOff = true;

    /** Ticks until the next bellows rescan. */
    private int bellowsScanCooldown;
    /** Air tank storage in mB. */
    private int airTankMb;
    /** Water tank storage in mB. */
    private int waterTankMb;
    /** Local timer for chimney smoke emission cadence. */
    private int chimneySmokeCooldown;

    /**
     * GeckoLib instance cache created once in the constructor and returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache;

    /**
     * Slot views wrap the shared slots array for the slotted item handlers, reading and writing
     * the array element directly, so handler changes show up at once in the Container methods and
     * the next tick. Input views accept up to 64 of any item that is an input of any recipe,
     * regardless of which slot the recipe expects it in.
     */
    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot ironOreView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return slots[SLOT_IRON_ORE]; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) { return isAnyRecipeItemInput(proposed); }
        @Override public void set(net.minecraft.world.item.ItemStack stack) { slots[SLOT_IRON_ORE] = stack; }
    };

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot cokeView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return slots[SLOT_COKE]; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) { return isAnyRecipeItemInput(proposed); }
        @Override public void set(net.minecraft.world.item.ItemStack stack) { slots[SLOT_COKE] = stack; }
    };

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot fluxView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return slots[SLOT_FLUX]; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) { return isAnyRecipeItemInput(proposed); }
        @Override public void set(net.minecraft.world.item.ItemStack stack) { slots[SLOT_FLUX] = stack; }
    };

    /**
     * Output views refuse every insertion; steel and slag can only be read and set through them.
     */
    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot steelView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return slots[SLOT_STEEL]; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) { return false; }
        @Override public void set(net.minecraft.world.item.ItemStack stack) { slots[SLOT_STEEL] = stack; }
    };

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot slagView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return slots[SLOT_SLAG]; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) { return false; }
        @Override public void set(net.minecraft.world.item.ItemStack stack) { slots[SLOT_SLAG] = stack; }
    };

    /**
     * The top handler gets the three input views in its first list and nothing in its second; the
     * bottom handler is the reverse with the two output views. Both call onSlotChanged so handler
     * edits are saved and synced.
     */
    private final com.sylenix.platform.transfer.SlottedItemHandler topItemInsertHandler = com.sylenix.platform.transfer.SlottedItemHandler.of(List.of(ironOreView, cokeView, fluxView), java.util.List.of(), this::onSlotChanged);
    private final com.sylenix.platform.transfer.SlottedItemHandler bottomItemExtractHandler = com.sylenix.platform.transfer.SlottedItemHandler.of(java.util.List.of(), List.of(steelView, slagView), this::onSlotChanged);

    /**
     * Air tank view over the airTankMb counter: stack builds a new FluidStack on each call, set
     * clamps to capacity, and a set with any fluid other than air leaves the counter unchanged.
     * Example: set with 2500 mB of air stores 2000.
     */
    private final com.sylenix.platform.transfer.SlottedFluidHandler.Tank airTank = new com.sylenix.platform.transfer.SlottedFluidHandler.Tank() {
        @Override public net.neoforged.neoforge.fluids.FluidStack stack() { return airTankMb == 0 ? net.neoforged.neoforge.fluids.FluidStack.EMPTY : new net.neoforged.neoforge.fluids.FluidStack(com.sylenix.fluid.SylenixFluids.AIR_SOURCE.get(), airTankMb); }
        @Override public int capacity() { return AIR_TANK_CAPACITY_MB; }
        @Override public boolean canAccept(net.neoforged.neoforge.fluids.FluidStack proposed) { return !proposed.isEmpty() && proposed.is(com.sylenix.fluid.SylenixFluids.AIR_SOURCE.get()); }
        @Override public void set(net.neoforged.neoforge.fluids.FluidStack stack) {
            if (stack.isEmpty()) airTankMb = 0;
            else if (stack.is(com.sylenix.fluid.SylenixFluids.AIR_SOURCE.get())) airTankMb = Math.min(AIR_TANK_CAPACITY_MB, stack.getAmount());
        }
    };
    /**
     * The air handler holds only the air tank in its first list; onTankChanged saves and syncs
     * after handler edits.
     */
    private final com.sylenix.platform.transfer.SlottedFluidHandler airInHandler = com.sylenix.platform.transfer.SlottedFluidHandler.of(java.util.List.of(airTank), java.util.List.of(), this::onTankChanged);

    /**
     * Water tank view built the same way over waterTankMb, clamped to 1000 mB, accepting only
     * water.
     */
    private final com.sylenix.platform.transfer.SlottedFluidHandler.Tank waterTank = new com.sylenix.platform.transfer.SlottedFluidHandler.Tank() {
        @Override public net.neoforged.neoforge.fluids.FluidStack stack() { return waterTankMb == 0 ? net.neoforged.neoforge.fluids.FluidStack.EMPTY : new net.neoforged.neoforge.fluids.FluidStack(net.minecraft.world.level.material.Fluids.WATER, waterTankMb); }
        @Override public int capacity() { return WATER_TANK_CAPACITY_MB; }
        @Override public boolean canAccept(net.neoforged.neoforge.fluids.FluidStack proposed) { return !proposed.isEmpty() && proposed.is(net.minecraft.world.level.material.Fluids.WATER); }
        @Override public void set(net.neoforged.neoforge.fluids.FluidStack stack) {
            if (stack.isEmpty()) waterTankMb = 0;
            else if (stack.is(net.minecraft.world.level.material.Fluids.WATER)) waterTankMb = Math.min(WATER_TANK_CAPACITY_MB, stack.getAmount());
        }
    };
    private final com.sylenix.platform.transfer.SlottedFluidHandler waterInHandler = com.sylenix.platform.transfer.SlottedFluidHandler.of(java.util.List.of(waterTank), java.util.List.of(), this::onTankChanged);

    /**
     * Menu sync bridge: get maps each IDX_ constant to a field, turning booleans into 0 or 1, and
     * set writes values back into the same fields. Unknown indices read 0 and are ignored on set.
     */
    public final ContainerData dataAccess;

    /**
     * Every field is reset explicitly; slots must be filled with EMPTY before any view, handler or
     * Container method reads them.
     */
    public IronworksMk1ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.IRONWORKS_MK1_CONTROLLER_BE.get(), pos, state);
        Arrays.fill(slots, ItemStack.EMPTY);
        this.activeRecipeId = null;
        this.progressTicks = 0;
        this.progressTotal = 0;
        this.airPressureCentibar = 0;
        this.bellowsActiveCached = false;
        this.hasMatchedRecipe = false;
        this.researchBlocked = false;
        this.onOff = true;
        this.bellowsScanCooldown = 0;
        this.airTankMb = 0;
        this.waterTankMb = 0;
        this.chimneySmokeCooldown = 0;
        this.cache = GeckoLibBridge.createInstanceCache(this);
        this.dataAccess = new ContainerData() {
            @Override public int get(int i) {
                return switch (i) {
                    case IDX_PROGRESS_TICKS -> progressTicks;
                    case IDX_PROGRESS_TOTAL -> progressTotal;
                    case IDX_AIR_PRESSURE_CB -> airPressureCentibar;
                    case IDX_BELLOWS_ACTIVE_CACHED -> bellowsActiveCached ? 1 : 0;
                    case IDX_HAS_MATCHED_RECIPE -> hasMatchedRecipe ? 1 : 0;
                    case IDX_ON_OFF -> onOff ? 1 : 0;
                    case IDX_WATER_LEVEL_MB -> waterTankMb;
                    case IDX_RESEARCH_BLOCKED -> researchBlocked ? 1 : 0;
                    default -> 0;
                };
            }
            @Override public void set(int i, int v) {
                switch (i) {
                    case IDX_PROGRESS_TICKS -> progressTicks = v;
                    case IDX_PROGRESS_TOTAL -> progressTotal = v;
                    case IDX_AIR_PRESSURE_CB -> airPressureCentibar = v;
                    case IDX_BELLOWS_ACTIVE_CACHED -> bellowsActiveCached = v != 0;
                    case IDX_HAS_MATCHED_RECIPE -> hasMatchedRecipe = v != 0;
                    case IDX_ON_OFF -> onOff = v != 0;
                    case IDX_WATER_LEVEL_MB -> waterTankMb = v;
                    case IDX_RESEARCH_BLOCKED -> researchBlocked = v != 0;
                    default -> {}
                }
            }
            @Override public int getCount() { return CONTAINER_DATA_SIZE; }
        };
    }

    @Override
    public Identifier patternId() {
        return PATTERN_ID;
    }

    public boolean isOnOff() {
        return onOff;
    }

    /** Flips the on/off switch and syncs it to clients. */
    public void toggleOnOff() {
        // Progress is left untouched here; serverTick returns before any recipe work while onOff
        // is false, so a cook resumes at the same tick when switched back on.
        this.onOff = !onOff;
        if (!onOff) {
            // Left the assembly off mid-cook — leave progress frozen.
        }
        // Saving and syncing lets clients see the new switch state even without an open menu.
        setChanged();
        syncToClient();
    }

    /** True while assembled, switched on and cooking a matched recipe. */
    public boolean isRunning() {
        // progressTicks must be above zero, so the tick on which a recipe is first selected
        // (progress 0) does not count as running. A cook held at progressTotal because outputs are
        // full still counts.
        return isAssembled()
                && onOff
                && hasMatchedRecipe
                && progressTicks > 0;
    }

    public SlottedItemHandler topItemInsertHandler() { return topItemInsertHandler; }
    public SlottedItemHandler bottomItemExtractHandler() { return bottomItemExtractHandler; }
    public SlottedFluidHandler airTankHandler() { return airInHandler; }
    public SlottedFluidHandler waterTankHandler() { return waterInHandler; }

    public int airTankMb() { return airTankMb; }
    public int waterTankMb() { return waterTankMb; }

    /**
     * Shared callback for both item handlers: marks the block entity dirty for saving and pushes
     * the update tag to clients.
     */
    private void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    /**
     * Tests only the item part of each ingredient, not its required count, across every recipe in
     * IronworksMk1Recipe.all(); empty stacks are rejected. Used by the input views and
     * canPlaceItem.
     */
    private static boolean isAnyRecipeItemInput(ItemStack proposed) {
        if (proposed.isEmpty()) return false;
        for (IronworksMk1Recipe r : IronworksMk1Recipe.all().values()) {
            for (var ing : r.itemInputs()) {
                if (ing.ingredient().test(proposed)) return true;
            }
        }
        return false;
    }

    /**
     * Static ticker entry point; all logic runs on the server, and clients keep only synced state.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, IronworksMk1ControllerBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel sl)) return;

        // Formation is retried on every tick while unassembled; a structure that still fails to
        // form also drops any active recipe.
        if (!isAssembled()) {
            tryForm(sl);
        }
        if (!isAssembled()) {
            cancelProgress();
            return;
        }

        // Computed before the bellows fill below, so the pressure value lags airTankMb by one fill
        // step unless effectiveRateMultiplier updates it again this tick.
        updateAirPressure();

        // Refresh the bellows state periodically rather than every tick.
        if (--bellowsScanCooldown <= 0) {
            // bellowsScanCooldown starts at 0 and is not saved, so the first tick after placement
            // or load scans at once, then every 20 ticks.
            bellowsActiveCached = scanBellowsActive(sl);
            bellowsScanCooldown = BELLOWS_RESCAN_INTERVAL_TICKS;
            setChanged();
        }

        // Air tank in-flow per tick when bellows active.
        if (bellowsActiveCached && airTankMb < AIR_TANK_CAPACITY_MB) {
            // 4 mB per tick fills an empty 2000 mB tank in 500 ticks; Math.min stops it at
            // capacity. Air keeps flowing while the machine is switched off.
            airTankMb = Math.min(AIR_TANK_CAPACITY_MB, airTankMb + BELLOWS_AIR_FILL_PER_TICK_MB);
        }

        // Switched off: clear the research flag and stop, freezing any active recipe with its
        // progress.
        if (!onOff) {
            researchBlocked = false;
            return;
        }

        // The cooldown counts down only while running; starting from 0, smoke appears on the first
        // running tick and then every fourth.
        if (isRunning() && --chimneySmokeCooldown <= 0) {
            spawnChimneySmoke(sl);
            chimneySmokeCooldown = CHIMNEY_SMOKE_INTERVAL_TICKS;
        }

        if (activeRecipeId != null) {
            // Re-validated every tick: removal from the recipe map, inputs taken out of the slots,
            // or every qualifying player leaving the radius cancels progress back to zero.
            IronworksMk1Recipe recipe = IronworksMk1Recipe.all().get(activeRecipeId);
            if (recipe == null || matchSlotMap(recipe) == null
                    || !researchSatisfied(activeRecipeId, sl)) {
                cancelProgress();
                return;
            }
            // If this step would finish the cook but the outputs do not fit, hold progress at the
            // total and spend no air or water until the output slots have room.
            if (progressTicks + 1 >= progressTotal && !canProduceOutputs(recipe)) {
                progressTicks = progressTotal;
                return;
            }
            // Air and water are deducted inside effectiveRateMultiplier, so this call both decides
            // the rate and pays for it.
            int rateMultiplier = effectiveRateMultiplier(recipe);
            if (rateMultiplier == 0) {
                // Not enough air or water for this tick: pause progress.
                return;
            }
            // Example: with a total of 200, a multiplier of 2 every tick finishes in 100 ticks; a
            // mix of 2 and 1 lands between 100 and 200.
            progressTicks += rateMultiplier;
            // A double step can pass the total by one; completeRecipe resets progress, so the
            // overshoot is dropped.
            if (progressTicks >= progressTotal) {
                completeRecipe(recipe);
            }
            return;
        }

        // Searches in the recipe map's iteration order and takes the first recipe that matches the
        // input slots, has its research met and has room for its outputs. A match that fails only
        // on research sets blocked, so the menu can show why nothing starts.
        boolean blocked = false;
        for (Map.Entry<Identifier, IronworksMk1Recipe> entry : IronworksMk1Recipe.all().entrySet()) {
            Identifier id = entry.getKey();
            IronworksMk1Recipe recipe = entry.getValue();
            int[] slotMap = matchSlotMap(recipe);
            if (slotMap == null) continue;
            if (!researchSatisfied(id, sl)) { blocked = true; continue; }
            if (!canProduceOutputs(recipe)) continue;
            activeRecipeId = id;
            // Cooking starts on the next tick; this tick only records the choice.
            progressTicks = 0;
            progressTotal = recipe.processTimeTicks();
            researchBlocked = false;
            // A client sync is sent only when the matched flag turns from false to true; otherwise
            // the entity is just marked dirty.
            if (!hasMatchedRecipe) {
                hasMatchedRecipe = true;
                setChanged();
                syncToClient();
            } else {
                setChanged();
            }
            return;
        }
        // No recipe could start: publish whether research was the reason, and clear the matched
        // flag, syncing only if it changed.
        researchBlocked = blocked;
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            setChanged();
            syncToClient();
        }
    }

    /**
     * Returns 2 if air + water tanks have the 2× headroom for a parallel-cook tick,
     * 1 if a normal cook tick should still advance and consume single-rate air/water,
     * 0 if even single-rate can't be satisfied (treat as flow stall — pause).
     */
    private int effectiveRateMultiplier(IronworksMk1Recipe recipe) {
        // Both advancing branches need a positive air cost. Example: a recipe uses air 5 and water
        // 2 per tick, and the tanks hold 12 mB air and 3 mB water. The double branch needs 10 and
        // 4 and fails on water. The single branch takes 5 and 2, leaving 7 and 1, and returns 1.
        int airPerTick = recipe.airMbPerTick();
        int waterPerTick = recipe.waterMbPerTick();
        if (airPerTick > 0 && airTankMb >= airPerTick * 2
                && waterPerTick >= 0 && waterTankMb >= waterPerTick * 2) {
            // Deducting here means the rate returned to the caller is already paid for; pressure
            // is refreshed at once so the synced value reflects the drain.
            airTankMb -= airPerTick * 2;
            waterTankMb -= waterPerTick * 2;
            updateAirPressure();
            setChanged();
            return 2;
        }
        if (airPerTick > 0 && airTankMb >= airPerTick && waterTankMb >= waterPerTick) {
            airTankMb -= airPerTick;
            waterTankMb -= waterPerTick;
            updateAirPressure();
            setChanged();
            return 1;
        }
        return 0;
    }

    private void updateAirPressure() {
        // Maps 0–2000 mB linearly onto 0–300 centibar with rounding: 1000 mB gives 150, and 7 mB
        // gives round(1.05) = 1.
        airPressureCentibar = (int) Math.round(airTankMb * 300.0 / AIR_TANK_CAPACITY_MB);
    }

    /** Spawn 4 SMOKE particles on the chimney top tile so players see the stack
     * active when {@link #isRunning()}. */
    private void spawnChimneySmoke(ServerLevel sl) {
        // Chimney occupies y + 3 above the controller.
        BlockPos chimney = worldPosition.above(3);
        // Centred on the block three above the controller, just over its top face, with a small
        // horizontal spread and no vertical spread; sent from the server so nearby clients draw
        // it.
        sl.sendParticles(ParticleTypes.SMOKE,
                chimney.getX() + 0.5,
                chimney.getY() + 1.05,
                chimney.getZ() + 0.5,
                4,
                0.12, 0.0, 0.12,
                0.06);
    }

    /**
     * Walk the matched member set; return true if any horizontally-adjacent position
     * outside the matched member set holds a {@link BellowsBlockEntity} with
     * {@code currentRpm() > 0}.
     *
     * <p>O(L×W×H) outer set lookup via a HashSet rebuild on every call; the rescan
     * is debounced at {@link #BELLOWS_RESCAN_INTERVAL_TICKS}.
     */
    private boolean scanBellowsActive(ServerLevel sl) {
        // members comes from the multiblock base class; an empty list means no structure blocks to
        // check around.
        if (members.isEmpty()) return false;
        // A set gives constant-time checks that a neighbour belongs to the structure, so a bellows
        // counted as a structure member is skipped.
        Set<BlockPos> memberSet = new HashSet<>(members);
        for (BlockPos member : members) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos neighbourPos = member.relative(dir);
                if (memberSet.contains(neighbourPos)) continue;
                BlockEntity neighbour = sl.getBlockEntity(neighbourPos);
                // Only block entities directly north, south, east or west of a member count, so a
                // bellows above or below is not found; the first turning one returns at once.
                if (neighbour instanceof BellowsBlockEntity be && be.currentRpm() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the input slot assigned to each required ingredient, in order, or null if some
     * ingredient finds no free matching slot. Slots are tried first-fit in the order iron ore,
     * coke, flux, and each slot is used at most once. Example: an ore ingredient then a coke
     * ingredient, with ore in slot 0 and coke in slot 1, gives {0, 1}.
     */
    private int[] matchSlotMap(IronworksMk1Recipe recipe) {
        List<SizedIngredient> required = recipe.itemInputs();
        // A recipe with no item inputs matches with an empty map, so only air, water, research and
        // output room limit it.
        if (required.isEmpty()) return new int[0];
        int[] inputSlots = {SLOT_IRON_ORE, SLOT_COKE, SLOT_FLUX};
        int[] map = new int[required.size()];
        boolean[] used = new boolean[inputSlots.length];
        for (int i = 0; i < required.size(); i++) {
            SizedIngredient ing = required.get(i);
            int chosen = -1;
            for (int s = 0; s < inputSlots.length; s++) {
                if (used[s]) continue;
                // SizedIngredient.test also requires the stack to hold at least the ingredient's
                // count, so a slot with too few items does not match.
                if (ing.test(slots[inputSlots[s]])) { chosen = s; break; }
            }
            if (chosen < 0) return null;
            used[chosen] = true;
            map[i] = inputSlots[chosen];
        }
        return map;
    }

    /**
     * A recipe with no research gate always passes. Otherwise one player whose bounding box
     * touches the controller block grown by 16 blocks each way and who meets the gate is enough;
     * if there is none, the result is false.
     */
    private boolean researchSatisfied(Identifier recipeId, ServerLevel sl) {
        Optional<RequiredResearch> gate = RequiredResearch.get(recipeId);
        if (gate.isEmpty()) return true;
        AABB box = new AABB(worldPosition).inflate(RESEARCH_GATE_RADIUS_BLOCKS);
        for (ServerPlayer p : sl.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            if (gate.get().isSatisfiedBy(p)) return true;
        }
        return false;
    }

    /**
     * Checks the resolved primary output against the steel slot and any byproduct against the slag
     * slot; an output that resolves empty needs no room.
     */
    private boolean canProduceOutputs(IronworksMk1Recipe recipe) {
        ItemStack primary = recipe.itemOutput().resolve();
        if (!primary.isEmpty() && !canStackInto(slots[SLOT_STEEL], primary)) return false;
        if (recipe.byproduct().isPresent()) {
            ItemStack bp = recipe.byproduct().get().resolve();
            if (!bp.isEmpty() && !canStackInto(slots[SLOT_SLAG], bp)) return false;
        }
        return true;
    }

    /**
     * Example: 60 steel plus 8 of the same steel gives 68, above a max stack of 64, so the result
     * is false; a different item or different components in the slot always give false.
     */
    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    /**
     * Meant to follow a true canStackInto: copies the incoming stack into an empty slot, or else
     * grows the existing stack in place and returns that same object.
     */
    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    private void completeRecipe(IronworksMk1Recipe recipe) {
        // Checked again because a double step can reach the total without the hold in serverTick
        // having run; if the outputs still do not fit, wait at the total.
        if (!canProduceOutputs(recipe)) {
            progressTicks = progressTotal;
            return;
        }
        // Kept because activeRecipeId is cleared below, before the events that need it fire.
        Identifier completedId = activeRecipeId;

        // Re-matched so the slots consumed are the ones matching now; if the inputs are gone, the
        // cook is cancelled with no output.
        int[] slotMap = matchSlotMap(recipe);
        if (slotMap == null) { cancelProgress(); return; }
        List<SizedIngredient> required = recipe.itemInputs();
        for (int i = 0; i < required.size(); i++) {
            SizedIngredient ing = required.get(i);
            int slotIdx = slotMap[i];
            ItemStack stack = slots[slotIdx];
            // Each matched slot loses exactly the ingredient's count; a stack shrunk to nothing is
            // replaced by the EMPTY constant.
            stack.shrink(ing.count());
            if (stack.isEmpty()) slots[slotIdx] = ItemStack.EMPTY;
        }
        ItemStack primary = recipe.itemOutput().resolve();
        if (!primary.isEmpty()) slots[SLOT_STEEL] = mergeStacks(slots[SLOT_STEEL], primary);
        if (recipe.byproduct().isPresent()) {
            ItemStack bp = recipe.byproduct().get().resolve();
            if (!bp.isEmpty()) slots[SLOT_SLAG] = mergeStacks(slots[SLOT_SLAG], bp);
        }
        // Back to searching; the next tick may pick the same recipe again if enough inputs remain.
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        hasMatchedRecipe = false;
        setChanged();
        syncToClient();

        // Fire research and quest events for the completed recipe.
        if (level instanceof ServerLevel sl && completedId != null) {
            // Events fire after the state reset and sync, using the id captured above; the steel
            // count is resolved again from the recipe output.
            ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(sl, worldPosition, RECIPE_TYPE, completedId);
            com.sylenix.quest.event.hooks.RecipeCompletedHooks.fire(sl, worldPosition, RECIPE_TYPE, completedId);
            // Steel count produced by one completion.
            int producedSteel = recipe.itemOutput().resolve().getCount();
            com.sylenix.quest.event.hooks.IronworksMk1Hooks.fire(sl, worldPosition, producedSteel);
        }
    }

    /**
     * Drops the active recipe and its progress without consuming inputs; air and water already
     * spent stay spent. Syncs only if the matched flag was set.
     */
    private void cancelProgress() {
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        researchBlocked = false;
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            setChanged();
            syncToClient();
        }
    }

    @Override
    protected void onFormed(MatchResult match) {
        // Runs only on the server; invalidating capabilities at the block above the controller
        // makes cached handler lookups there be queried again now that the structure exists.
        if (!(level instanceof ServerLevel sl)) return;
        syncToClient();
        level.invalidateCapabilities(worldPosition.above());
        // Notify research triggers that the multiblock formed.
        ResearchTriggerDispatcher.INSTANCE.fireMultiblockFormed(sl, worldPosition, PATTERN_ID);
    }

    @Override
    protected void onDisassembled() {
        // Besides progress, both tanks are emptied on disassembly, while the item slots are kept.
        if (level == null || level.isClientSide()) return;
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        hasMatchedRecipe = false;
        bellowsActiveCached = false;
        airPressureCentibar = 0;
        airTankMb = 0;
        waterTankMb = 0;
        syncToClient();
        level.invalidateCapabilities(worldPosition.above());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing keys fall back to empty stacks, zero and on; the tank values are clamped to 0
        // through capacity so stored values cannot exceed the tanks.
        slots[SLOT_IRON_ORE] = in.read("slot_iron_ore", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_COKE] = in.read("slot_coke", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_FLUX] = in.read("slot_flux", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_STEEL] = in.read("slot_steel", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_SLAG] = in.read("slot_slag", ItemStack.CODEC).orElse(ItemStack.EMPTY);

        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        airPressureCentibar = in.getIntOr("air_pressure_cb", 0);
        bellowsActiveCached = in.getIntOr("bellows_cached", 0) != 0;
        hasMatchedRecipe = in.getIntOr("recipe_matched", 0) != 0;
        onOff = in.getIntOr("on_off", 1) != 0;
        // An id with no matching recipe fails the lookup on the next tick, which cancels progress.
        activeRecipeId = in.read("active_recipe_id", Identifier.CODEC).orElse(null);
        airTankMb = Math.max(0, Math.min(AIR_TANK_CAPACITY_MB, in.getIntOr("air_tank_mb", 0)));
        waterTankMb = Math.max(0, Math.min(WATER_TANK_CAPACITY_MB, in.getIntOr("water_tank_mb", 0)));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Empty slots and empty tanks are left out, and loadAdditional's defaults restore them as
        // EMPTY and 0. The bellows and smoke cooldowns are not stored.
        if (!slots[SLOT_IRON_ORE].isEmpty()) out.store("slot_iron_ore", ItemStack.CODEC, slots[SLOT_IRON_ORE]);
        if (!slots[SLOT_COKE].isEmpty()) out.store("slot_coke", ItemStack.CODEC, slots[SLOT_COKE]);
        if (!slots[SLOT_FLUX].isEmpty()) out.store("slot_flux", ItemStack.CODEC, slots[SLOT_FLUX]);
        if (!slots[SLOT_STEEL].isEmpty()) out.store("slot_steel", ItemStack.CODEC, slots[SLOT_STEEL]);
        if (!slots[SLOT_SLAG].isEmpty()) out.store("slot_slag", ItemStack.CODEC, slots[SLOT_SLAG]);

        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("air_pressure_cb", airPressureCentibar);
        out.putInt("bellows_cached", bellowsActiveCached ? 1 : 0);
        out.putInt("recipe_matched", hasMatchedRecipe ? 1 : 0);
        out.putInt("on_off", onOff ? 1 : 0);
        if (activeRecipeId != null) {
            out.store("active_recipe_id", Identifier.CODEC, activeRecipeId);
        }
        if (airTankMb > 0) out.putInt("air_tank_mb", airTankMb);
        if (waterTankMb > 0) out.putInt("water_tank_mb", waterTankMb);
    }

    private boolean isInventoryEmpty() {
        for (ItemStack stack : slots) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag reuses the saved fields, so everything saveAdditional writes,
        // including slots and tanks, reaches clients.
        return saveCustomOnly(registries);
    }

    // ── Container impl ────────────────────────────────────────────────────

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return isInventoryEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range indices read as EMPTY instead of throwing; the returned stack is the live
        // slot object.
        return slot >= 0 && slot < SLOT_COUNT ? slots[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack stack = slots[slot];
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        // Takes at most what the slot holds; split mutates the slot stack, which is replaced by
        // EMPTY if drained.
        ItemStack split = stack.split(Math.min(amount, stack.getCount()));
        if (stack.isEmpty()) slots[slot] = ItemStack.EMPTY;
        setChanged();
        syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        // Clears the slot without setChanged or a client sync.
        ItemStack out = slots[slot];
        slots[slot] = ItemStack.EMPTY;
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        slots[slot] = stack;
        // The given object is stored first and then clamped to the container's max stack size, so
        // the stored stack is clamped too.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
        syncToClient();
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        // 64 is 8 blocks squared, measured from the controller block's centre; a replaced or
        // removed block entity also fails the check.
        return player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        Arrays.fill(slots, ItemStack.EMPTY);
        setChanged();
        syncToClient();
    }

    /** Slot 0/1/2 are input-only. Slots 3/4 are output-only. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Output slots and any index outside 0–2 refuse placement; each input slot accepts any
        // recipe input, not only the one its name suggests.
        return switch (slot) {
            case SLOT_IRON_ORE, SLOT_COKE, SLOT_FLUX -> isAnyRecipeItemInput(stack);
            default -> false;
        };
    }

    // ── MenuProvider impl ─────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.ironworks_mk1.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives this container and the live dataAccess, so its values read straight
        // from this block entity's fields.
        return new IronworksMk1Menu(containerId, playerInv, this, dataAccess);
    }

    // ── GeoBlockEntity ────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(
                "running",
                test -> {
                    // Runs wherever the animation is evaluated, reading the fields as last
                    // received through client sync.
                    IronworksMk1ControllerBlockEntity be = (IronworksMk1ControllerBlockEntity) test.animatable();
                    return be.isRunning() ? test.setAndContinue(RUNNING) : test.setAndContinue(IDLE);
                }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
