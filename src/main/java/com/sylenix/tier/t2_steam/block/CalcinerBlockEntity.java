package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.gas.Gas;
import com.sylenix.gas.GasStack;
import com.sylenix.gas.Gases;
import com.sylenix.gas.IGasContainer;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.research.RequiredResearch;
import com.sylenix.tier.t1_mechanical.block.BellowsBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer;
import com.sylenix.tier.t2_steam.menu.CalcinerMenu;
import com.sylenix.tier.t2_steam.recipe.CalcinerRecipe;
import com.sylenix.tier.t2_steam.recipe.SizedGasIngredient;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Calciner block entity. Four item slots (item-in / item-out / gas-in cylinder /
 * gas-out cylinder) and an internal 1-bucket water tank.
 *
 * <p><b>Process time.</b> Recipes carry {@code processTimeTicks}. Each server tick the
 * BE advances {@code progressTicks} by one; when {@code progressTicks >= progressTotal}
 * the recipe consumes its inputs and delivers its outputs in one shot.
 *
 * <p><b>Steam.</b> Pressure and temperature are read every server tick from the
 * {@link FluidNetwork} attached at the face bound to {@link CalcinerEndpoints#STEAM_IN}.
 *
 * <p><b>Gas ports.</b> Item slots 2 (gas-in) and 3 (gas-out) hold brass gas cylinders.
 * The BE reads / writes gas directly via {@link BrassGasCylinderGasContainer}.
 *
 * <p><b>Vent behaviour.</b> If a recipe would push more gas into the out-cylinder than
 * fits, the overflow is dropped, {@link #ventActive} flips true for that tick and a
 * gas-tinted particle burst is sent via {@link ServerLevel#sendParticles}.
 *
 * <p><b>Side config.</b> Item and fluid face bindings come from {@link #sideConfig};
 * each configured fluid face is exposed as a {@link FluidPortNode}.
 */
public class CalcinerBlockEntity extends BlockEntity implements MenuProvider, WorldlyContainer, GeoBlockEntity {

    // --- inventory slot indices -------------------------------------------------------

    /** Item input slot. */
    public static final int SLOT_ITEM_IN = 0;
    /** Item output slot. Recipe results pile here. */
    public static final int SLOT_ITEM_OUT = 1;
    /** Gas-in slot — single brass cylinder. Holds the gas the active recipe consumes,
     *  or the air drawn when no forced draft is available. */
    public static final int SLOT_GAS_IN = 2;
    /** Gas-out slot — single brass cylinder. Recipes deposit their gas output here. */
    public static final int SLOT_GAS_OUT = 3;
    public static final int SLOT_COUNT = 4;

    /** Water tank capacity — a single 1-bucket internal store. */
    public static final int WATER_CAPACITY_MB = 1_000;

    // --- DataSlot indices (synced to client menu) -------------------------------------

    public static final int IDX_PROGRESS_TICKS        = 0;
    public static final int IDX_PROGRESS_TOTAL        = 1;

    public static final int IDX_STEAM_PRESSURE_CENTIBAR = 2;
    public static final int IDX_WATER_MB                = 3;
    public static final int IDX_GAS_IN_VOLUME_ML        = 4;
    public static final int IDX_GAS_OUT_VOLUME_ML       = 5;

    public static final int IDX_FORCED_DRAFT_AVAILABLE  = 6;
    public static final int IDX_HAS_MATCHED_RECIPE      = 7;
    public static final int IDX_VENT_ACTIVE             = 8;
    /**
     * On/off toggle. 1 = ON (machine is allowed to count down a recipe and consume
     * inputs), 0 = OFF (machine still reads steam, forced-draft detection and
     * diagnostics, but no recipe progresses). Default ON. Toggled via
     * {@link #toggleOnOff()}.
     */
    public static final int IDX_ON_OFF                  = 9;
    /**
     * Side-config bindings, 6 slots. Slot {@code IDX_SIDE_CFG_BASE + k} holds the
     * {@link Direction#ordinal()} of the face bound to the endpoint with ordinal
     * {@code k} in {@link CalcinerEndpoints#spec()}, or {@code -1} when unbound.
     */
    public static final int IDX_SIDE_CFG_BASE           = 10;
    public static final int IDX_SIDE_CFG_COUNT          = 6;
    /**
     * Diagnostic code for the GUI while no recipe runs:
     *
     * <ul>
     *   <li>{@link #DIAG_NONE} — no held gas matches any recipe gas input.</li>
     *   <li>{@link #DIAG_NEEDS_BELLOWS} — held gas is a recipe input and its research
     *       is satisfied, but the recipe needs forced draft and none is available.</li>
     *   <li>{@link #DIAG_NEEDS_RESEARCH} — held gas is a recipe input but the
     *       recipe's research is not satisfied by any nearby player.</li>
     * </ul>
     */
    public static final int IDX_DIAGNOSTIC              = 16;

    public static final int DIAG_NONE            = 0;
    public static final int DIAG_NEEDS_BELLOWS   = 1;
    public static final int DIAG_NEEDS_RESEARCH  = 2;

    /** Total data slot count for the menu sync. */
    public static final int CONTAINER_DATA_SIZE = IDX_DIAGNOSTIC + 1;

    /** Menu button id for the on/off toggle. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    /** Radius around the calciner in which a player must satisfy a recipe's research. */
    private static final double RESEARCH_GATE_RADIUS_BLOCKS = 16.0;

    // --- server-side state ------------------------------------------------------------

    private final ItemStack[] slots = new ItemStack[] {
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };

    /** Water tank contents (mB). 0 = empty; 1000 = full bucket. */
    private int waterMb = 0;

    /** Steam state mirrored every server tick from the steam {@link FluidNetwork}.
     *  {@code steamPressureTenths} = 10 * bar, {@code steamTemperatureK} = absolute
     *  Kelvin. */
    private int steamPressureTenths = 0;
    private int steamTemperatureK = 300;

    /** {@code true} when a horizontally adjacent {@link BellowsBlockEntity} is turning.
     *  Used to gate recipes flagged {@code forcedDraftOnly} and to supply air for free.
     *  Updated on each server tick via {@link #scanForcedDraft}. */
    private boolean forcedDraftAvailable = false;

    /** {@code true} for a tick where overflow gas was vented (synced via
     *  {@link #IDX_VENT_ACTIVE}). Cleared at the start of every server tick. */
    private boolean ventActive = false;

    /** Active recipe progress. Both fields reset to 0 when the recipe completes or is
     *  cancelled. */
    private int progressTicks = 0;
    private int progressTotal = 0;

    @Nullable
    private Identifier activeRecipeId = null;

    /**
     * True while a recipe has been matched and is running. Set by recipe discovery,
     * cleared by recipe completion / cancellation / no-match. Drives the running
     * animation.
     */
    private boolean hasMatchedRecipe = false;

    /**
     * On/off toggle controlled by the GUI button. {@code true} when the machine is
     * allowed to count down a recipe. When {@code false}, {@link #serverTick} skips
     * recipe matching and progress accumulation, but still pushes outputs, updates
     * steam pressure, forced-draft scanning, and the diagnostic code.
     */
    private boolean onOff = true;

    /**
     * Most recent diagnostic code ({@link #DIAG_NONE}, {@link #DIAG_NEEDS_BELLOWS},
     * or {@link #DIAG_NEEDS_RESEARCH}); synced to the client via
     * {@link #IDX_DIAGNOSTIC}.
     */
    private int diagnosticCode = DIAG_NONE;

    // --- GeckoLib state ---------------------------------------------------------------

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);
    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING =
            RawAnimation.begin().thenLoop("running");

    // --- SideConfig state -------------------------------------------------------------

    /**
     * Per-face endpoint bindings. Endpoints are registered in {@link CalcinerEndpoints}.
     */
    private final SideConfig sideConfig = new SideConfig(CalcinerEndpoints.spec());

    /**
     * The constructor fixes the default face bindings from the block's FACING. The change hook
     * re-exposes capabilities and schedules a 1-tick update on all six neighbours. It also marks
     * this position and each neighbour dirty in the fluid network manager, so pipes re-link to the
     * new faces.
     */
    public CalcinerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.CALCINER_BE.get(), pos, state);
        sideConfig.resetToDefaults(state.getValue(CalcinerBlock.FACING));
        // A binding change re-exposes capabilities and makes neighbours re-link.
        sideConfig.setOnChange(() -> {
            setChanged();
            if (level != null && !level.isClientSide()) {
                level.invalidateCapabilities(worldPosition);
                if (level instanceof ServerLevel sl) {
                    FluidNetworkManager mgr = FluidNetworkManager.get(sl);
                    mgr.markDirty(worldPosition);
                    for (Direction d : Direction.values()) {
                        BlockPos n = worldPosition.relative(d);
                        sl.scheduleTick(n, sl.getBlockState(n).getBlock(), 1);
                        mgr.markDirty(n);
                    }
                }
            }
            syncToClient();
        });
    }

    public SideConfig sideConfig() { return sideConfig; }

    @Override
    public void onLoad() {
        super.onLoad();
        // Marking this position dirty on load makes the fluid network manager rebuild with this
        // block's port nodes after a chunk reload.
        if (level instanceof ServerLevel sl) {
            com.sylenix.fluid.network.FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // --- public accessors used by Menu / Renderer -------------------------------------

    public int progressTicks()                   { return progressTicks; }
    public int progressTotal()                   { return progressTotal; }
    public boolean isOn()                        { return onOff; }
    public boolean hasMatchedRecipe()            { return hasMatchedRecipe; }
    public int waterMb()                         { return waterMb; }
    /**
     * Tenths of a bar times 10 gives centibar. For example, 2.5 bar is stored as 25 and reported
     * as 250.
     */
    public int steamPressureCentibar()           { return steamPressureTenths * 10; }
    public boolean forcedDraftAvailable()        { return forcedDraftAvailable; }
    public boolean ventActive()                  { return ventActive; }
    public int diagnosticCode()                  { return diagnosticCode; }
    public int gasInVolumeMl()                   { return cylinderVolume(slots[SLOT_GAS_IN]); }
    public int gasOutVolumeMl()                  { return cylinderVolume(slots[SLOT_GAS_OUT]); }

    /**
     * An empty slot reads as 0 mL without building a container view.
     */
    private static int cylinderVolume(ItemStack cyl) {
        if (cyl.isEmpty()) return 0;
        GasStack g = new BrassGasCylinderGasContainer(cyl).getGasInTank(0);
        return g.volumeMl();
    }

    // --- capability views -------------------------------------------------------------

    public SlottedFluidHandler waterInHandler() { return waterInHandler; }

    public SlottedItemHandler topItemInsertHandler() { return topItemInsertHandler; }
    public SlottedItemHandler bottomItemExtractHandler() { return bottomItemExtractHandler; }

    /** Slot accessors used by the side-config gated item lookup. */
    public SlottedItemHandler.Slot itemInView() { return itemInView; }
    public SlottedItemHandler.Slot itemOutView() { return itemOutView; }

    /**
     * Endpoint → {@link SlottedItemHandler.Slot} dispatch used by the SideConfig
     * push tick to pair an outbound face-binding endpoint with the matching slot
     * in this BE.
     */
    public java.util.function.Supplier<SlottedItemHandler.Slot> slotForEndpoint(
            com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint endpoint) {
        // Only the two item endpoints map to slots; every other endpoint returns null.
        if (endpoint == CalcinerEndpoints.ITEM_IN)  return this::itemInView;
        if (endpoint == CalcinerEndpoints.ITEM_OUT) return this::itemOutView;
        // Non-item endpoints have no slot to dispatch to.
        return null;
    }
    public SlottedFluidHandler.Tank waterInTank() { return waterTank; }

    /**
     * Construct a fresh {@link IGasContainer} view over the gas-in cylinder, or
     * {@code null} when the slot is empty.
     */
    @Nullable
    public IGasContainer gasInContainer() {
        ItemStack cyl = slots[SLOT_GAS_IN];
        if (cyl.isEmpty()) return null;
        return new BrassGasCylinderGasContainer(cyl);
    }

    @Nullable
    public IGasContainer gasOutContainer() {
        ItemStack cyl = slots[SLOT_GAS_OUT];
        if (cyl.isEmpty()) return null;
        return new BrassGasCylinderGasContainer(cyl);
    }

    /**
     * Flips {@link #onOff}, marks the BE dirty, and pushes the update to the client.
     * The next {@link #serverTick} honours the new state.
     */
    public void toggleOnOff() {
        onOff = !onOff;
        setChanged();
        syncToClient();
    }

    /**
     * Tint of the gas the active recipe produces, or 0 when no recipe with a gas
     * output is running or the gas isn't registered.
     */
    public int currentVentTintArgb() {
        // The tint comes from the recipe's declared gas output, not from what the out-cylinder
        // actually holds.
        if (activeRecipeId == null || level == null) return 0;
        CalcinerRecipe r = CalcinerRecipe.all().get(activeRecipeId);
        if (r == null || r.gasOutput().isEmpty()) return 0;
        Identifier gasId = r.gasOutput().get().gas();
        return level.registryAccess().lookup(Gases.GAS_REGISTRY_KEY)
                .flatMap(reg -> reg.get(ResourceKey.create(Gases.GAS_REGISTRY_KEY, gasId)))
                .map(Holder::value)
                .map(Gas::defaultTintArgb)
                .orElse(0);
    }

    private final SlottedItemHandler.Slot itemInView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots[SLOT_ITEM_IN]; }
        @Override public int capacity(ItemStack proposed) { return 64; }
        // Insertion through this view is gated by the same recipe-input test as canPlaceItem.
        @Override public boolean canAccept(ItemStack proposed) { return isAnyRecipeItemInput(proposed); }
        @Override public void set(ItemStack stack) { slots[SLOT_ITEM_IN] = stack; }
    };

    private final SlottedItemHandler.Slot itemOutView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots[SLOT_ITEM_OUT]; }
        @Override public int capacity(ItemStack proposed) { return 64; }
        // Item-out is fed only by completed recipes; handlers cannot insert into it.
        @Override public boolean canAccept(ItemStack proposed) { return false; }
        @Override public void set(ItemStack stack) { slots[SLOT_ITEM_OUT] = stack; }
    };

    private final SlottedItemHandler topItemInsertHandler =
            SlottedItemHandler.of(List.of(itemInView), List.of(), this::onSlotChanged);
    private final SlottedItemHandler bottomItemExtractHandler =
            SlottedItemHandler.of(List.of(), List.of(itemOutView), this::onSlotChanged);

    private final SlottedFluidHandler.Tank waterTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            // An empty tank is reported as FluidStack.EMPTY, not as zero-amount water.
            return waterMb == 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, waterMb);
        }
        @Override public int capacity() { return WATER_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            return !proposed.isEmpty() && proposed.is(Fluids.WATER);
        }
        @Override public void set(FluidStack stack) {
            // Incoming amounts above capacity are clamped to 1000 mB. An empty stack zeroes the
            // tank.
            waterMb = stack.isEmpty() ? 0 : Math.min(WATER_CAPACITY_MB, stack.getAmount());
        }
    };

    private final SlottedFluidHandler waterInHandler =
            SlottedFluidHandler.of(List.of(waterTank), List.of(), this::onTankChanged);

    private static final int FLUID_PORT_RATE_MB_PER_TICK = 50;

    public void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    /**
     * FluidNode lookup — returns the per-face {@link FluidPortNode} for the
     * calciner when the requested face is wired in the {@link SideConfig}'s FLUID
     * section, or {@code null} otherwise. See {@link #fluidEndpointRoleAt(Direction)}
     * for the role derivation rules.
     */
    @Nullable
    public com.sylenix.fluid.network.IFluidNode fluidPortNode(@Nullable Direction face) {
        if (face == null) return null;
        if (fluidEndpointRoleAt(face) == null) return null;
        // One node per face is created lazily and cached; its role is re-derived on every call. A
        // face with no fluid endpoint returns null and is never cached.
        return fluidPortNodes.computeIfAbsent(face, FluidPortNode::new);
    }

    /**
     * Derive the {@link FluidNodeRole} the calciner exposes at {@code face}.
     *
     * <ul>
     *   <li>Only IN-role FLUID endpoints present → {@link FluidNodeRole#CONSUMER}.</li>
     *   <li>Only OUT-role FLUID endpoints present → {@link FluidNodeRole#PRODUCER}.</li>
     *   <li>Both IN and OUT present → {@link FluidNodeRole#BUFFER}.</li>
     * </ul>
     *
     * <p>Returns {@code null} when neither is present at this face — no node is
     * exposed there then.
     */
    @Nullable
    private FluidNodeRole fluidEndpointRoleAt(Direction face) {
        boolean hasIn = false;
        boolean hasOut = false;
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e.kind() != SideConfigEndpoint.Kind.FLUID) continue;
            if (e.role() == SideConfigEndpoint.Role.IN)  hasIn = true;
            else if (e.role() == SideConfigEndpoint.Role.OUT) hasOut = true;
        }
        if (hasIn && hasOut) return FluidNodeRole.BUFFER;
        if (hasIn)           return FluidNodeRole.CONSUMER;
        if (hasOut)          return FluidNodeRole.PRODUCER;
        return null;
    }

    /**
     * Tiny {@link com.sylenix.fluid.network.IFluidNode} view onto the calciner's
     * fluid face, one per configured direction. Role is derived dynamically from
     * the {@link SideConfig}'s FLUID endpoints at this face — see
     * {@link #fluidEndpointRoleAt}.
     */
    private final java.util.Map<Direction, FluidPortNode> fluidPortNodes = new java.util.EnumMap<>(Direction.class);

    private final class FluidPortNode implements com.sylenix.fluid.network.IFluidNode {
        private final Direction face;
        FluidPortNode(Direction face) { this.face = face; }
        /**
         * CONSUMER is only a fallback for a face whose fluid bindings were removed after this node
         * was cached. connectedFaces returns empty in that case, so the node links to nothing.
         */
        @Override public FluidNodeRole role() {
            FluidNodeRole r = fluidEndpointRoleAt(face);
            return r == null ? FluidNodeRole.CONSUMER : r;
        }
        @Override public Set<Direction> connectedFaces(BlockState state) {
            return fluidEndpointRoleAt(face) == null ? Set.of() : EnumSet.of(face);
        }
        @Override public int maxFlowRateMbPerTick() { return FLUID_PORT_RATE_MB_PER_TICK; }
    }

    // --- slot helpers -----------------------------------------------------------------

    /**
     * True for any stack that any registered {@link CalcinerRecipe} accepts as its
     * item input. Gates the item-in slot.
     */
    private static boolean isAnyRecipeItemInput(ItemStack proposed) {
        // The count is ignored and every ingredient of every recipe is tried, so the slot accepts
        // any item some recipe uses.
        if (proposed.isEmpty()) return false;
        for (CalcinerRecipe r : CalcinerRecipe.all().values()) {
            for (SizedIngredient ing : r.itemInputs()) {
                if (ing.ingredient().test(proposed)) return true;
            }
        }
        return false;
    }

    // --- server tick ------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, CalcinerBlockEntity be) {
        // All state changes happen on the server; the client only receives synced values.
        if (level.isClientSide()) {
            return;
        }
        be.serverTick();
    }

    /**
     * Pushes outputs, refreshes steam / forced-draft state, then continues the active
     * recipe or looks for a new one.
     *
     * <p>Ordering: the pressure gate runs <i>before</i> the output-headroom gate.
     */
    private void serverTick() {
        // Step 0 happens before the on/off check, so outputs keep draining while the machine is
        // off.
        if (!(level instanceof ServerLevel sl)) return;

        // 0. Item-out face push. Runs regardless of the on/off state.
        if (com.sylenix.platform.transfer.sideconfig.SideConfigItemPusher.pushOutputs(
                sl, worldPosition, sideConfig, this::slotForEndpoint)) {
            setChanged();
            syncToClient();
        }

        boolean prevVent = ventActive;
        // The previous value is kept in prevVent so each exit path below can send a sync only when
        // the vent flag changes. Only completeRecipe sets it back to true, so the flag lasts a
        // single tick.
        ventActive = false; // re-evaluated during the recipe-completion pass

        // 1. Pull steam state from the calciner's configured steam face; scan for
        //    forced-draft neighbours. Still runs when OFF so the GUI reads correctly
        //    the moment the player toggles the machine on.

        readSteamFromRearFace(sl);

        forcedDraftAvailable = scanForcedDraft();

        // 1a. Off-state early-out: skip recipe matching and progress accumulation.
        //     Diagnostic still resyncs.
        if (!onOff) {
            cancelProgress(prevVent);
            return;
        }

        // 2. Continue active recipe.
        if (activeRecipeId != null) {
            CalcinerRecipe recipe = CalcinerRecipe.all().get(activeRecipeId);
            if (recipe == null
                    || !matches(recipe)
                    || !researchSatisfied(activeRecipeId, sl)) {
                cancelProgress(prevVent);
                return;
            }
            // Steam-starved guard: cancel the recipe when steam pressure is below the
            // recipe's minSteamPressureX10 gate. Calciner has no energy store —
            // steam pressure is the sole gate on progression.
            if (steamPressureTenths < recipe.minSteamPressureX10()) {
                cancelProgress(prevVent);
                return;
            }
            // Output-headroom guard: freeze progressTicks when the recipe is done but
            // the non-gas outputs cannot fit in the output slots (preserves all
            // progress, no input draining).
            if (progressTicks + 1 >= progressTotal && !canProduceNonGasOutputs(recipe)) {
                progressTicks = progressTotal; // freeze at complete
                if (prevVent != ventActive) syncToClient();
                return;
            }

            progressTicks++;
            if (progressTicks >= progressTotal) {
                completeRecipe(recipe);
            }
            if (prevVent != ventActive) syncToClient();
            return;
        }

        // 3. Idle pass — scan all registered recipes in order and pick the first whose
        //    inputs, research, steam pressure and output headroom are satisfied.
        for (Map.Entry<Identifier, CalcinerRecipe> entry : CalcinerRecipe.all().entrySet()) {
            Identifier id = entry.getKey();
            CalcinerRecipe recipe = entry.getValue();
            if (!matches(recipe)) continue;
            if (!researchSatisfied(id, sl)) continue;
            if (steamPressureTenths < recipe.minSteamPressureX10()) continue;
            // A recipe whose non-gas outputs can't fit is skipped so the next eligible
            // recipe is tried; otherwise a single blocked output would starve all others.
            if (!canProduceNonGasOutputs(recipe)) continue;
            activeRecipeId = id;
            progressTicks = 0;
            progressTotal = recipe.processTimeTicks();
            // Only the transition from false to true needs a client sync, since the animation
            // reads hasMatchedRecipe. On a re-match the flag is already set, so saving is enough.
            if (!hasMatchedRecipe) {
                hasMatchedRecipe = true;
                setChanged();
                syncToClient();
            } else {
                setChanged();
            }
            int diag = computeDiagnostic();
            if (diag != diagnosticCode) {
                diagnosticCode = diag;
                syncToClient();
            }
            if (prevVent != ventActive) syncToClient();
            return;
        }

        // 4. No recipe matches at all.
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            setChanged();
            syncToClient();
        }
        int diag = computeDiagnostic();
        if (diag != diagnosticCode) {
            diagnosticCode = diag;
            syncToClient();
        }
        if (prevVent != ventActive) syncToClient();
    }

    /**
     * Compute the diagnostic code. Returns {@link #DIAG_NONE} when the gas-in
     * cylinder is empty or no recipe gas input matches it. {@link #DIAG_NEEDS_RESEARCH}
     * dominates {@link #DIAG_NEEDS_BELLOWS} when both apply.
     *
     * <p>Iterates every registered recipe with a gas input and checks whether its
     * {@link SizedGasIngredient#test} passes the held cylinder. If yes, examines the
     * research + bellows conditions to classify the diagnostic.
     */
    private int computeDiagnostic() {
        // An empty cylinder, or one holding no gas, yields DIAG_NONE without scanning any recipes.
        ItemStack cyl = slots[SLOT_GAS_IN];
        if (cyl.isEmpty()) return DIAG_NONE;
        GasStack loaded = new BrassGasCylinderGasContainer(cyl).getGasInTank(0);
        if (loaded.isEmpty()) return DIAG_NONE;

        if (level instanceof ServerLevel sl) {
            boolean researchBlocked = false;
            boolean bellowsBlocked = false;
            for (Map.Entry<Identifier, CalcinerRecipe> entry : CalcinerRecipe.all().entrySet()) {
                CalcinerRecipe r = entry.getValue();
                if (r.gasInput().isEmpty()) continue;
                if (!r.gasInput().get().test(loaded)) continue;
                // When a recipe's research is blocked, its bellows condition is not checked.
                // Across all recipes, any research block wins over any bellows block.
                if (!researchSatisfied(entry.getKey(), sl)) {
                    researchBlocked = true;
                } else if (r.forcedDraftOnly() && !forcedDraftAvailable) {
                    bellowsBlocked = true;
                }
            }
            if (researchBlocked) return DIAG_NEEDS_RESEARCH;
            if (bellowsBlocked)  return DIAG_NEEDS_BELLOWS;
        }
        return DIAG_NONE;
    }

    /**
     * Read steam pressure + temperature directly from the network at the calciner's
     * face bound to {@link CalcinerEndpoints#STEAM_IN}.
     *
     * <p>Fallback cases:
     * <ul>
     *   <li>No face is bound to the steam endpoint — resolves to {@code (0, 300 K)}.</li>
     *   <li>The bound face has no network attached — reads
     *       {@link FluidNetworkState#EMPTY}.</li>
     * </ul>
     */
    private void readSteamFromRearFace(ServerLevel sl) {
        Direction steamFace = sideConfig.directionFor(CalcinerEndpoints.STEAM_IN);
        // With no steam face bound, pressure is forced to 0. Any recipe with a positive
        // minSteamPressureX10 then fails the pressure gate.
        if (steamFace == null) {
            // Not configured — hard zero so the recipe gate blocks.
            steamPressureTenths = 0;
            steamTemperatureK   = 300;
            return;
        }
        FluidNetwork network = FluidNetworkManager.get(sl).networkAt(worldPosition, steamFace);
        FluidNetworkState fs = network == null ? FluidNetworkState.EMPTY : network.state();
        steamPressureTenths = fs.pressure();
        steamTemperatureK   = fs.temperatureK();
    }

    /**
     * Returns {@code true} when at least one neighbour is a {@link BellowsBlockEntity}
     * with {@code currentRpm > 0}. Scans the four horizontal directions only.
     */
    private boolean scanForcedDraft() {
        if (level == null) return false;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockEntity neighbour = level.getBlockEntity(worldPosition.relative(dir));
            if (neighbour instanceof BellowsBlockEntity be && be.currentRpm() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean researchSatisfied(Identifier recipeId, ServerLevel sl) {
        Optional<RequiredResearch> gate = RequiredResearch.get(recipeId);
        if (gate.isEmpty()) return true;
        // The box is the block's cube grown by 16 in every direction, 33 blocks wide. One player
        // whose bounding box touches it and who satisfies the research is enough. A recipe with no
        // gate is always satisfied, even with no players around.
        AABB box = new AABB(worldPosition).inflate(RESEARCH_GATE_RADIUS_BLOCKS);
        for (ServerPlayer p : sl.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            if (gate.get().isSatisfiedBy(p)) return true;
        }
        return false;
    }

    private boolean matches(CalcinerRecipe recipe) {
        // Only the first item ingredient and the first fluid ingredient are checked. Any further
        // entries in those lists are ignored here and in completeRecipe. The fluid test only ever
        // sees water from the internal tank.
        if (!recipe.itemInputs().isEmpty()) {
            SizedIngredient ing = recipe.itemInputs().get(0);
            if (!ing.test(slots[SLOT_ITEM_IN])) return false;
        }
        if (!recipe.fluidInputs().isEmpty()) {
            SizedFluidIngredient ing = recipe.fluidInputs().get(0);
            FluidStack tank = waterMb == 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, waterMb);
            if (!ing.test(tank)) return false;
        }
        if (recipe.airRequired().isPresent()) {
            int airAmount = recipe.airRequired().get();
            // Forced draft satisfies the air requirement without touching the gas-in
            // cylinder; otherwise the cylinder must hold enough air.
            if (!hasAirSupply(recipe.forcedDraftOnly(), airAmount)) return false;
        }
        if (recipe.gasInput().isPresent()) {
            ItemStack cyl = slots[SLOT_GAS_IN];
            if (cyl.isEmpty()) return false;
            GasStack loaded = new BrassGasCylinderGasContainer(cyl).getGasInTank(0);
            if (!recipe.gasInput().get().test(loaded)) return false;
        }
        return true;
    }

    /**
     * Air-supply gate. Forced draft always satisfies it without a volume check;
     * otherwise (unless the recipe is forced-draft only) the gas-in cylinder must hold
     * at least {@code airAmount} mL of air.
     */
    private boolean hasAirSupply(boolean forcedDraftOnly, int airAmount) {
        // Forced draft satisfies any air amount without checking volume. Without it, a
        // forcedDraftOnly recipe always fails. Otherwise the gas-in cylinder must hold at least
        // airAmount mL, and its gas must be sylenix:air; any other gas fails even when the
        // volume is enough.
        if (forcedDraftAvailable) return true;
        if (forcedDraftOnly) return false;
        ItemStack cyl = slots[SLOT_GAS_IN];
        if (cyl.isEmpty()) return false;
        GasStack loaded = new BrassGasCylinderGasContainer(cyl).getGasInTank(0);
        if (loaded.isEmpty() || loaded.volumeMl() < airAmount) return false;
        return loaded.gas().unwrapKey()
                .map(key -> key.identifier().equals(airId()))
                .orElse(false);
    }

    /**
     * Non-mutating check that all non-gas outputs of {@code recipe} can be deposited
     * into the current output slots. Gas output is excluded — its overflow path is the
     * vent mechanic, not the headroom gate.
     */
    private boolean canProduceNonGasOutputs(CalcinerRecipe recipe) {
        if (recipe.itemOutput().isPresent()) {
            ItemStack candidate = recipe.itemOutput().get().resolve();
            if (!candidate.isEmpty() && !canStackInto(slots[SLOT_ITEM_OUT], candidate)) return false;
        }
        // A recipe with a fluid output, or with a non-empty item byproduct, always fails this
        // check. Such recipes therefore never start in the calciner.
        if (recipe.fluidOutput().isPresent()) return false; // calciner has no fluid-out tank
        if (recipe.byproduct().isPresent()) {
            ItemStack candidate = recipe.byproduct().get().resolve();
            if (!candidate.isEmpty()) return false; // no slot for an item byproduct
        }
        return true;
    }

    private void completeRecipe(CalcinerRecipe recipe) {
        // Guard: should not be called when output headroom is insufficient.
        if (!canProduceNonGasOutputs(recipe)) {
            progressTicks = progressTotal; // keep frozen
            return;
        }

        // Capture the recipe id before the bookkeeping below clears activeRecipeId.
        Identifier completedId = activeRecipeId;

        // 1. Consume inputs.
        if (!recipe.itemInputs().isEmpty()) {
            SizedIngredient ing = recipe.itemInputs().get(0);
            if (ing.test(slots[SLOT_ITEM_IN])) {
                slots[SLOT_ITEM_IN].shrink(ing.count());
                if (slots[SLOT_ITEM_IN].isEmpty()) slots[SLOT_ITEM_IN] = ItemStack.EMPTY;
            }
        }
        if (!recipe.fluidInputs().isEmpty()) {
            SizedFluidIngredient ing = recipe.fluidInputs().get(0);
            // Internal water tank — pull mB amount directly.
            waterMb = Math.max(0, waterMb - ing.amount());
        }
        // This mirrors hasAirSupply: air is drained from the cylinder only when forced draft did
        // not supply it. Air and the recipe's gas input are both drained from the same gas-in
        // cylinder.
        if (recipe.airRequired().isPresent() && !forcedDraftAvailable) {
            int airAmount = recipe.airRequired().get();
            ItemStack cyl = slots[SLOT_GAS_IN];
            if (!cyl.isEmpty()) {
                new BrassGasCylinderGasContainer(cyl).drain(airAmount, false);
            }
        }
        if (recipe.gasInput().isPresent()) {
            SizedGasIngredient ing = recipe.gasInput().get();
            ItemStack cyl = slots[SLOT_GAS_IN];
            if (!cyl.isEmpty()) {
                new BrassGasCylinderGasContainer(cyl).drain(ing.volumeMl(), false);
            }
        }

        // 2. Deliver outputs.
        recipe.itemOutput().ifPresent(out -> {
            ItemStack stack = out.resolve();
            if (!stack.isEmpty()) slots[SLOT_ITEM_OUT] = mergeStacks(slots[SLOT_ITEM_OUT], stack);
        });
        // When the gas-out slot is empty, accepted stays 0 and the whole output is vented. A
        // partial fill vents only the remainder, but the particle burst looks the same either way.
        recipe.gasOutput().ifPresent(g -> {
            int produced = g.volumeMl();
            ItemStack cyl = slots[SLOT_GAS_OUT];
            int accepted = 0;
            if (!cyl.isEmpty()) {
                accepted = new BrassGasCylinderGasContainer(cyl).fill(buildGasStack(g.gas(), produced), false);
            }
            if (accepted < produced) {
                ventActive = true;
                // Overflow is dropped; show it as a gas-tinted particle burst.
                spawnVentParticles(g.gas());
            }
        });

        // 3. Reset progress.
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        hasMatchedRecipe = false;
        setChanged();
        syncToClient();

        // 4. Fire recipe-completed triggers for the calciner.
        if (level instanceof ServerLevel sl && completedId != null) {
            com.sylenix.research.trigger.ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                    sl, worldPosition, "calciner", completedId);
            // Quest-side parallel of the research-trigger fire above.
            com.sylenix.quest.event.hooks.RecipeCompletedHooks.fire(sl, worldPosition, "calciner", completedId);
        }
    }

    /**
     * Cancel an in-flight recipe — reset progress counters and clear the active
     * recipe id, but only emit a sync packet if something actually changed
     * (matched-recipe flag, diagnostic code or vent-active edge).
     */
    private void cancelProgress(boolean prevVent) {
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        boolean dirty = false;
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            dirty = true;
        }
        // The diagnostic is recomputed on every cancel, including the per-tick cancel while off,
        // so the GUI keeps up.
        int diag = computeDiagnostic();
        if (diag != diagnosticCode) {
            diagnosticCode = diag;
            dirty = true;
        }
        if (dirty) {
            setChanged();
            syncToClient();
        } else if (prevVent != ventActive) {
            syncToClient();
        }
    }

    // --- small helpers ----------------------------------------------------------------

    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        // A full stack blocks the output: with a max of 64, an existing 60 plus 8 incoming gives
        // 68, so the recipe is refused.
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    /**
     * This grows the existing stack in place, so callers must check canStackInto first or the
     * count can exceed the max stack size.
     */
    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    /**
     * Build a {@link GasStack} of {@code volumeMl} for the given gas registry id via
     * the runtime registry lookup. Returns {@link GasStack#EMPTY} when there is no
     * level or the gas isn't registered.
     */
    private GasStack buildGasStack(Identifier gasId, int volumeMl) {
        // An unregistered gas id or a missing level yields GasStack.EMPTY instead of throwing.
        if (level == null) return GasStack.EMPTY;
        ResourceKey<Gas> key = ResourceKey.create(Gases.GAS_REGISTRY_KEY, gasId);
        return level.registryAccess().lookup(Gases.GAS_REGISTRY_KEY)
                .flatMap(reg -> reg.get(key))
                .map(holder -> new GasStack(holder, volumeMl))
                .orElse(GasStack.EMPTY);
    }

    private static Identifier airId() {
        return Identifier.parse("sylenix:air");
    }

    /**
     * Spawn a gas-tinted particle burst at the top face of the calciner. Runs only on
     * the server side — {@link ServerLevel#sendParticles} fans out to tracking clients.
     * Unregistered gases get a white tint.
     */
    private void spawnVentParticles(Identifier gasId) {
        if (!(level instanceof ServerLevel sl)) return;
        // Unregistered gases fall back to opaque white here, whereas currentVentTintArgb returns 0
        // for them.
        int tint = sl.registryAccess().lookup(Gases.GAS_REGISTRY_KEY)
                .flatMap(reg -> reg.get(ResourceKey.create(Gases.GAS_REGISTRY_KEY, gasId)))
                .map(holder -> holder.value().defaultTintArgb())
                .orElse(0xFFFFFFFF);
        com.sylenix.core.particle.GasVentParticleOptions options =
                new com.sylenix.core.particle.GasVentParticleOptions(tint);
        // Spawn just above the centre of the top face.
        double cx = worldPosition.getX() + 0.5;
        // Spawning 0.05 above the top face keeps the particles out of the block model.
        double cy = worldPosition.getY() + 1.05;
        double cz = worldPosition.getZ() + 0.5;
        // (option, x, y, z, count, xSpread, ySpread, zSpread, speed)
        sl.sendParticles(options, cx, cy, cz, 8, 0.15, 0.05, 0.15, 0.02);
    }

    // --- BlockEntity-side cleanup -----------------------------------------------------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null || level.isClientSide()) {
            super.preRemoveSideEffects(pos, state);
            return;
        }
        // Copies are dropped and every slot is cleared, so the contents cannot be dropped twice.
        // Water and recipe state are discarded with the block.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!slots[i].isEmpty()) {
                Block.popResource(level, pos, slots[i].copy());
            }
            slots[i] = ItemStack.EMPTY;
        }
        waterMb = 0;
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        hasMatchedRecipe = false;
        ventActive = false;
        super.preRemoveSideEffects(pos, state);
    }

    // --- persistence ------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        slots[SLOT_ITEM_IN]  = in.read("item_in",  ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_ITEM_OUT] = in.read("item_out", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_GAS_IN]   = in.read("gas_in",   ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_GAS_OUT]  = in.read("gas_out",  ItemStack.CODEC).orElse(ItemStack.EMPTY);
        // The stored water is clamped into 0..1000, so a saved 1500 loads as 1000 and a negative
        // value loads as 0. The diagnostic code is not stored; it is recomputed on the next tick.
        waterMb = Math.max(0, Math.min(WATER_CAPACITY_MB, in.getIntOr("water_mb", 0)));
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        activeRecipeId = in.read("active_recipe_id", Identifier.CODEC).orElse(null);
        hasMatchedRecipe = in.getBooleanOr("has_matched_recipe", false);
        ventActive       = in.getBooleanOr("vent_active", false);
        // A missing key loads as ON, matching the field default.
        onOff            = in.getBooleanOr("on_off", true);
        Direction facing = getBlockState().getValue(CalcinerBlock.FACING);
        // Bindings are loaded relative to the block's current FACING.
        sideConfig.load(in, facing);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Empty slots and zero water are not written; on load, missing keys fall back to EMPTY and
        // 0.
        if (!slots[SLOT_ITEM_IN].isEmpty())  out.store("item_in",  ItemStack.CODEC, slots[SLOT_ITEM_IN]);
        if (!slots[SLOT_ITEM_OUT].isEmpty()) out.store("item_out", ItemStack.CODEC, slots[SLOT_ITEM_OUT]);
        if (!slots[SLOT_GAS_IN].isEmpty())   out.store("gas_in",   ItemStack.CODEC, slots[SLOT_GAS_IN]);
        if (!slots[SLOT_GAS_OUT].isEmpty())  out.store("gas_out",  ItemStack.CODEC, slots[SLOT_GAS_OUT]);
        if (waterMb > 0) out.putInt("water_mb", waterMb);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        if (activeRecipeId != null) {
            out.store("active_recipe_id", Identifier.CODEC, activeRecipeId);
        }
        out.putBoolean("has_matched_recipe", hasMatchedRecipe);
        if (ventActive) out.putBoolean("vent_active", true);
        out.putBoolean("on_off", onOff);
        sideConfig.save(out);
    }

    private void syncToClient() {
        if (level == null || level.isClientSide()) return;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    /**
     * The update tag carries the full custom state, so the client sees hasMatchedRecipe and onOff
     * for the animation controller.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // --- MenuProvider -----------------------------------------------------------------

    @Override public Component getDisplayName() {
        return Component.translatable("block.sylenix.calciner");
    }

    @Nullable
    @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new CalcinerMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * 17-slot ContainerData. Synced to the client menu; the screen reads these to
     * draw the steam gauge + progress arrow without a custom packet.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS_TICKS         -> progressTicks;
                case IDX_PROGRESS_TOTAL         -> progressTotal;
                case IDX_STEAM_PRESSURE_CENTIBAR -> steamPressureCentibar();
                case IDX_WATER_MB               -> waterMb;
                case IDX_GAS_IN_VOLUME_ML       -> gasInVolumeMl();
                case IDX_GAS_OUT_VOLUME_ML      -> gasOutVolumeMl();
                case IDX_FORCED_DRAFT_AVAILABLE -> forcedDraftAvailable ? 1 : 0;
                case IDX_HAS_MATCHED_RECIPE     -> hasMatchedRecipe ? 1 : 0;
                case IDX_VENT_ACTIVE            -> ventActive ? 1 : 0;
                case IDX_ON_OFF                 -> onOff ? 1 : 0;
                case IDX_DIAGNOSTIC             -> diagnosticCode;
                default -> {
                    // Indices 10 to 15 carry the face ordinal bound to endpoint k = i - 10, or -1
                    // when unbound. Any other index outside the named slots reads 0.
                    if (i >= IDX_SIDE_CFG_BASE && i < IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT) {
                        com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint e =
                                CalcinerEndpoints.spec().byOrdinal(i - IDX_SIDE_CFG_BASE);
                        Direction d = sideConfig.directionFor(e);
                        yield d == null ? -1 : d.ordinal();
                    }
                    yield 0;
                }
            };
        }
        // On the client, this receives the synced values and writes them into the client-side
        // fields.
        @Override public void set(int i, int v) {
            switch (i) {
                case IDX_PROGRESS_TICKS         -> progressTicks = v;
                case IDX_PROGRESS_TOTAL         -> progressTotal = v;
                case IDX_FORCED_DRAFT_AVAILABLE -> forcedDraftAvailable = v != 0;
                case IDX_HAS_MATCHED_RECIPE     -> hasMatchedRecipe = v != 0;
                case IDX_VENT_ACTIVE            -> ventActive = v != 0;
                case IDX_ON_OFF                 -> onOff = v != 0;
                case IDX_DIAGNOSTIC             -> diagnosticCode = v;
                // Side-config slots also fall through here, so the client ignores synced values
                // for them.
                default -> { /* steam-pressure/water/gas syncs are server-authoritative */ }
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // ------------------------------------------------------------------------------------
    // Container / WorldlyContainer implementation. Slot semantics: 0=item-in,
    // 1=item-out, 2=gas-in, 3=gas-out.
    //
    // Per-face slot scoping is driven by the BE's {@link SideConfig}.
    // {@link #getSlotsForFace} returns the item slot indices bound to {@code face},
    // or an empty array when the face has no item endpoint bound.
    // ------------------------------------------------------------------------------------

    @Override public int getContainerSize() { return SLOT_COUNT; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return (slot < 0 || slot >= SLOT_COUNT) ? ItemStack.EMPTY : slots[slot];
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack current = slots[slot];
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        // Once the split empties the slot, it is normalised to ItemStack.EMPTY. Callers get at
        // most the current count.
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        ItemStack current = slots[slot];
        // This does not mark the block dirty or send a sync; removeItem does both.
        slots[slot] = ItemStack.EMPTY;
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        slots[slot] = stack;
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_ITEM_IN  -> isAnyRecipeItemInput(stack);
            // Both gas slots accept only brass gas cylinders, and item-out accepts nothing through
            // the container.
            case SLOT_GAS_IN,
                    SLOT_GAS_OUT -> stack.is(Tier2Steam.BRASS_GAS_CYLINDER.get());
            default            -> false;
        };
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once this block entity is replaced or removed.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        // 64.0 is the squared distance, which means the player must be within 8 blocks of the
        // block centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.EMPTY;
        setChanged();
    }

    // --- WorldlyContainer methods — SideConfig-driven ---------------------------------

    /** Shared empty result for faces with no item endpoint bound. */
    private static final int[] NO_SLOTS = new int[0];

    /**
     * {@inheritDoc}
     *
     * <p>Map {@code face → slots} via the SideConfig: a bound {@code ITEM_IN} endpoint
     * adds slot {@value #SLOT_ITEM_IN}; a bound {@code ITEM_OUT} endpoint adds slot
     * {@value #SLOT_ITEM_OUT}. When no item endpoint is bound at {@code face}, returns
     * empty.
     */
    @Override
    public int[] getSlotsForFace(Direction face) {
        int n = 0;
        int[] buf = new int[2];
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if      (e == CalcinerEndpoints.ITEM_IN)  { buf[n++] = SLOT_ITEM_IN; }
            else if (e == CalcinerEndpoints.ITEM_OUT) { buf[n++] = SLOT_ITEM_OUT; }
        }
        // At most two item endpoints exist, so a buffer of 2 holds every result. Faces without
        // item bindings share the single empty array.
        return n == 0 ? NO_SLOTS : Arrays.copyOf(buf, n);
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        // Only item-in can be inserted, and only through a face bound to ITEM_IN. Even then, the
        // stack must still pass canPlaceItem.
        if (face == null || slot != SLOT_ITEM_IN) return false;
        // Only face-bound IN endpoints accept inbound pushes; OUT faces are
        // extract-only by definition.
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e == CalcinerEndpoints.ITEM_IN) return canPlaceItem(slot, stack);
        }
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        // Extraction is limited to item-out through a face bound to ITEM_OUT. Gas cylinders cannot
        // be taken through any face.
        if (slot != SLOT_ITEM_OUT) return false;
        for (SideConfigEndpoint e : sideConfig.endpointsAt(face)) {
            if (e == CalcinerEndpoints.ITEM_OUT) return true;
        }
        return false;
    }

    // --- GeckoLib integration ---------------------------------------------------------

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<CalcinerBlockEntity>("running", test -> {
            CalcinerBlockEntity be = test.animatable();
            // On the client this reads fields refreshed by syncToClient. The running animation
            // needs both a matched recipe and the machine switched on.
            if (be.hasMatchedRecipe && be.onOff) {
                return test.setAndContinue(RUNNING);
            }
            return test.setAndContinue(IDLE);
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

}
