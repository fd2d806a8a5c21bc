/*
 * Runs a two-stage baking machine on the server. Each tick, serverTick pushes finished items out
 * through the SideConfig faces, reads steam pressure from the fluid network, and then either
 * advances the active BakingRecipe or picks a new one, trying bake-stage recipes before
 * dough-stage ones. The dough stage fills the dough slot that the bake stage then reads, so one
 * block chains both steps. The four item slots live in one list shared by the Slot views, the
 * WorldlyContainer methods and the save code, while water, progress and status reach the menu
 * through dataAccess. SideConfig decides which faces offer which slots and which faces join the
 * fluid network.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigItemPusher;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.BakingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * T2 steam bakery.
 *
 * <p>4 slots: dough-stage recipes consume flour + yeast and write the dough
 * stack to {@link #SLOT_DOUGH}; bake-stage recipes consume the dough from
 * {@link #SLOT_DOUGH} and write the finished loaf to {@link #SLOT_OUTPUT}.
 * Recipes may also need water from the internal tank and a minimum steam
 * pressure on the network at the STEAM_IN face.</p>
 *
 * <p>Container data carries the steam pressure (x10 fixed-int) and a status
 * code so the screen can show a warning when a recipe is stalled.</p>
 */
public class BakeryBlockEntity extends ChalkableBlockEntity implements MenuProvider, WorldlyContainer {

    public static final int SLOT_FLOUR = 0;
    public static final int SLOT_YEAST = 1;
    public static final int SLOT_DOUGH = 2;
    public static final int SLOT_OUTPUT = 3;
    public static final int SLOT_COUNT = 4;

    /**
     * Used by the tank's capacity and by its set, which clips larger amounts down to 4000 mB.
     */
    public static final int MAX_WATER_MB = 4_000;

    // ── ContainerData layout ──────────────────────────────────────────────
    public static final int IDX_PROGRESS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_RECIPE_KIND = 2;
    public static final int IDX_WATER_MB = 3;
    public static final int IDX_STATUS = 4;
    /**
     * Holds ten times the pressure read each tick as an int so it fits ContainerData, so a reading
     * of 25 stands for 2.5.
     */
    public static final int IDX_STEAM_PRESSURE_X10 = 5;
    /** Per-endpoint side config: one entry per bakery endpoint, holding the
     *  direction ordinal or -1 when the endpoint has no face. */
    public static final int IDX_SIDE_CFG_BASE = 6;
    public static final int IDX_SIDE_CFG_COUNT = 6;
    /**
     * Six fixed fields plus six side-config entries give 12 ints, which dataAccess.getCount
     * reports.
     */
    public static final int CONTAINER_DATA_SIZE = IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT;

    // ── recipe kind wire mapping ──────────────────────────────────────────
    public static final int KIND_IDLE = 0;
    public static final int KIND_DOUGH = 1;
    /**
     * Set in startRecipe and returned to KIND_IDLE by resetProgress or by an idle pickup tick.
     */
    public static final int KIND_BAKE = 2;

    // ── Status codes (server → screen wire) ───────────────────────────────
    public static final int STATUS_OK = 0;
    /**
     * serverTick checks water, then steam, then output room, and stops at the first that fails, so
     * only one stall status shows at a time.
     */
    public static final int STATUS_REQUIRES_WATER = 1;
    public static final int STATUS_REQUIRES_STEAM = 2;
    public static final int STATUS_OUTPUT_FULL = 3;
    /** A matching recipe is locked behind an unresolved research dep
     *  ({@link com.sylenix.research.MachineResearchGate}). */
    public static final int STATUS_REQUIRES_RESEARCH = 4;

    /**
     * The single backing list for all four slots. The Slot views, container methods,
     * getSlotsForFace and save/load all index it by the SLOT_ constants.
     */
    private final NonNullList<ItemStack> slots = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    private int progressTicks = 0;
    private int progressTotal = 0;
    private int recipeKind = KIND_IDLE;
    /**
     * Both the tank view and dataAccess read and write this field directly, and completeRecipe
     * subtracts each recipe's water cost from it.
     */
    private int waterMb = 0;
    private int currentStatus = STATUS_OK;
    private int steamPressureX10 = 0;
    /**
     * Key into BakingRecipe.all() for the running recipe. Null means idle and sends serverTick
     * into the pickup loops.
     */
    @Nullable private Identifier activeRecipeId = null;
    /**
     * A copy of the recipe output taken at start, the same stack whose room was checked at pickup
     * and on each active tick.
     */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    /**
     * Either SLOT_DOUGH or SLOT_OUTPUT depending on the stage. It is saved only when it differs
     * from SLOT_OUTPUT.
     */
    private int pendingOutputSlot = SLOT_OUTPUT;

    /** Water tank, capped at {@link #MAX_WATER_MB} mB. */
    private final SlottedFluidHandler.Tank waterTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            // Zero water reports FluidStack.EMPTY rather than a zero-amount water stack.
            return waterMb == 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, waterMb);
        }
        @Override public int capacity() { return MAX_WATER_MB; }
        // Only non-empty water stacks pass. The size limit comes from capacity() above and from
        // the clipping in set.
        @Override public boolean canAccept(FluidStack proposed) {
            return !proposed.isEmpty() && proposed.is(Fluids.WATER);
        }
        // Empty clears the tank, non-water stacks leave waterMb unchanged, and water is clipped to
        // capacity, so setting 5000 mB stores 4000.
        @Override public void set(FluidStack stack) {
            if (stack.isEmpty()) waterMb = 0;
            else if (stack.is(Fluids.WATER)) waterMb = Math.min(MAX_WATER_MB, stack.getAmount());
        }
    };

    public SlottedFluidHandler.Tank waterInTank() { return waterTank; }

    public int waterMb() { return waterMb; }

    /**
     * For slot edits made outside the container methods, so the change is both saved and sent to
     * the client.
     */
    public void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    /** Per-machine SideConfig. {@link #tick} pushes outputs to neighbouring
     *  inventories each server tick. See {@code SideConfigItemPusher}. */
    private final SideConfig sideConfig = new SideConfig(BakeryEndpoints.spec());

    public SideConfig sideConfig() { return sideConfig; }

    // ── Slot View records (one per endpoint) ──────────────────────────────
    // Each View delegates to the corresponding #slots index. The endpoint↔slot
    // mapping is repeated by hand in slotForEndpoint, getSlotsForFace and
    // canPlaceItemThroughFace / canTakeItemThroughFace.

    private final SlottedItemHandler.Slot flourView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots.get(SLOT_FLOUR); }
        // Each input view caps at 64 and filters through the recipe-scan helpers below. The output
        // view refuses all insertion, so only extraction reaches it.
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return isFlourInput(proposed); }
        @Override public void set(ItemStack stack) { slots.set(SLOT_FLOUR, stack); }
    };
    private final SlottedItemHandler.Slot yeastView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots.get(SLOT_YEAST); }
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return isYeastInput(proposed); }
        @Override public void set(ItemStack stack) { slots.set(SLOT_YEAST, stack); }
    };
    private final SlottedItemHandler.Slot doughView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots.get(SLOT_DOUGH); }
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return isDoughInput(proposed); }
        @Override public void set(ItemStack stack) { slots.set(SLOT_DOUGH, stack); }
    };
    private final SlottedItemHandler.Slot breadOutView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return slots.get(SLOT_OUTPUT); }
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return false; }
        @Override public void set(ItemStack stack) { slots.set(SLOT_OUTPUT, stack); }
    };

    public SlottedItemHandler.Slot flourView() { return flourView; }
    public SlottedItemHandler.Slot yeastView() { return yeastView; }
    public SlottedItemHandler.Slot doughView() { return doughView; }
    public SlottedItemHandler.Slot breadOutView() { return breadOutView; }

    /** Slot lookup for SideConfigItemPusher. */
    public java.util.function.Supplier<SlottedItemHandler.Slot> slotForEndpoint(SideConfigEndpoint endpoint) {
        // Each endpoint maps to a method reference, so the pusher fetches the view lazily. Any
        // endpoint not listed, including the water and steam tanks, gets null.
        if (endpoint == BakeryEndpoints.FLOUR_IN)  return this::flourView;
        if (endpoint == BakeryEndpoints.YEAST_IN)  return this::yeastView;
        if (endpoint == BakeryEndpoints.DOUGH_IN)  return this::doughView;
        if (endpoint == BakeryEndpoints.BREAD_OUT) return this::breadOutView;
        return null; // water / steam are tanks, not slots
    }

    /**
     * Accepts a stack when any dough-stage recipe with a flour entry would take it. The recipe set
     * is rescanned on each call, so the answer follows the current recipes.
     */
    private static boolean isFlourInput(ItemStack proposed) {
        if (proposed.isEmpty()) return false;
        for (BakingRecipe r : BakingRecipe.all().values()) {
            if (r.isDoughStage() && r.flour().isPresent()
                    && r.flour().get().ingredient().test(proposed)) return true;
        }
        return false;
    }

    /**
     * The same scan as isFlourInput, against the yeast entry of dough-stage recipes.
     */
    private static boolean isYeastInput(ItemStack proposed) {
        if (proposed.isEmpty()) return false;
        for (BakingRecipe r : BakingRecipe.all().values()) {
            if (r.isDoughStage() && r.yeast().isPresent()
                    && r.yeast().get().ingredient().test(proposed)) return true;
        }
        return false;
    }

    /**
     * Only bake-stage recipes are scanned, since the dough slot is read only by that stage.
     */
    private static boolean isDoughInput(ItemStack proposed) {
        if (proposed.isEmpty()) return false;
        for (BakingRecipe r : BakingRecipe.all().values()) {
            if (!r.isDoughStage() && r.dough().isPresent()
                    && r.dough().get().ingredient().test(proposed)) return true;
        }
        return false;
    }

    public BakeryBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.BAKERY_BE.get(), pos, state);

        // Reset to the facing-based defaults; onChange invalidates capabilities,
        // marks the fluid network dirty here and at every neighbour, and
        // schedules a neighbour tick on every SideConfig mutation.
        sideConfig.resetToDefaults(state.getValue(BakeryBlock.FACING));
        // Installed after the reset above, so this callback reacts only to later SideConfig edits.
        sideConfig.setOnChange(() -> {
            setChanged();
            // The level is still null while the constructor runs, and capability and network work
            // happens on the server only.
            if (level != null && !level.isClientSide()) {
                level.invalidateCapabilities(worldPosition);
                if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                    com.sylenix.fluid.network.FluidNetworkManager mgr =
                        com.sylenix.fluid.network.FluidNetworkManager.get(sl);
                    mgr.markDirty(worldPosition);
                    for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                        net.minecraft.core.BlockPos n = worldPosition.relative(d);
                        // Each of the six neighbours gets a block tick scheduled one tick ahead
                        // and is also marked dirty in the network manager, so both sides of every
                        // face are notified.
                        sl.scheduleTick(n, sl.getBlockState(n).getBlock(), 1);
                        mgr.markDirty(n);
                    }
                }
            }
            syncToClient();
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Marks the position dirty in the server's fluid network manager on each load, as the
        // SideConfig callback does on edits.
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            com.sylenix.fluid.network.FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BakeryBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        // Works only with a server level. Steam pressure is refreshed every tick even when idle,
        // so the screen always shows a current reading.
        if (!(level instanceof ServerLevel sl)) return;
        // Push outputs to neighbouring inventories first, before the recipe
        // pickup, so the output slot drains as soon as the previous iteration
        // completes.
        if (SideConfigItemPusher.pushOutputs(sl, worldPosition, sideConfig, this::slotForEndpoint)) {
            setChanged();
            syncToClient();
        }
        // Read the steam pressure of the network on the STEAM_IN face.
        steamPressureX10 = readSteamPressureX10();

        // An active recipe whose research gate fails is abandoned with its progress reset. The
        // stall checks after that return early and keep progress, so the recipe resumes once the
        // block clears.
        if (activeRecipeId != null) {
            BakingRecipe recipe = BakingRecipe.all().get(activeRecipeId);
            // An active recipe that vanished, no longer matches, or whose
            // research gate is no longer satisfied is abandoned.
            if (recipe == null || !matches(recipe)
                    || !MachineResearchGate.satisfied(activeRecipeId, sl, worldPosition)) {
                resetProgress();
                return;
            }
            // Water is checked here and not at pickup, so a recipe can start with an empty tank
            // and wait in STATUS_REQUIRES_WATER. The water is only deducted on completion.
            if (recipe.waterMb() > waterMb) {
                setStatus(STATUS_REQUIRES_WATER);
                return;
            }
            // A minimum of 0 turns the check off. With a minimum of 30, a reading of 29 stalls and
            // a reading of 30 runs.
            if (recipe.minSteamPressureX10() > 0 && steamPressureX10 < recipe.minSteamPressureX10()) {
                setStatus(STATUS_REQUIRES_STEAM);
                return;
            }
            // Room is rechecked every tick because the target slot can fill by hand or by
            // automation after pickup.
            if (!canMergeIntoSlot(pendingOutputSlot, pendingOutput)) {
                setStatus(STATUS_OUTPUT_FULL);
                // Once the slot drains, the next tick increments past the total and completes at
                // once.
                progressTicks = progressTotal; // hold at full until output drains
                return;
            }
            setStatus(STATUS_OK);
            // Progress counts 1 up to the total, so a 100-tick recipe completes on the hundredth
            // active tick after the tick that started it. A total of 0 completes on the first
            // active tick.
            progressTicks++;
            if (progressTicks >= progressTotal) {
                completeRecipe((ServerLevel) level, recipe);
            }
            setChanged();
            return;
        }

        // Pick up a new recipe. Prefer bake-stage (finishes loaves) over dough-stage.
        // A recipe blocked behind an unresolved research gate is skipped (it
        // does not claim the tick) so other unlocked recipes still pick up; if a
        // gated match blocked the whole pickup, surface STATUS_REQUIRES_RESEARCH.
        boolean blocked = false;
        // The bake loop runs over the whole map first, so any bake recipe that can start wins over
        // every dough recipe.
        for (var entry : BakingRecipe.all().entrySet()) {
            var r = entry.getValue();
            if (!r.isDoughStage() && matches(r)) {
                if (!com.sylenix.research.MachineResearchGate.satisfied(
                        entry.getKey(), (net.minecraft.server.level.ServerLevel) level, worldPosition)) {
                    blocked = true;
                    continue;
                }
                // An output that will not fit skips only this recipe. It does not set blocked, so
                // other matches are still tried.
                if (!canMergeIntoSlot(SLOT_OUTPUT, r.output())) continue;
                startRecipe(entry.getKey(), r, KIND_BAKE, SLOT_OUTPUT);
                return;
            }
        }
        // A dough recipe whose output differs from the dough already in SLOT_DOUGH, or would
        // overflow it, is skipped by canMergeIntoSlot.
        for (var entry : BakingRecipe.all().entrySet()) {
            var r = entry.getValue();
            if (r.isDoughStage() && matches(r)) {
                if (!com.sylenix.research.MachineResearchGate.satisfied(
                        entry.getKey(), (net.minecraft.server.level.ServerLevel) level, worldPosition)) {
                    blocked = true;
                    continue;
                }
                if (!canMergeIntoSlot(SLOT_DOUGH, r.output())) continue;
                startRecipe(entry.getKey(), r, KIND_DOUGH, SLOT_DOUGH);
                return;
            }
        }
        // This is reached only when nothing started. A research-gated match wins over reporting
        // OK. The status goes back to OK when recipeKind was not already idle or a stall status remains.
        if (blocked) {
            setStatus(STATUS_REQUIRES_RESEARCH);
        } else if (recipeKind != KIND_IDLE || currentStatus != STATUS_OK) {
            // The guard stops an idle machine from marking itself changed and syncing every tick.
            // It fires once to clear a leftover stall status or a non-idle kind.
            recipeKind = KIND_IDLE;
            setStatus(STATUS_OK);
            setChanged();
            syncToClient();
        }
    }

    /**
     * Marks the entity changed only on a real transition. The screen reads the value through
     * dataAccess, not through syncToClient.
     */
    private void setStatus(int status) {
        if (currentStatus != status) {
            currentStatus = status;
            setChanged();
        }
    }

    /**
     * Returns 0 when STEAM_IN has no face, so recipes needing steam stall until one is assigned. A
     * face with no network reads the pressure of FluidNetworkState.EMPTY.
     */
    private int readSteamPressureX10() {
        net.minecraft.core.Direction steamFace = sideConfig.directionFor(BakeryEndpoints.STEAM_IN);
        if (steamFace == null) return 0;
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            var network = com.sylenix.fluid.network.FluidNetworkManager.get(sl).networkAt(worldPosition, steamFace);
            var fs = network == null
                ? com.sylenix.fluid.network.FluidNetworkState.EMPTY
                : network.state();
            return fs.pressure();
        }
        return 0;
    }

    /**
     * Progress starts at 0 and completion happens on a later tick. The output is copied so the
     * held stack is separate from the recipe's own stack.
     */
    private void startRecipe(Identifier id, BakingRecipe r, int kind, int outSlot) {
        this.activeRecipeId = id;
        this.progressTicks = 0;
        this.progressTotal = r.processTimeTicks();
        this.recipeKind = kind;
        this.pendingOutput = r.output().copy();
        this.pendingOutputSlot = outSlot;
        setChanged();
        syncToClient();
    }

    /**
     * A missing flour, yeast or dough entry is not checked, so a recipe lacking an entry matches
     * whatever that slot holds, including nothing.
     */
    private boolean matches(BakingRecipe recipe) {
        if (recipe.isDoughStage()) {
            if (recipe.flour().isPresent() && !recipe.flour().get().test(slots.get(SLOT_FLOUR))) return false;
            if (recipe.yeast().isPresent() && !recipe.yeast().get().test(slots.get(SLOT_YEAST))) return false;
            return true;
        } else {
            if (recipe.dough().isPresent() && !recipe.dough().get().test(slots.get(SLOT_DOUGH))) return false;
            return true;
        }
    }

    /**
     * Inputs are taken only here at the end, so a recipe abandoned partway consumes nothing.
     */
    private void completeRecipe(ServerLevel sl, BakingRecipe recipe) {
        // Consume inputs
        if (recipe.isDoughStage()) {
            if (recipe.flour().isPresent()) consume(SLOT_FLOUR, recipe.flour().get().count());
            if (recipe.yeast().isPresent()) consume(SLOT_YEAST, recipe.yeast().get().count());
        } else {
            if (recipe.dough().isPresent()) consume(SLOT_DOUGH, recipe.dough().get().count());
        }
        // A cost of 0 leaves the tank alone. Earlier in this same tick serverTick confirmed
        // waterMb covered the cost.
        if (recipe.waterMb() > 0) waterMb -= recipe.waterMb();

        // Write output stack (merging if same-item partial fill exists)
        ItemStack out = slots.get(pendingOutputSlot);
        // An empty slot gets a fresh copy. Otherwise the count grows in place, relying on the room
        // check made earlier in this tick.
        if (out.isEmpty()) {
            slots.set(pendingOutputSlot, pendingOutput.copy());
        } else {
            out.grow(pendingOutput.getCount());
        }
        // Notify research triggers and quest hooks of the finished recipe.
        Identifier finishedId = activeRecipeId;
        // finishedId was captured before this reset clears activeRecipeId, so the research and
        // quest hooks still learn which recipe finished.
        resetProgress();
        if (finishedId != null) {
            com.sylenix.research.trigger.ResearchTriggerDispatcher.INSTANCE
                    .fireRecipeCompleted(sl, worldPosition, "baking_recipe", finishedId);
            com.sylenix.quest.event.hooks.RecipeCompletedHooks
                    .fire(sl, worldPosition, "baking_recipe", finishedId);
        }
        syncToClient();
    }

    /**
     * When the count reaches zero, the slot is set to ItemStack.EMPTY.
     */
    private void consume(int slotIdx, int count) {
        ItemStack s = slots.get(slotIdx);
        s.shrink(count);
        if (s.isEmpty()) slots.set(slotIdx, ItemStack.EMPTY);
    }

    /**
     * Returns early when there is nothing to clear, so callers on idle or removal paths do not
     * mark the entity changed.
     */
    private void resetProgress() {
        if (progressTicks == 0 && progressTotal == 0 && activeRecipeId == null
            && recipeKind == KIND_IDLE) return;
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        pendingOutput = ItemStack.EMPTY;
        recipeKind = KIND_IDLE;
        setChanged();
    }

    /**
     * An empty slot always fits. Otherwise item and components must match and the sum must stay
     * within the stack limit: 60 loaves plus 4 fits a stack of 64, while 60 plus 5 does not.
     */
    private boolean canMergeIntoSlot(int idx, ItemStack outStack) {
        ItemStack current = slots.get(idx);
        if (current.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(current, outStack)) return false;
        return current.getCount() + outStack.getCount() <= current.getMaxStackSize();
    }

    // ── IFluidNode (CONSUMER) ─────────────────────────────────────────────
    // Bakery joins the fluid network on its WATER_IN and STEAM_IN faces. One
    // FluidPortNode is cached per face and exposed via fluidPortNode(Direction).
    private static final int FLUID_PORT_RATE_MB_PER_TICK = 50;
    /**
     * Keyed by Direction, so at most six nodes exist, one per face.
     */
    private final java.util.Map<net.minecraft.core.Direction, FluidPortNode> fluidPortNodes
        = new java.util.EnumMap<>(net.minecraft.core.Direction.class);

    /**
     * Returns a {@link FluidPortNode} CONSUMER bound to {@code face} ONLY when
     * {@code face} matches the bakery's WATER_IN or STEAM_IN SideConfig face;
     * returns {@code null} otherwise, including for a null {@code face}.
     */
    @org.jetbrains.annotations.Nullable
    public com.sylenix.fluid.network.IFluidNode fluidPortNode(
            @org.jetbrains.annotations.Nullable net.minecraft.core.Direction face) {
        if (face == null) return null;
        if (!isFluidPortFace(face)) return null;
        // One node is cached per face and kept even after the face is moved off its port.
        // connectedFaces rechecks the face live, so a stale node reports no connections.
        return fluidPortNodes.computeIfAbsent(face, FluidPortNode::new);
    }

    /**
     * Reads both endpoint faces live, so a face counts as a port while either WATER_IN or STEAM_IN
     * is assigned to it.
     */
    private boolean isFluidPortFace(net.minecraft.core.Direction face) {
        return sideConfig.directionFor(BakeryEndpoints.WATER_IN) == face
            || sideConfig.directionFor(BakeryEndpoints.STEAM_IN) == face;
    }

    /** Per-face IFluidNode CONSUMER for bakery's WATER_IN and STEAM_IN ports. */
    private final class FluidPortNode implements com.sylenix.fluid.network.IFluidNode {
        private final net.minecraft.core.Direction face;
        FluidPortNode(net.minecraft.core.Direction face) { this.face = face; }

        @Override public com.sylenix.fluid.network.FluidNodeRole role() {
            return com.sylenix.fluid.network.FluidNodeRole.CONSUMER;
        }

        @Override public java.util.Set<net.minecraft.core.Direction> connectedFaces(
                net.minecraft.world.level.block.state.BlockState state) {
            // Live read: if SideConfig flipped this face off its port, return empty.
            return BakeryBlockEntity.this.isFluidPortFace(face)
                ? java.util.EnumSet.of(face)
                : java.util.Set.of();
        }

        /**
         * Every port node reports the same 50 mB per tick rate, whether its face serves water or
         * steam.
         */
        @Override public int maxFlowRateMbPerTick() { return FLUID_PORT_RATE_MB_PER_TICK; }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Only the server drops items. Each non-empty slot pops a copy and is then cleared, and
        // any active recipe is dropped with resetProgress.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < slots.size(); i++) {
                ItemStack s = slots.get(i);
                if (!s.isEmpty()) net.minecraft.world.level.block.Block.popResource(level, pos, s.copy());
                slots.set(i, ItemStack.EMPTY);
            }
            resetProgress();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing slot keys load as EMPTY, which matches saveAdditional writing only non-empty
        // slots.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        progressTicks = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        recipeKind = in.getIntOr("recipe_kind", KIND_IDLE);
        waterMb = in.getIntOr("water_mb", 0);
        // activeRecipeId is assigned only when the key is present.
        in.read("active_recipe", Identifier.CODEC).ifPresent(id -> activeRecipeId = id);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingOutputSlot = in.getIntOr("pending_output_slot", SLOT_OUTPUT);
        // SideConfig loads with the block's current facing, the same input resetToDefaults uses in
        // the constructor.
        sideConfig.load(in, getBlockState().getValue(BakeryBlock.FACING));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.get(i);
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        // Fields at their default values are not written, and the getIntOr defaults in
        // loadAdditional bring them back.
        if (progressTicks != 0) out.putInt("progress", progressTicks);
        if (progressTotal != 0) out.putInt("progress_total", progressTotal);
        if (recipeKind != KIND_IDLE) out.putInt("recipe_kind", recipeKind);
        if (waterMb != 0) out.putInt("water_mb", waterMb);
        if (activeRecipeId != null) out.store("active_recipe", Identifier.CODEC, activeRecipeId);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
        if (pendingOutputSlot != SLOT_OUTPUT) out.putInt("pending_output_slot", pendingOutputSlot);
        sideConfig.save(out);
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // The client receives the custom data that saveAdditional writes, so slots, progress,
        // water and side config all reach it.
        return saveCustomOnly(registries);
    }

    @Override public int getContainerSize() { return SLOT_COUNT; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range indices return EMPTY instead of throwing.
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // setChanged is skipped when nothing was removed.
        ItemStack r = ContainerHelper.removeItem(slots, slot, count);
        if (!r.isEmpty()) setChanged();
        return r;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(slots, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= slots.size()) return;
        slots.set(slot, stack);
        // Counts above the container's max stack size are trimmed on the stored stack itself.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        // 64.0 is a squared distance, so the menu stays valid within 8 blocks of the block centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
            worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Accepts any stack in the three input slots. Item filtering for automation happens per
        // face in canPlaceItemThroughFace.
        if (slot == SLOT_OUTPUT) return false;
        return slot == SLOT_FLOUR || slot == SLOT_YEAST || slot == SLOT_DOUGH;
    }

    @Override public void clearContent() {
        for (int i = 0; i < slots.size(); i++) slots.set(i, ItemStack.EMPTY);
    }

    @Override
    public int[] getSlotsForFace(net.minecraft.core.Direction face) {
        // Advertise only the slots whose endpoint is assigned to this face.
        int n = 0;
        // The buffer has room for all four slots. A face carrying FLOUR_IN and BREAD_OUT yields
        // {0, 3}.
        int[] buf = new int[SLOT_COUNT];
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == BakeryEndpoints.FLOUR_IN)  buf[n++] = SLOT_FLOUR;
            else if (e == BakeryEndpoints.YEAST_IN)  buf[n++] = SLOT_YEAST;
            else if (e == BakeryEndpoints.DOUGH_IN)  buf[n++] = SLOT_DOUGH;
            else if (e == BakeryEndpoints.BREAD_OUT) buf[n++] = SLOT_OUTPUT;
        }
        // A face with no item endpoints gets the shared empty array.
        return n == 0 ? NO_SLOTS : java.util.Arrays.copyOf(buf, n);
    }

    private static final int[] NO_SLOTS = new int[0];

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable net.minecraft.core.Direction face) {
        if (face == null) return false; // no face: refuse automated insertion
        // Insertion needs the face to carry the endpoint matching the slot and the item to fit
        // some recipe stage. BREAD_OUT never allows insertion.
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == BakeryEndpoints.FLOUR_IN && slot == SLOT_FLOUR)   return isFlourInput(stack);
            if (e == BakeryEndpoints.YEAST_IN && slot == SLOT_YEAST)   return isYeastInput(stack);
            if (e == BakeryEndpoints.DOUGH_IN && slot == SLOT_DOUGH)   return isDoughInput(stack);
        }
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, net.minecraft.core.Direction face) {
        // Extraction is limited to the output slot on faces carrying BREAD_OUT, so inputs and
        // dough cannot be pulled through any face.
        if (slot != SLOT_OUTPUT) return false;
        for (var e : sideConfig.endpointsAt(face)) if (e == BakeryEndpoints.BREAD_OUT) return true;
        return false;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("block.sylenix.bakery");
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu is given dataAccess itself, so it reads and writes the live fields of this
        // block entity.
        return new com.sylenix.tier.t2_steam.menu.BakeryMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Index layout follows the IDX_ constants declared at the top.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_RECIPE_KIND -> recipeKind;
                case IDX_WATER_MB -> waterMb;
                case IDX_STATUS -> currentStatus;
                case IDX_STEAM_PRESSURE_X10 -> steamPressureX10;
                default -> {
                    // Indices 6 to 11 map to endpoint ordinals 0 to 5, so index 8 reports the face
                    // of the endpoint with ordinal 2, as a Direction ordinal or -1.
                    if (i >= IDX_SIDE_CFG_BASE && i < CONTAINER_DATA_SIZE) {
                        SideConfigEndpoint e = BakeryEndpoints.spec().byOrdinal(i - IDX_SIDE_CFG_BASE);
                        net.minecraft.core.Direction d = sideConfig.directionFor(e);
                        yield d == null ? -1 : d.ordinal();
                    }
                    // Any other index reads as 0.
                    yield 0;
                }
            };
        }
        // Writes go straight into the six fixed fields. Side-config indices are ignored here.
        @Override public void set(int i, int v) {
            switch (i) {
                case IDX_PROGRESS -> progressTicks = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
                case IDX_RECIPE_KIND -> recipeKind = v;
                case IDX_WATER_MB -> waterMb = v;
                case IDX_STATUS -> currentStatus = v;
                case IDX_STEAM_PRESSURE_X10 -> steamPressureX10 = v;
                default -> { /* side config entries are not settable */ }
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
