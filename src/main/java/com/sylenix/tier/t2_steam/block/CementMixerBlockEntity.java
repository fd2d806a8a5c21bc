/*
 * Runs a rotation-powered mixer that turns quicklime, sand, optional gravel and water into a
 * product in its output slot. The shaft network calls onNetworkTick, which caches RPM, SU
 * availability, bogging, speed factor and overload. serverTick reads those caches each server tick
 * to cancel, start or advance a batch, and completeRecipe consumes the inputs, drains water,
 * merges the product and fires research and quest notifications. Items and water enter through
 * slot views and a tank wrapped in slotted handlers, or through the WorldlyContainer methods,
 * whose face rules and fluid port roles come from the per-face SideConfig. State changes go
 * through setChanged and syncToClient, which resends the custom-only save tag, while the menu
 * reads the same fields by index through dataAccess.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigItemPusher;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.RequiredResearch;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.CementMixerMenu;
import com.sylenix.tier.t2_steam.recipe.CementMixerRecipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the Cement Mixer.
 *
 * <p>Holds four item slots (quicklime + sand + gravel input + product output),
 * a single 1000 mB water tank, and a {@link RotationalRole#CONSUMER} face at
 * the FACING-relative "clockwise" horizontal axis.
 *
 * <ul>
 *   <li>Slot 2 is <i>gravel</i>. Only concrete recipes use it; the matcher
 *       decides mortar vs concrete via
 *       {@link CementMixerRecipe#requiresGravel()} and surfaces the kind
 *       to the menu via {@link #IDX_RECIPE_KIND}.</li>
 *   <li>Recipes are matched by SLOT CONTENTS. The matcher walks
 *       {@link CementMixerRecipe#all()} and accepts the first recipe whose
 *       input ingredients test against the currently-loaded slots. Two
 *       recipes that share an item in slot 0 coexist because they differ
 *       in slot 2 (gravel presence).</li>
 * </ul>
 *
 * <p>Slot layout:
 * <ul>
 *   <li>0: quicklime input</li>
 *   <li>1: sand input</li>
 *   <li>2: gravel input (concrete recipes only — must stay empty for a
 *       mortar recipe to match)</li>
 *   <li>3: output (read-only outside the block)</li>
 * </ul>
 *
 * <p>Synced ContainerData indices:
 * <ul>
 *   <li>{@link #IDX_PROGRESS_TICKS} = 0 — current in-progress tick counter.</li>
 *   <li>{@link #IDX_PROGRESS_TOTAL} = 1 — recipe total ticks.</li>
 *   <li>{@link #IDX_WATER_MB} = 2 — current water tank fill (0..1000).</li>
 *   <li>{@link #IDX_HAS_MATCHED_RECIPE} = 3 — 0/1 matched-recipe flag.</li>
 *   <li>{@link #IDX_RECIPE_KIND} = 4 — see {@link #RECIPE_KIND_MORTAR} /
 *       {@link #RECIPE_KIND_CONCRETE}.</li>
 * </ul>
 */
public class CementMixerBlockEntity extends BlockEntity
        implements MenuProvider, WorldlyContainer, GeoBlockEntity, IRotationalNode, MachineWearHolder, RotationalLoadDisplay {

    // ------------------------------------------------------------------
    // Slot indices
    // ------------------------------------------------------------------

    public static final int SLOT_QUICKLIME = 0;
    public static final int SLOT_SAND = 1;
    public static final int SLOT_GRAVEL = 2;
    public static final int SLOT_OUTPUT = 3;
    /**
     * SLOT_COUNT bounds every index check in the WorldlyContainer methods and the drop loop in
     * preRemoveSideEffects, so it has to equal the length of the slots array.
     */
    public static final int SLOT_COUNT = 4;

    /** Water tank capacity in mB. */
    public static final int WATER_CAPACITY_MB = 1000;

    /**
     * SU demand reported to the shaft network through getSURequired; the tick logic in this class
     * doesn't read it.
     */
    private static final long SU_REQUIRED = 8L;
    /**
     * Minimum network speed for work: onNetworkTick sets suAvailable only at or above this, and
     * serverTick cancels the batch below it. It is also reported as the preferred RPM.
     */
    private static final int MIN_RPM = 16;
    /** Rated speed (RPM); drives the speed factor and machine wear. */
    private static final int RATED_RPM = 24;

    // ContainerData indices.
    public static final int IDX_PROGRESS_TICKS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_WATER_MB = 2;
    public static final int IDX_HAS_MATCHED_RECIPE = 3;
    public static final int IDX_RECIPE_KIND = 4;
    /**
     * Indices 5 to 7 mirror the cached rotation values and the switch, so the screen can show why
     * the mixer is idle.
     */
    public static final int IDX_RPM = 5;
    public static final int IDX_SU_AVAILABLE = 6;
    public static final int IDX_ON_OFF = 7;
    /** Mirror of {@link #researchBlocked} — 1 when a matching recipe's
     *  research gate isn't satisfied for any nearby player. */
    public static final int IDX_RESEARCH_BLOCKED = 8;
    /** First side-config index; {@link #IDX_SIDE_CFG_COUNT} indices follow. */
    public static final int IDX_SIDE_CFG_BASE = 9;
    /**
     * Covers indices 9 to 11. Each index yields the Direction ordinal of the endpoint with that
     * ordinal in the endpoint spec, or -1 when it has no face, and IDX_RATED_RPM has to start
     * right after them.
     */
    public static final int IDX_SIDE_CFG_COUNT = 3;
    /** Rated speed in RPM. */
    public static final int IDX_RATED_RPM = 12;
    /** 1 when this consumer's load is bogging the network (cached). */
    public static final int IDX_BOGGING = 13;
    /** Machine wear. */
    public static final int IDX_WEAR = 14;
    /**
     * One more than the highest index in use (IDX_WEAR = 14); getCount reports it, so it must grow
     * with any new index.
     */
    public static final int CONTAINER_DATA_SIZE = 15;

    /** Button id: toggles the on/off switch. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    /**
     * NONE is set whenever there is no matched batch, and again after completion, cancellation or
     * removal.
     */
    public static final int RECIPE_KIND_NONE = 0;
    public static final int RECIPE_KIND_MORTAR = 1;
    public static final int RECIPE_KIND_CONCRETE = 2;

    /** Radius around the mixer within which a player's research unlocks gated recipes. */
    private static final double RESEARCH_GATE_RADIUS_BLOCKS = 16.0;

    /**
     * Looping animations chosen in registerControllers: RUNNING while cachedRpm is positive and
     * the switch is on, IDLE otherwise.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");

    // ------------------------------------------------------------------
    // Backing state
    // ------------------------------------------------------------------

    private final ItemStack[] slots = {
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };
    /**
     * Water amount in mB. The tank setter and loadAdditional's clamp keep it in
     * 0..WATER_CAPACITY_MB, and no fluid type is stored because the tank accepts only water.
     */
    private int waterMb = 0;

    /** Cached RPM written from {@link #onNetworkTick(NetworkState)}. */
    private int cachedRpm = 0;
    /**
     * True only when the last network state was unfrozen and at least MIN_RPM; serverTick needs
     * it, together with cachedRpm, to run any batch.
     */
    private boolean suAvailable = false;
    /** Cached RPM speed factor; see {@link #onNetworkTick}. */
    private double cachedSpeedFactor = 0.0;
    /** Cached overload; drives machine wear. */
    private double cachedOverload = 0.0;
    /** Cached bogging flag — 1 when this consumer is choking
     *  the network. Mirrored to the menu's IDX_BOGGING slot. */
    private int cachedBogging = 0;

    /**
     * Ticks accumulated for the running batch. progressTotal is copied from the recipe's
     * processTicks when the batch starts, and both are zero while idle.
     */
    private int progressTicks = 0;
    private int progressTotal = 0;
    @Nullable
    private Identifier activeRecipeId = null;
    /**
     * hasMatchedRecipe and recipeKind are what the client displays, so serverTick syncs only when
     * one of them actually changes.
     */
    private boolean hasMatchedRecipe = false;
    /** True when only research-gated recipes match the slots; surfaced to the menu. */
    private boolean researchBlocked = false;
    /** RECIPE_KIND_NONE / RECIPE_KIND_MORTAR / RECIPE_KIND_CONCRETE. */
    private int recipeKind = RECIPE_KIND_NONE;

    /** On/off switch: when false the mixer cancels and doesn't run batches.
     *  Defaults to true so placed mixers run immediately. */
    private boolean onOff = true;

    // ------------------------------------------------------------------
    // GeckoLib animation cache.
    // ------------------------------------------------------------------
    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    // Per-face item/fluid endpoint configuration for this mixer.
    private final SideConfig sideConfig;

    public SideConfig sideConfig() { return sideConfig; }

    /**
     * The side config is built and reset to defaults before the onChange hook is installed, so
     * that initial layout doesn't run the hook while level is still unset.
     */
    public CementMixerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.CEMENT_MIXER_BE.get(), pos, state);
        // Endpoints come from the shared spec and are then laid out relative to the placed FACING,
        // so the default faces rotate with the block.
        this.sideConfig = new SideConfig(CementMixerEndpoints.spec());
        this.sideConfig.resetToDefaults(state.getValue(CementMixerBlock.FACING));
        // Runs on every side-config edit. It persists the change and invalidates capabilities so
        // neighbours re-query this block's handlers. It also marks this block and all six
        // neighbours dirty in the fluid network so pipe links follow the new face roles.
        this.sideConfig.setOnChange(() -> {
            setChanged();
            if (level != null && !level.isClientSide()) {
                level.invalidateCapabilities(worldPosition);
                if (level instanceof ServerLevel sl) {
                    FluidNetworkManager mgr = FluidNetworkManager.get(sl);
                    mgr.markDirty(worldPosition);
                    for (Direction d : Direction.values()) {
                        BlockPos n = worldPosition.relative(d);
                        // A one-tick scheduled tick on each neighbour lets adjacent blocks
                        // re-evaluate their connection to the edited face.
                        sl.scheduleTick(n, sl.getBlockState(n).getBlock(), 1);
                        mgr.markDirty(n);
                    }
                }
            }
            // Sits outside the server guard, but syncToClient returns early when there is no level
            // or on the client, so there it does nothing.
            syncToClient();
        });
    }

    // ------------------------------------------------------------------
    // Chunk-load re-registration. Network membership is rebuilt by the
    // managers rather than persisted, so mark this position dirty in the
    // shaft and fluid networks when the block entity loads.
    // ------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // The managers are fetched from a ServerLevel, so client copies skip this step.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl)
                    .markDirty(worldPosition);
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ------------------------------------------------------------------
    // Accessors used by the menu / screen
    // ------------------------------------------------------------------

    public int progressTicks() {
        return progressTicks;
    }

    public int progressTotal() {
        return progressTotal;
    }

    public int waterMb() {
        return waterMb;
    }

    /**
     * Returns the value cached by the last onNetworkTick; it is 0 when the network was missing or
     * frozen.
     */
    public int currentRpm() {
        return cachedRpm;
    }

    /** On/off switch state. */
    public boolean isOn() {
        return onOff;
    }

    public boolean hasMatchedRecipe() {
        return hasMatchedRecipe;
    }

    public int recipeKind() {
        return recipeKind;
    }

    public boolean suAvailable() {
        return suAvailable;
    }

    // ------------------------------------------------------------------
    // Slot-based handler accessors.
    // ------------------------------------------------------------------

    public SlottedFluidHandler waterInHandler() { return waterInHandler; }
    public SlottedItemHandler topItemInsertHandler() { return topItemInsertHandler; }
    public SlottedItemHandler bottomItemExtractHandler() { return bottomItemExtractHandler; }

    public SlottedItemHandler.Slot quicklimeView() { return quicklimeView; }
    public SlottedItemHandler.Slot sandView() { return sandView; }
    public SlottedItemHandler.Slot gravelView() { return gravelView; }
    public SlottedItemHandler.Slot outputView() { return outputView; }

    /** Endpoint → slot supplier (only the item output endpoint is pushed). */
    public Supplier<SlottedItemHandler.Slot> slotForEndpoint(
            SideConfigEndpoint endpoint) {
        // Only ITEM_OUT maps to a slot, and every other endpoint gets null. The returned supplier
        // fetches the view on each call, so the pusher works on the live output stack.
        if (endpoint == CementMixerEndpoints.ITEM_OUT) return this::outputView;
        return null;
    }

    public SlottedFluidHandler.Tank waterInTank() { return waterTank; }

    /** Toggle the on/off switch (button id {@link #BUTTON_TOGGLE_ON_OFF}). */
    public void toggleOnOff() {
        // Turning the switch off doesn't clear progress here; the next serverTick sees it off and
        // cancels the batch.
        onOff = !onOff;
        setChanged();
        syncToClient();
    }

    // ------------------------------------------------------------------
    // Slot views
    // ------------------------------------------------------------------

    private final SlottedItemHandler.Slot quicklimeView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots[SLOT_QUICKLIME]; }
        // Capacity is a flat 64 and ignores the proposed stack.
        @Override public int capacity(ItemStack proposed) { return 64; }
        // Acceptance defers to the recipe predicate, so only items named by some recipe's
        // quicklime ingredient fit here.
        @Override public boolean canAccept(ItemStack p) { return isQuicklimeInput(p); }
        @Override public void set(ItemStack stack) { slots[SLOT_QUICKLIME] = stack; }
    };
    private final SlottedItemHandler.Slot sandView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots[SLOT_SAND]; }
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack p) { return isSandInput(p); }
        @Override public void set(ItemStack stack) { slots[SLOT_SAND] = stack; }
    };
    private final SlottedItemHandler.Slot gravelView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots[SLOT_GRAVEL]; }
        @Override public int capacity(ItemStack proposed) { return 64; }
        // Only items in some concrete recipe's gravel ingredient are accepted, because mortar
        // recipes carry no gravel ingredient.
        @Override public boolean canAccept(ItemStack p) { return isGravelInput(p); }
        @Override public void set(ItemStack stack) { slots[SLOT_GRAVEL] = stack; }
    };
    private final SlottedItemHandler.Slot outputView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots[SLOT_OUTPUT]; }
        @Override public int capacity(ItemStack proposed) { return 64; }
        // Refuses every insertion, so the handlers can only extract from the output;
        // completeRecipe writes this slot directly through the array.
        @Override public boolean canAccept(ItemStack p) { return false; }
        @Override public void set(ItemStack stack) { slots[SLOT_OUTPUT] = stack; }
    };

    /** Insert handler for the mixer INPUT slots. */
    private final SlottedItemHandler topItemInsertHandler = SlottedItemHandler.of(
            List.of(quicklimeView, sandView, gravelView),
            List.of(),
            this::onSlotChanged
    );

    /** Extract handler for the mixer output slot. */
    private final SlottedItemHandler bottomItemExtractHandler = SlottedItemHandler.of(
            List.of(),
            List.of(outputView),
            this::onSlotChanged
    );

    /**
     * Shared change callback for both item handlers: it persists the change and pushes the new
     * slot contents to clients.
     */
    public void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    private final SlottedFluidHandler.Tank waterTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            // Built on demand from the integer amount: zero reads as EMPTY, anything else as water
            // of that many mB.
            return waterMb == 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, waterMb);
        }
        @Override public int capacity() { return WATER_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            // Only non-empty water passes, which is what lets a bare integer stand for the whole
            // tank.
            return !proposed.isEmpty() && proposed.is(Fluids.WATER);
        }
        @Override public void set(FluidStack stack) {
            // Only the amount is kept, clamped to capacity; for example, a set with 1200 mB stores
            // 1000 and an empty stack stores 0.
            waterMb = stack.isEmpty() ? 0 : Math.min(WATER_CAPACITY_MB, stack.getAmount());
        }
    };

    /**
     * Insert-only handler over the single tank; every change runs onTankChanged.
     */
    private final SlottedFluidHandler waterInHandler = SlottedFluidHandler.of(
            List.of(waterTank),
            List.of(),
            this::onTankChanged
    );

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    // ── Fluid PORT nodes ────────────────────────────────────────────────
    // Per-face roles derive from the side-config endpointsAt() map: a face
    // whose only FLUID endpoint is IN is a CONSUMER, OUT is a PRODUCER,
    // both is a BUFFER.

    private static final int FLUID_PORT_RATE_MB_PER_TICK = 50;

    /**
     * Filled lazily per face by fluidPortNode. A cached node reads its role live, so side-config
     * edits don't need the map cleared.
     */
    private final Map<Direction, FluidPortNode> fluidPortNodes =
            new EnumMap<>(Direction.class);

    @Nullable
    public IFluidNode fluidPortNode(@Nullable Direction face) {
        // Returns null when there is no face or the face has no fluid endpoint, so only configured
        // faces expose a port node.
        if (face == null) return null;
        if (fluidEndpointRoleAt(face) == null) return null;
        return fluidPortNodes.computeIfAbsent(face, FluidPortNode::new);
    }

    /** Derive this face's fluid role from the endpoints assigned to it.
     *  Returns null if there's no fluid endpoint at all on this face.
     *  A face with both IN and OUT is BUFFER; pure-IN is CONSUMER,
     *  pure-OUT is PRODUCER. */
    @Nullable
    private FluidNodeRole fluidEndpointRoleAt(Direction face) {
        // Item endpoints are skipped. For example, a face with only a FLUID IN endpoint yields
        // CONSUMER, and adding a FLUID OUT there makes it BUFFER.
        boolean hasIn = false, hasOut = false;
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e.kind() != SideConfigEndpoint.Kind.FLUID) continue;
            if (e.role() == SideConfigEndpoint.Role.IN) {
                hasIn = true;
            } else if (e.role() == SideConfigEndpoint.Role.OUT) {
                hasOut = true;
            }
        }
        if (hasIn && hasOut) return FluidNodeRole.BUFFER;
        if (hasIn) return FluidNodeRole.CONSUMER;
        if (hasOut) return FluidNodeRole.PRODUCER;
        return null;
    }

    /**
     * Per-face fluid port node whose role and connection are recomputed from the side config on
     * every query.
     */
    private final class FluidPortNode implements IFluidNode {
        private final Direction face;
        FluidPortNode(Direction face) { this.face = face; }
        @Override public FluidNodeRole role() {
            FluidNodeRole r = fluidEndpointRoleAt(face);
            // Falls back to CONSUMER if the face has lost its fluid endpoint since the node was
            // cached; connectedFaces then reports no faces for it.
            return r == null ? FluidNodeRole.CONSUMER : r;
        }
        @Override public Set<Direction> connectedFaces(BlockState state) {
            // Connects only through its own face, and to nothing once that face has no fluid
            // endpoint.
            return fluidEndpointRoleAt(face) == null
                    ? Set.of()
                    : EnumSet.of(face);
        }
        /**
         * Flow cap of 50 mB per tick; at that rate an empty 1000 mB tank fills in 20 ticks.
         */
        @Override public int maxFlowRateMbPerTick() { return FLUID_PORT_RATE_MB_PER_TICK; }
    }

    // ------------------------------------------------------------------
    // Recipe matching helpers
    //
    // One predicate per input slot: a stack is accepted if the matching
    // ingredient of any registered recipe tests true against it.
    // ------------------------------------------------------------------

    private static boolean isQuicklimeInput(ItemStack proposed) {
        // Empty stacks are rejected first. Otherwise the stack passes if any registered recipe's
        // quicklime ingredient accepts it, and the scan grows with the recipe count on every
        // insert check.
        if (proposed.isEmpty()) return false;
        for (CementMixerRecipe r : CementMixerRecipe.all().values()) {
            if (r.quicklimeIn().ingredient().test(proposed)) return true;
        }
        return false;
    }

    private static boolean isSandInput(ItemStack proposed) {
        // Same scan as the quicklime predicate, run against each recipe's sand ingredient.
        if (proposed.isEmpty()) return false;
        for (CementMixerRecipe r : CementMixerRecipe.all().values()) {
            if (r.sandIn().ingredient().test(proposed)) return true;
        }
        return false;
    }

    private static boolean isGravelInput(ItemStack proposed) {
        if (proposed.isEmpty()) return false;
        for (CementMixerRecipe r : CementMixerRecipe.all().values()) {
            // Recipes without a gravel ingredient are skipped, so only concrete recipes define
            // valid gravel.
            if (r.gravelIn().isPresent() && r.gravelIn().get().ingredient().test(proposed)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Server tick
    // ------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, CementMixerBlockEntity be) {
        // Client ticks do nothing; all processing and syncing happen on the server.
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel sl)) return;

        // Auto-push the output slot through every face configured as
        // Item OUT.
        if (SideConfigItemPusher.pushOutputs(
                sl, worldPosition, sideConfig, this::slotForEndpoint)) {
            // pushOutputs reports whether it moved anything, and only then is the change saved and
            // synced.
            setChanged();
            syncToClient();
        }

        // Power-switch OFF: drop any in-flight batch and return before
        // touching the recipe path.
        if (!onOff) {
            // Cancelling on every tick while the switch is off keeps progress at zero, so
            // switching back on starts the batch from the beginning.
            cancelProgress();
            return;
        }

        // Both values come from onNetworkTick. For example, a network at 12 RPM fails this test
        // and cancels the batch on every tick until it reaches 16.
        if (!(suAvailable && cachedRpm >= MIN_RPM)) {
            // Below-threshold rotation cancels the in-progress recipe.
            cancelProgress();
            return;
        }

        // If a progress counter is already running, advance it.
        if (activeRecipeId != null) {
            // The recipe is looked up again each tick. The batch is dropped if the recipe is gone,
            // if the slots or water no longer match, or if no player within range has the required
            // research.
            CementMixerRecipe recipe = CementMixerRecipe.all().get(activeRecipeId);
            if (recipe == null || !matches(recipe)
                    || !researchSatisfied(activeRecipeId, sl)) {
                cancelProgress();
                return;
            }
            // Don't tick while there's no output space.
            if (progressTicks + 1 >= progressTotal && !canProduceOutput(recipe)) {
                progressTicks = progressTotal;
                return;
            }
            // The progress step comes from machine wear for the cached speed factor, so shaft
            // speed changes the batch duration. Wear then accrues from actual over rated RPM (48
            // RPM gives 2.0) and from the overload.
            progressTicks += machineWear.advance(cachedSpeedFactor);
            machineWear.tickWear(cachedRpm / (double) RATED_RPM, cachedOverload);
            // Overshooting the total is harmless because completion only checks for
            // greater-or-equal.
            if (progressTicks >= progressTotal) {
                completeRecipe(recipe);
            }
            return;
        }

        // No active recipe — start the first one whose inputs match, whose
        // research gate is satisfied by a nearby player, and whose output
        // fits. Research-gated matches are tracked separately so the
        // "research required" hint fires when ONLY gated recipes match.
        boolean anyMatchResearchGated = false;
        // Iteration order of CementMixerRecipe.all() decides which of several matching recipes
        // wins; the first usable one starts.
        for (var e : CementMixerRecipe.all().entrySet()) {
            Identifier id = e.getKey();
            CementMixerRecipe recipe = e.getValue();
            if (!matches(recipe)) continue;
            // Research-blocked matches are remembered so the hint can be raised if nothing else
            // starts.
            if (!researchSatisfied(id, sl)) { anyMatchResearchGated = true; continue; }
            // A recipe whose output won't fit is skipped with no hint, which lets a later recipe
            // with room start instead.
            if (!canProduceOutput(recipe)) continue;
            activeRecipeId = id;
            progressTicks = 0;
            progressTotal = recipe.processTicks();
            researchBlocked = false;
            int newKind = recipe.requiresGravel() ? RECIPE_KIND_CONCRETE : RECIPE_KIND_MORTAR;
            // If the client already shows the same kind, the change is only persisted. Otherwise
            // the flag and kind are updated and synced so the screen switches its label.
            if (hasMatchedRecipe && recipeKind == newKind) {
                setChanged();
            } else {
                hasMatchedRecipe = true;
                recipeKind = newKind;
                setChanged();
                syncToClient();
            }
            return;
        }
        // Reached only when no recipe started. The hint is set when at least one matching recipe
        // failed only its research gate.
        researchBlocked = anyMatchResearchGated;
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            recipeKind = RECIPE_KIND_NONE;
            setChanged();
            syncToClient();
        }
    }

    private boolean matches(CementMixerRecipe recipe) {
        // SizedIngredient.test checks both the item and the count, so a recipe needing 2 quicklime
        // won't match a slot holding 1.
        if (!recipe.quicklimeIn().test(slots[SLOT_QUICKLIME])) return false;
        if (!recipe.sandIn().test(slots[SLOT_SAND])) return false;
        if (recipe.requiresGravel()) {
            // Concrete: slot 2 must hold a stack matching the recipe's
            // gravel SizedIngredient.
            if (slots[SLOT_GRAVEL].isEmpty()) return false;
            if (!recipe.gravelIn().get().test(slots[SLOT_GRAVEL])) return false;
        } else {
            // Mortar: slot 2 must be empty so we don't accidentally
            // accept a concrete-bound item into a mortar recipe.
            if (!slots[SLOT_GRAVEL].isEmpty()) return false;
        }
        // Water has to cover the full recipe amount, and it is drained only at completion, which
        // is why matches is rechecked on every tick.
        if (waterMb < recipe.waterMb()) return false;
        return true;
    }

    /**
     * Research-gate predicate: true if the recipe has no gate or a nearby
     * player satisfies it.
     */
    private boolean researchSatisfied(Identifier recipeId, ServerLevel sl) {
        // Recipes without a registered gate pass without scanning any players.
        Optional<RequiredResearch> gate = RequiredResearch.get(recipeId);
        if (gate.isEmpty()) return true;
        // The block's unit box is grown by 16 on every side, giving a 33-block cube around the
        // mixer. A player counts when their bounding box touches it.
        AABB box = new AABB(worldPosition).inflate(RESEARCH_GATE_RADIUS_BLOCKS);
        for (ServerPlayer p : sl.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            if (gate.get().isSatisfiedBy(p)) return true;
        }
        return false;
    }

    private boolean canProduceOutput(CementMixerRecipe recipe) {
        // An empty resolved output counts as unproducible, so such a recipe can neither start nor
        // finish.
        ItemStack candidate = recipe.output().resolve();
        if (candidate.isEmpty()) return false;
        return canStackInto(slots[SLOT_OUTPUT], candidate);
    }

    private void completeRecipe(CementMixerRecipe recipe) {
        // Checked again because the output can fill between the last advance and completion.
        // Pinning progress at the total makes later ticks retry completion.
        if (!canProduceOutput(recipe)) {
            progressTicks = progressTotal; // wait without ticking further
            return;
        }
        // Capture recipe id BEFORE we null it. Used for the completion
        // notifications below.
        Identifier completedId = activeRecipeId;

        // Consume quicklime (always required).
        SizedIngredient qing = recipe.quicklimeIn();
        // Each consume step is guarded by a test, so an input that no longer matches is left
        // untouched.
        if (qing.test(slots[SLOT_QUICKLIME])) {
            slots[SLOT_QUICKLIME].shrink(qing.count());
            // An exhausted stack is replaced with ItemStack.EMPTY, so the slot holds the shared
            // empty stack rather than a zero-count one.
            if (slots[SLOT_QUICKLIME].isEmpty()) slots[SLOT_QUICKLIME] = ItemStack.EMPTY;
        }
        // Consume sand.
        SizedIngredient sing = recipe.sandIn();
        if (sing.test(slots[SLOT_SAND])) {
            slots[SLOT_SAND].shrink(sing.count());
            if (slots[SLOT_SAND].isEmpty()) slots[SLOT_SAND] = ItemStack.EMPTY;
        }
        // Consume gravel (concrete only).
        if (recipe.gravelIn().isPresent()) {
            SizedIngredient ging = recipe.gravelIn().get();
            if (ging.test(slots[SLOT_GRAVEL])) {
                slots[SLOT_GRAVEL].shrink(ging.count());
                if (slots[SLOT_GRAVEL].isEmpty()) slots[SLOT_GRAVEL] = ItemStack.EMPTY;
            }
        }
        // Drain water.
        waterMb = Math.max(0, waterMb - recipe.waterMb());
        // Produce output.
        ItemStack product = recipe.output().resolve();
        if (!product.isEmpty()) {
            // Copies the product into an empty slot or grows the existing stack in place;
            // canProduceOutput has already confirmed the sum fits.
            slots[SLOT_OUTPUT] = mergeStacks(slots[SLOT_OUTPUT], product);
        }
        // Full reset to idle, so the next tick reruns matching and leftover inputs can start
        // another batch straight away.
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        hasMatchedRecipe = false;
        recipeKind = RECIPE_KIND_NONE;
        setChanged();
        syncToClient();

        // Notify research triggers and quest hooks of the completed recipe.
        if (level instanceof ServerLevel sl && completedId != null) {
            // Fired after the state is reset and synced, tagged with the machine key and the id
            // captured earlier, because activeRecipeId is now null.
            ResearchTriggerDispatcher.INSTANCE
                    .fireRecipeCompleted(sl, worldPosition, "cement_mixer", completedId);
            RecipeCompletedHooks
                    .fire(sl, worldPosition, "cement_mixer", completedId);
        }
    }

    /**
     * Also clears researchBlocked, so the hint disappears while the mixer is off or underpowered.
     * It syncs only if the client was showing a match.
     */
    private void cancelProgress() {
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        researchBlocked = false;
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            recipeKind = RECIPE_KIND_NONE;
            setChanged();
            syncToClient();
        }
    }

    /**
     * Example: 60 of an item with max stack 64 accepts 4 more (64 ≤ 64) but refuses 5. A different
     * item or differing components are refused outright.
     */
    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        // The incoming stack is copied only when it becomes the slot's stack; otherwise only its
        // count is used.
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    // ------------------------------------------------------------------
    // IRotationalNode
    // ------------------------------------------------------------------

    @Override
    public RotationalRole getRole() { return RotationalRole.CONSUMER; }

    /**
     * As a consumer it provides no SU, and getSURequired asks the network for SU_REQUIRED.
     */
    @Override
    public long getSUProvided() { return 0L; }

    @Override
    public long getSURequired() { return SU_REQUIRED; }

    /**
     * MIN_RPM is reported as the preferred speed, while RATED_RPM is reported separately for the
     * speed factor and wear.
     */
    @Override
    public int getPreferredRPM() { return MIN_RPM; }

    @Override
    public int getRatedRPM() { return RATED_RPM; }

    @Override
    public Direction.Axis getInputAxis() {
        // Uses the axis of the direction clockwise from FACING; a mixer facing north takes its
        // shaft along the east-west X axis.
        Direction facing = getBlockState().getValue(CementMixerBlock.FACING);
        return facing.getClockWise().getAxis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        // Single-axle: input == output.
        Direction facing = getBlockState().getValue(CementMixerBlock.FACING);
        return facing.getClockWise().getAxis();
    }

    @Override
    public int displayRpm() { return cachedRpm; }

    @Override
    public int displayRatedRpm() { return RATED_RPM; }

    /**
     * Reads the cached bogging flag, which is 1 only when the last network state was unfrozen and
     * bogging.
     */
    @Override
    public boolean displayBogging() { return cachedBogging != 0; }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Caches are written only on the server; clients receive them through the update tag.
        if (level == null || level.isClientSide()) return;
        // A missing or frozen network reads as 0 RPM, no SU and no bogging.
        int newRpm = (state == null || state.frozen()) ? 0 : state.rpm();
        boolean newSuAvailable = state != null && !state.frozen() && state.rpm() >= MIN_RPM;
        int newBog = (state != null && !state.frozen() && state.bogging()) ? 1 : 0;
        // Only a change in one of the three synced values triggers a save and block update, so a
        // steady network doesn't resend on every call.
        if (newRpm != cachedRpm || newSuAvailable != suAvailable
                || newBog != cachedBogging) {
            cachedRpm = newRpm;
            suAvailable = newSuAvailable;
            cachedBogging = newBog;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        // The speed factor and overload are refreshed on every call without a sync; only
        // serverTick's progress step and wear read them. A frozen state still supplies them, since
        // only a null state zeroes them.
        cachedSpeedFactor = (state == null) ? 0 : state.rpmSpeedFactor(RATED_RPM);
        cachedOverload = (state == null) ? 0 : state.overload();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drop the slot contents, then zero the slots and the in-flight
        // batch.
        if (level != null && !level.isClientSide()) {
            // Each non-empty slot is dropped as a copy at the block position and then emptied, so
            // the contents can't be dropped a second time.
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty()) {
                    Block.popResource(level, pos, slots[i].copy());
                }
                slots[i] = ItemStack.EMPTY;
            }
            // The water is discarded rather than dropped, and the batch state is reset to idle.
            waterMb = 0;
            progressTicks = 0;
            progressTotal = 0;
            activeRecipeId = null;
            hasMatchedRecipe = false;
            recipeKind = RECIPE_KIND_NONE;
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Machine wear. Advances progress with rotation and wears under
     * overload.
     */
    private final MachineWear machineWear = new MachineWear();
    @Override
    public MachineWear machineWear() { return machineWear; }

    // ------------------------------------------------------------------
    // NBT persistence
    // ------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Wear is loaded first, then each slot; a missing key falls back to EMPTY, which matches
        // saveAdditional leaving empty slots out.
        machineWear.load(in);
        slots[SLOT_QUICKLIME] = in.read("quicklime", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_SAND] = in.read("sand", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_GRAVEL] = in.read("gravel", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_OUTPUT] = in.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        // Clamped into 0..1000 so an out-of-range tag can't overfill the tank.
        waterMb = Math.max(0, Math.min(WATER_CAPACITY_MB, in.getIntOr("water_mb", 0)));
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        // A restored id resumes the batch on the next server tick, where serverTick checks it
        // again against the current recipes, slots and research.
        activeRecipeId = in.read("active_recipe_id", Identifier.CODEC).orElse(null);
        hasMatchedRecipe = in.getBooleanOr("has_matched_recipe", false);
        recipeKind = in.getIntOr("recipe_kind", RECIPE_KIND_NONE);
        onOff = in.getBooleanOr("on_off", true);
        // The cached network values are restored so clients show the last state until the first
        // network tick replaces them.
        cachedRpm = Math.max(0, in.getIntOr("cached_rpm", 0));
        suAvailable = in.getBooleanOr("su_available", false);
        cachedBogging = Math.max(0, in.getIntOr("cached_bogging", 0));
        // Side-config tag — restore per-face endpoint directions.
        Direction facing = getBlockState().getValue(CementMixerBlock.FACING);
        // Faces are restored relative to the FACING currently in the block state.
        sideConfig.load(in, facing);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        // Empty slots, zero water, a null recipe id and the NONE kind are left out; the defaults
        // in loadAdditional reproduce them.
        if (!slots[SLOT_QUICKLIME].isEmpty()) out.store("quicklime", ItemStack.CODEC, slots[SLOT_QUICKLIME]);
        if (!slots[SLOT_SAND].isEmpty()) out.store("sand", ItemStack.CODEC, slots[SLOT_SAND]);
        if (!slots[SLOT_GRAVEL].isEmpty()) out.store("gravel", ItemStack.CODEC, slots[SLOT_GRAVEL]);
        if (!slots[SLOT_OUTPUT].isEmpty()) out.store("output", ItemStack.CODEC, slots[SLOT_OUTPUT]);
        if (waterMb > 0) out.putInt("water_mb", waterMb);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        if (activeRecipeId != null) out.store("active_recipe_id", Identifier.CODEC, activeRecipeId);
        out.putBoolean("has_matched_recipe", hasMatchedRecipe);
        if (recipeKind != RECIPE_KIND_NONE) out.putInt("recipe_kind", recipeKind);
        out.putBoolean("on_off", onOff);
        if (cachedRpm > 0) out.putInt("cached_rpm", cachedRpm);
        if (suAvailable) out.putBoolean("su_available", true);
        if (cachedBogging != 0) out.putInt("cached_bogging", cachedBogging);
        // Side-config tag (always saved).
        sideConfig.save(out);
    }

    /**
     * Flag 2 sends the change to clients, and getUpdateTag makes each such send carry the full
     * custom-only tag.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients load the same fields through
        // loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same fields as a disk save, which fills the client copy that the
        // animation controller reads.
        return saveCustomOnly(registries);
    }

    // ------------------------------------------------------------------
    // MenuProvider
    // ------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.cement_mixer");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives dataAccess, so its values are synced by the index constants above.
        return new CementMixerMenu(containerId, playerInv, this, dataAccess);
    }

    // ------------------------------------------------------------------
    // ContainerData bridge
    // ------------------------------------------------------------------

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            // Reads the live fields on each call; wear comes from machineWear and the rated RPM is
            // constant.
            return switch (i) {
                case IDX_PROGRESS_TICKS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_WATER_MB -> waterMb;
                case IDX_HAS_MATCHED_RECIPE -> hasMatchedRecipe ? 1 : 0;
                case IDX_RECIPE_KIND -> recipeKind;
                case IDX_RPM -> cachedRpm;
                case IDX_SU_AVAILABLE -> suAvailable ? 1 : 0;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                case IDX_RESEARCH_BLOCKED -> researchBlocked ? 1 : 0;
                case IDX_RATED_RPM -> RATED_RPM;
                case IDX_BOGGING -> cachedBogging;
                case IDX_WEAR -> machineWear.wear();
                default -> {
                    // Example: index 10 maps to endpoint ordinal 1, and the result is its face's
                    // ordinal, such as 2 for NORTH, or -1 when it has no face.
                    if (i >= IDX_SIDE_CFG_BASE && i < IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT) {
                        int slot = i - IDX_SIDE_CFG_BASE;
                        SideConfigEndpoint e =
                                CementMixerEndpoints.spec().byOrdinal(slot);
                        Direction d = sideConfig.directionFor(e);
                        yield d == null ? -1 : d.ordinal();
                    }
                    // Any other index reads as 0.
                    yield 0;
                }
            };
        }

        @Override
        public void set(int i, int v) {
            // Applies synced menu values straight into the fields, using the same indices that get
            // reads.
            switch (i) {
                case IDX_PROGRESS_TICKS -> progressTicks = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
                case IDX_HAS_MATCHED_RECIPE -> hasMatchedRecipe = v != 0;
                case IDX_RECIPE_KIND -> recipeKind = v;
                case IDX_RPM -> cachedRpm = v;
                case IDX_SU_AVAILABLE -> suAvailable = v != 0;
                case IDX_ON_OFF -> onOff = v != 0;
                case IDX_RESEARCH_BLOCKED -> researchBlocked = v != 0;
                case IDX_BOGGING -> cachedBogging = v;
                default -> { /* read-only mirrors + unknown indices */ }
            }
        }

        @Override
        public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // ------------------------------------------------------------------
    // WorldlyContainer
    // ------------------------------------------------------------------

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        // True only when all four slots, output included, are empty; the water tank isn't
        // considered.
        for (ItemStack s : slots) {
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range indices read as EMPTY instead of throwing.
        return slot >= 0 && slot < SLOT_COUNT ? slots[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack current = slots[slot];
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        // split removes up to the stack's count in place. For example, asking for 10 from a stack
        // of 6 returns all 6 and leaves the slot empty.
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        // An emptied slot is reset to EMPTY through setItem before the sync.
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack current = slots[slot];
        slots[slot] = ItemStack.EMPTY;
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SLOT_COUNT) {
            // Stores the stack as given and marks the entity changed; it doesn't call
            // syncToClient.
            slots[slot] = stack;
            setChanged();
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Output and unknown slots refuse placement; input slots use the same predicates as the
        // slot views.
        return switch (slot) {
            case SLOT_QUICKLIME -> isQuicklimeInput(stack);
            case SLOT_SAND -> isSandInput(stack);
            case SLOT_GRAVEL -> isGravelInput(stack);
            default -> false;
        };
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block entity at this position is replaced or removed. The 64.0 is a
        // squared distance, so the player must stay within 8 blocks of the block centre.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5
        ) < 64.0;
    }

    @Override
    public void clearContent() {
        // Clears only the item slots; water and progress stay as they are.
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.EMPTY;
        setChanged();
    }

    /**
     * Constant arrays handed out by getSlotsForFace instead of building a new array per call.
     */
    private static final int[] NO_SLOTS = new int[] {};
    private static final int[] IN_SLOTS = new int[] { SLOT_QUICKLIME, SLOT_SAND, SLOT_GRAVEL };
    private static final int[] OUT_SLOTS = new int[] { SLOT_OUTPUT };
    private static final int[] ALL_SLOTS = new int[] {
            SLOT_QUICKLIME, SLOT_SAND, SLOT_GRAVEL, SLOT_OUTPUT
    };

    @Override
    public int[] getSlotsForFace(Direction face) {
        boolean in = false, out = false;
        // The item endpoints on the face pick the slot set. For example, ITEM_IN alone exposes
        // slots 0 to 2, both endpoints expose all four, and a face with neither exposes none.
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e == CementMixerEndpoints.ITEM_IN) in = true;
            else if (e == CementMixerEndpoints.ITEM_OUT) out = true;
        }
        if (in && out) return ALL_SLOTS;
        if (in) return IN_SLOTS;
        if (out) return OUT_SLOTS;
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        // Insertion without a face is refused. Only input slots on a face carrying ITEM_IN pass,
        // and then only for items that the slot predicates accept.
        if (face == null) return false;
        if (slot != SLOT_QUICKLIME && slot != SLOT_SAND && slot != SLOT_GRAVEL) return false;
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e == CementMixerEndpoints.ITEM_IN) return canPlaceItem(slot, stack);
        }
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        // Only the output slot can be taken, and only through a face carrying ITEM_OUT; the stack
        // itself isn't checked.
        if (slot != SLOT_OUTPUT) return false;
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e == CementMixerEndpoints.ITEM_OUT) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // GeoBlockEntity
    // ------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // On each evaluation the controller reads the synced cachedRpm and onOff from the
        // animatable, so the animation follows the last update tag the client received.
        controllers.add(new AnimationController<>("running", test -> {
            var be = (CementMixerBlockEntity) test.animatable();
            if (be.cachedRpm > 0 && be.onOff) {
                return test.setAndContinue(RUNNING);
            }
            return test.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
