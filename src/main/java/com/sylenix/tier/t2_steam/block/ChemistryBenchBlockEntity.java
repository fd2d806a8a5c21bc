/*
 * Runs a server-side mixing machine that combines items from two input slots, fluids from two
 * input tanks and gas held in a cylinder item, and turns them into item, byproduct, fluid and gas
 * products. Each server tick first pushes outputs out through side-config edges. It then either
 * advances the single active recipe, re-checking its inputs and research gate every tick, or scans
 * all recipes for one that matches, is unlocked by a nearby player and has room for its products.
 * Completion consumes the inputs, merges the products into the output buffers, resets progress and
 * fires research and quest hooks. The side config decides which faces expose item slots through
 * the container interface and which faces become fluid-network nodes, and any change to it
 * invalidates capabilities and re-ticks the six neighbours. State is saved and loaded by key,
 * mirrored to clients through block updates, and exposed to the menu as a flat integer array.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.gas.GasStack;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.research.RequiredResearch;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Item + fluid + gas mixing bench.
 *
 * <p>Five item slots (2× IN, 2× OUT, 1× gas cylinder), two fluid input tanks,
 * one fluid output tank. Picks any {@link ChemistryBenchRecipe} whose inputs
 * all match and whose outputs fit → progresses for {@code processTimeTicks}
 * → consumes inputs, fills outputs.
 */
public class ChemistryBenchBlockEntity extends BlockEntity implements MenuProvider,
        net.minecraft.world.WorldlyContainer, GeoBlockEntity {

    // ── slot indices ─────────────────────────────────────────────────────────

    public static final int SLOT_ITEM_IN_1       = 0;
    public static final int SLOT_ITEM_IN_2       = 1;
    public static final int SLOT_ITEM_OUT        = 2;
    public static final int SLOT_BYPRODUCT_OUT   = 3;
    public static final int SLOT_GAS_IN_CYLINDER = 4;
    /**
     * Slot indices double as array positions in slots[]; consumeItemInput walks
     * SLOT_ITEM_IN_1..SLOT_ITEM_IN_2 as a range, so the two item inputs must stay adjacent and in
     * this order.
     */
    public static final int SLOT_COUNT           = 5;

    /**
     * Shared by all three tanks: the facades report it as their capacity, and canFillInto checks
     * recipe output merges against it.
     */
    public static final int TANK_CAPACITY_MB = 1_000;

    // Container-data sync indices. 9 base slots + 8 sideconfig = 17 total.
    public static final int IDX_PROGRESS_TICKS    = 0;
    public static final int IDX_PROGRESS_TOTAL    = 1;
    public static final int IDX_FLUID_IN_1_MB     = 2;
    public static final int IDX_FLUID_IN_2_MB     = 3;
    public static final int IDX_FLUID_OUT_MB      = 4;
    public static final int IDX_GAS_IN_VOLUME_ML  = 5;
    public static final int IDX_HAS_MATCHED_RECIPE = 6;
    public static final int IDX_ON_OFF            = 7;
    public static final int IDX_RESEARCH_BLOCKED  = 8;
    public static final int IDX_SIDE_CFG_BASE     = 9;
    public static final int IDX_SIDE_CFG_COUNT    = 8;
    /**
     * 9 + 8 = 17 entries; indices 9 to 16 each report the face of one side-config endpoint, in
     * spec ordinal order.
     */
    public static final int CONTAINER_DATA_SIZE   = IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT;

    // Button ids dispatched from the menu client → server.
    public static final int BUTTON_TOGGLE_ON_OFF = 0;
    public static final int BUTTON_DRAIN_IN_1    = 1;
    public static final int BUTTON_DRAIN_IN_2    = 2;
    public static final int BUTTON_DRAIN_OUT     = 3;

    /** A recipe's research gate is satisfied by any player within this many
     *  blocks of the bench. */
    private static final double RESEARCH_GATE_RADIUS_BLOCKS = 16.0;

    // ── animations ───────────────────────────────────────────────────────────
    // Play "running" while a recipe is matched and the bench is on; otherwise "idle".
    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING =
            RawAnimation.begin().thenLoop("running");

    // ── state ────────────────────────────────────────────────────────────────

    private final ItemStack[] slots = {
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
    };
    /**
     * Tank contents are replaced rather than edited in place: drainFluid and mergeFluidStacks hand
     * back new stacks, so every writer just swaps the field.
     */
    private FluidStack fluidIn1Stack = FluidStack.EMPTY;
    private FluidStack fluidIn2Stack = FluidStack.EMPTY;
    private FluidStack fluidOutStack = FluidStack.EMPTY;

    /**
     * Counts from 0 up to progressTotal, which is copied from the recipe's processTimeTicks when a
     * craft starts; both are 0 while idle.
     */
    private int progressTicks = 0;
    private int progressTotal = 0;
    /**
     * Non-null only while a craft is in progress. It is stored as an id and looked up again every
     * tick, so a recipe that disappears from ChemistryBenchRecipe.all() cancels the craft rather
     * than completing it.
     */
    @Nullable private Identifier activeRecipeId = null;
    /**
     * Drives the running animation and menu index 6. It is set when a craft starts and cleared on
     * completion, cancel, switch-off, or when the scan finds nothing startable.
     */
    private boolean hasMatchedRecipe = false;
    /** Set true during {@link #serverTick} when at least one recipe's inputs
     *  match but its {@link RequiredResearch} gate is unsatisfied. */
    private boolean researchBlocked = false;

    /**
     * Defaults to on, both for new benches and for saves that lack the on_off key.
     */
    private boolean onOff = true;

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /**
     * Holds which face each endpoint sits on. Item face access, fluid port nodes, the output
     * pusher and menu indices 9 to 16 all read it.
     */
    private final com.sylenix.platform.transfer.sideconfig.SideConfig sideConfig =
            new com.sylenix.platform.transfer.sideconfig.SideConfig(ChemistryBenchEndpoints.spec());

    public ChemistryBenchBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.CHEMISTRY_BENCH_BE.get(), pos, state);
        // Applies facing-relative defaults first. loadAdditional later overwrites them from saved
        // data, passing the facing again.
        sideConfig.resetToDefaults(state.getValue(com.sylenix.tier.t2_steam.block.ChemistryBenchBlock.FACING));
        // Any side-config change persists, refreshes neighbours and resyncs. Without the
        // capability invalidation, neighbours could keep handlers cached for the old face layout.
        sideConfig.setOnChange(() -> {
            setChanged();
            if (level != null && !level.isClientSide()) {
                level.invalidateCapabilities(worldPosition);
                // Re-tick every neighbour and mark it dirty in the fluid network.
                if (level instanceof net.minecraft.server.level.ServerLevel srv) {
                    // Schedules a tick one game tick ahead on each of the six neighbours and marks
                    // each one dirty, so pipes on any side re-evaluate whether they still connect.
                    var mgr = FluidNetworkManager.get(srv);
                    for (var d : net.minecraft.core.Direction.values()) {
                        var n = worldPosition.relative(d);
                        srv.scheduleTick(n, srv.getBlockState(n).getBlock(), 1);
                        mgr.markDirty(n);
                    }
                }
            }
            // Also reached on the client, where syncToClient itself does nothing.
            syncToClient();
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server marks this position dirty, so the fluid network re-evaluates the bench's
        // ports once the block entity is in the world.
        if (level instanceof net.minecraft.server.level.ServerLevel srv) {
            FluidNetworkManager.get(srv).markDirty(worldPosition);
        }
    }

    public com.sylenix.platform.transfer.sideconfig.SideConfig sideConfig() {
        return sideConfig;
    }

    // ── accessors used by ContainerData + sync packets ───────────────────────

    public int progressTicks() { return progressTicks; }
    public int progressTotal() { return progressTotal; }
    public boolean isOn()      { return onOff; }
    public boolean hasMatchedRecipe() { return hasMatchedRecipe; }

    public FluidStack fluidIn1() { return fluidIn1Stack; }
    public FluidStack fluidIn2() { return fluidIn2Stack; }
    public FluidStack fluidOut() { return fluidOutStack; }

    /**
     * Reads tank 0 of a fresh cylinder wrapper built on every call; an empty slot reports 0. The
     * menu data array calls this for index 5.
     */
    public int gasInVolumeMl() {
        ItemStack cyl = slots[SLOT_GAS_IN_CYLINDER];
        if (cyl.isEmpty()) return 0;
        // Read directly from the BrassGasCylinderGasContainer attached to the
        // stack.
        return new com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer(cyl)
                .getGasInTank(0).volumeMl();
    }

    // ── side-config consumers ────────────────────────────────────────────────

    /** Slot views for the side-config pusher. */
    public com.sylenix.platform.transfer.SlottedItemHandler.Slot itemIn1View()    { return itemIn1View; }
    public com.sylenix.platform.transfer.SlottedItemHandler.Slot itemIn2View()    { return itemIn2View; }
    public com.sylenix.platform.transfer.SlottedItemHandler.Slot itemOutView()    { return itemOutView; }
    public com.sylenix.platform.transfer.SlottedItemHandler.Slot byproductOutView(){ return byproductOutView; }

    /** Endpoint → dynamic Slot dispatcher used by the side-config item pusher.
     *  Returns null for non-item endpoints. */
    @org.jetbrains.annotations.Nullable
    public java.util.function.Supplier<com.sylenix.platform.transfer.SlottedItemHandler.Slot>
            slotForEndpoint(com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint endpoint) {
        // Matches endpoints by identity against the four item endpoint constants. Fluid and gas
        // endpoints fall through to null, which tells the pusher this endpoint has no item slot.
        if (endpoint == ChemistryBenchEndpoints.ITEM_IN_1)      return this::itemIn1View;
        if (endpoint == ChemistryBenchEndpoints.ITEM_IN_2)      return this::itemIn2View;
        if (endpoint == ChemistryBenchEndpoints.ITEM_OUT)       return this::itemOutView;
        if (endpoint == ChemistryBenchEndpoints.BYPRODUCT_OUT)  return this::byproductOutView;
        return null;
    }
    public com.sylenix.platform.transfer.SlottedFluidHandler.Tank fluidIn1Tank()   { return fluidIn1Tank; }
    public com.sylenix.platform.transfer.SlottedFluidHandler.Tank fluidIn2Tank()   { return fluidIn2Tank; }
    public com.sylenix.platform.transfer.SlottedFluidHandler.Tank fluidOutTank()   { return fluidOutTank; }

    /** Returns the cylinder-backed gas container in slot 4, or null if the
     *  slot is empty. */
    @org.jetbrains.annotations.Nullable
    public com.sylenix.gas.IGasContainer gasContainer() {
        // Builds a new wrapper around the cylinder stack on every call, the same way matches,
        // canProduceOutputs and the consume/emit steps do.
        ItemStack cyl = slots[SLOT_GAS_IN_CYLINDER];
        if (cyl.isEmpty()) return null;
        return new com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer(cyl);
    }

    /** Menu-button dispatch: on/off toggle switch. */
    public void toggleOnOff() {
        // While off, the next serverTick clears hasMatchedRecipe and researchBlocked but keeps
        // activeRecipeId and progress. Turning the bench back on resumes the craft where it
        // stopped.
        onOff = !onOff;
        setChanged();
        syncToClient();
    }

    /** Menu-button dispatch: drain a tank.
     *
     *  <ul>
     *    <li><b>Holding a {@link net.minecraft.world.item.Items#BUCKET}</b>,
     *        the tank holds ≥ 1000 mb and a bucket exists for the fluid →
     *        consume the bucket and replace it with the matching bucket
     *        (water / lava / reverse-lookup of BucketItem→Fluid in the item
     *        registry). Tank drops by exactly 1000 mb.</li>
     *    <li><b>Otherwise</b> → wipe the tank (discard the fluid).</li>
     *  </ul>
     */
    public void drainTank(int idx, net.minecraft.world.entity.player.Player player) {
        // Tank index 0, 1, 2 selects input 1, input 2, output. Any other index yields EMPTY, and
        // the guard below then returns without effect.
        FluidStack current = switch (idx) {
            case 0  -> fluidIn1Stack;
            case 1  -> fluidIn2Stack;
            case 2  -> fluidOutStack;
            default -> FluidStack.EMPTY;
        };
        // Empty tanks and client-side calls do nothing; the client learns the result through
        // syncToClient.
        if (current.isEmpty() || level == null || level.isClientSide()) return;

        net.minecraft.world.item.ItemStack hand = player.getMainHandItem();
        // A bucket fill needs at least 1000 mb. With, say, 750 mb and an empty bucket in hand,
        // this branch is skipped and the tank is wiped instead.
        if (hand.is(net.minecraft.world.item.Items.BUCKET)
                && current.getAmount() >= 1_000) {
            net.minecraft.world.item.ItemStack filled =
                    bucketFor(current.getFluid());
            // If no bucket item is bound to the fluid, filled is EMPTY and control falls through
            // to the wipe below.
            if (!filled.isEmpty()) {
                // Creative players keep their empty bucket and receive no filled one, yet the tank
                // still loses 1000 mb.
                if (!player.isCreative()) {
                    hand.shrink(1);
                    // A lone bucket is swapped for the filled one in hand. Otherwise the filled
                    // bucket goes to the inventory, or is dropped at the player if it does not
                    // fit.
                    if (hand.isEmpty()) {
                        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, filled);
                    } else if (!player.getInventory().add(filled)) {
                        player.drop(filled, false);
                    }
                }
                // Example: 2300 mb leaves 1300 mb of the same fluid, while exactly 1000 mb leaves
                // the tank EMPTY.
                int remaining = current.getAmount() - 1_000;
                setTankStack(idx, remaining <= 0 ? FluidStack.EMPTY : current.copyWithAmount(remaining));
                level.playSound(null, worldPosition,
                        net.minecraft.sounds.SoundEvents.BUCKET_FILL,
                        net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
                setChanged();
                syncToClient();
                return;
            }
        }

        // Otherwise: wipe the tank.
        setTankStack(idx, FluidStack.EMPTY);
        // The wipe path plays the bucket-empty sound, quieter and lower-pitched than the fill
        // sound.
        level.playSound(null, worldPosition,
                net.minecraft.sounds.SoundEvents.BUCKET_EMPTY,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.5F, 0.8F);
        setChanged();
        syncToClient();
    }

    /**
     * Uses the same 0/1/2 mapping as drainTank; unknown indices are ignored.
     */
    private void setTankStack(int idx, FluidStack stack) {
        switch (idx) {
            case 0  -> fluidIn1Stack = stack;
            case 1  -> fluidIn2Stack = stack;
            case 2  -> fluidOutStack = stack;
            default -> { /* no-op */ }
        }
    }

    /** Return the bucket that holds {@code fluid}, or
     *  {@link net.minecraft.world.item.ItemStack#EMPTY} if no bucket is
     *  bound. Water and lava map directly; other fluids are found by
     *  reverse-looking up the {@link net.minecraft.world.item.BucketItem}
     *  in {@code BuiltInRegistries.ITEM} whose {@code content} matches. */
    private static net.minecraft.world.item.ItemStack bucketFor(Fluid fluid) {
        // Water and lava are matched by identity before any registry scan.
        if (fluid == net.minecraft.world.level.material.Fluids.WATER) {
            return new net.minecraft.world.item.ItemStack(Items.WATER_BUCKET);
        }
        if (fluid == net.minecraft.world.level.material.Fluids.LAVA) {
            return new net.minecraft.world.item.ItemStack(Items.LAVA_BUCKET);
        }
        // Reverse-lookup for mod-provided matched pairs.
        for (java.util.Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item>,
                net.minecraft.world.item.Item> entry
                : net.minecraft.core.registries.BuiltInRegistries.ITEM.entrySet()) {
            // Returns the first registry entry whose BucketItem content is this exact Fluid
            // instance. If several bucket items share a fluid, registry iteration order decides
            // which one is returned.
            net.minecraft.world.item.Item item = entry.getValue();
            if (item instanceof net.minecraft.world.item.BucketItem bi
                    && bi.content == fluid) {
                return new net.minecraft.world.item.ItemStack(entry.getValue());
            }
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    // ── slot handles ─────────────────────────────────────────────────────────

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot itemIn1View =
            new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
                // Capacity is a flat 64 for every proposed item, not the item's own max stack
                // size.
                @Override public ItemStack stack() { return slots[SLOT_ITEM_IN_1]; }
                @Override public int capacity(ItemStack proposed) { return 64; }
                @Override public boolean canAccept(ItemStack proposed) {
                    // Accepts any item that some recipe uses as an input, whatever slot 2 holds
                    // and whether or not that recipe is research-gated.
                    return isAnyRecipeItemInput(proposed);
                }
                @Override public void set(ItemStack stack) { slots[SLOT_ITEM_IN_1] = stack; }
            };

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot itemIn2View =
            new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
                @Override public ItemStack stack() { return slots[SLOT_ITEM_IN_2]; }
                @Override public int capacity(ItemStack proposed) { return 64; }
                @Override public boolean canAccept(ItemStack proposed) {
                    return isAnyRecipeItemInput(proposed);
                }
                @Override public void set(ItemStack stack) { slots[SLOT_ITEM_IN_2] = stack; }
            };

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot itemOutView =
            new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
                @Override public ItemStack stack() { return slots[SLOT_ITEM_OUT]; }
                @Override public int capacity(ItemStack proposed) { return 64; }
                // Output views refuse insertion through the slot surface; completeRecipe fills
                // these slots directly.
                @Override public boolean canAccept(ItemStack proposed) { return false; }
                @Override public void set(ItemStack stack) { slots[SLOT_ITEM_OUT] = stack; }
            };

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot byproductOutView =
            new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
                @Override public ItemStack stack() { return slots[SLOT_BYPRODUCT_OUT]; }
                @Override public int capacity(ItemStack proposed) { return 64; }
                @Override public boolean canAccept(ItemStack proposed) { return false; }
                @Override public void set(ItemStack stack) { slots[SLOT_BYPRODUCT_OUT] = stack; }
            };

    /**
     * Fluid-tank facades. Only the inputs accept fills via this surface; the
     * output is recipe-driven and never accepts a fill.
     */
    private final com.sylenix.platform.transfer.SlottedFluidHandler.Tank fluidIn1Tank =
            new com.sylenix.platform.transfer.SlottedFluidHandler.Tank() {
                @Override public FluidStack stack() { return fluidIn1Stack; }
                @Override public int capacity() { return TANK_CAPACITY_MB; }
                @Override public boolean canAccept(FluidStack proposed) {
                    return isAnyRecipeFluidInput(proposed);
                }
                // Stores the given stack as is; no capacity or fluid check happens in set.
                @Override public void set(FluidStack stack) {
                    fluidIn1Stack = stack;
                }
            };

    private final com.sylenix.platform.transfer.SlottedFluidHandler.Tank fluidIn2Tank =
            new com.sylenix.platform.transfer.SlottedFluidHandler.Tank() {
                @Override public FluidStack stack() { return fluidIn2Stack; }
                @Override public int capacity() { return TANK_CAPACITY_MB; }
                @Override public boolean canAccept(FluidStack proposed) {
                    return isAnyRecipeFluidInput(proposed);
                }
                @Override public void set(FluidStack stack) {
                    fluidIn2Stack = stack;
                }
            };

    private final com.sylenix.platform.transfer.SlottedFluidHandler.Tank fluidOutTank =
            new com.sylenix.platform.transfer.SlottedFluidHandler.Tank() {
                @Override public FluidStack stack() { return fluidOutStack; }
                @Override public int capacity() { return TANK_CAPACITY_MB; }
                // The output tank refuses every fill through this facade; only completeRecipe adds
                // fluid to it.
                @Override public boolean canAccept(FluidStack proposed) { return false; }
                @Override public void set(FluidStack stack) {
                    fluidOutStack = stack;
                }
            };

    /**
     * Entry point for external code that edits slots directly: it persists the change and pushes
     * it to clients.
     */
    public void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    // ── fluid-port nodes ────────────────────────────────────────────────────

    /**
     * One {@link FluidPortNode} per face that has IN or OUT FLUID endpoints.
     * Built lazily on first {@linkplain #fluidPortNode(Direction) lookup} and
     * cached afterwards.
     */
    private final Map<Direction, FluidPortNode> fluidPortNodes = new EnumMap<>(Direction.class);

    /**
     * The cache fills once per face on first lookup. A node stays cached even if its face later
     * loses all fluid endpoints, which is why the node's own methods re-read the role live.
     */
    @Nullable
    public IFluidNode fluidPortNode(@Nullable Direction face) {
        if (face == null) return null;
        FluidNodeRole role = fluidEndpointRoleAt(face);
        if (role == null) return null;
        // Returns null for a null face or a face with no fluid endpoint right now; otherwise
        // returns the cached node for that face.
        return fluidPortNodes.computeIfAbsent(face, FluidPortNode::new);
    }

    /** Maps the side-config IN/OUT bits at {@code face} to a single role.
     *  Returns null when the face has no fluid endpoints. */
    @Nullable
    private FluidNodeRole fluidEndpointRoleAt(Direction face) {
        // Example: a face holding one fluid input endpoint and the fluid output endpoint yields
        // BUFFER. Inputs alone yield CONSUMER, the output alone yields PRODUCER, and item and gas
        // endpoints are skipped.
        boolean hasIn = false;
        boolean hasOut = false;
        for (var e : sideConfig.endpointsAt(face)) {
            if (e.kind() != SideConfigEndpoint.Kind.FLUID) continue;
            if (e.role() == SideConfigEndpoint.Role.IN) hasIn = true;
            else if (e.role() == SideConfigEndpoint.Role.OUT) hasOut = true;
        }
        if (hasIn && hasOut) return FluidNodeRole.BUFFER;
        if (hasIn) return FluidNodeRole.CONSUMER;
        if (hasOut) return FluidNodeRole.PRODUCER;
        return null;
    }

    /**
     * Node facade for one {@link Direction}. Roles delegate live to
     * {@link #sideConfig} so a face reconfig is picked up immediately.
     * {@link #produceTarget} advertises the bench's output tank while it
     * holds fluid.
     */
    private final class FluidPortNode implements IFluidNode {
        private final Direction face;

        FluidPortNode(Direction face) {
            this.face = face;
        }

        @Override
        public FluidNodeRole role() {
            FluidNodeRole r = fluidEndpointRoleAt(face);
            // A cached node whose face has lost its fluid endpoints reports CONSUMER.
            // connectedFaces then returns an empty set, so it advertises no connection.
            return r == null ? FluidNodeRole.CONSUMER : r;
        }

        @Override
        public Set<Direction> connectedFaces(BlockState state) {
            // Only the configured face carries the connection.
            return fluidEndpointRoleAt(face) == null ? Set.of() : EnumSet.of(face);
        }

        @Override
        public int maxFlowRateMbPerTick() {
            // The same 50 mb per tick limit is reported as the node's flow rate and in its produce
            // target.
            return FLUID_PORT_RATE_MB_PER_TICK;
        }

        @Override
        public java.util.Optional<ProduceTarget> produceTarget() {
            // Only PRODUCER or BUFFER faces advertise, and only while the output tank holds fluid.
            // The target carries the fluid's registry id plus the fixed constants below, not the
            // tank's amount or components.
            FluidNodeRole r = fluidEndpointRoleAt(face);
            if (r != FluidNodeRole.PRODUCER && r != FluidNodeRole.BUFFER) {
                return java.util.Optional.empty();
            }
            if (fluidOutStack.isEmpty()) {
                return java.util.Optional.empty();
            }
            Identifier fluidId = BuiltInRegistries.FLUID
                    .getKey(fluidOutStack.getFluid());
            return java.util.Optional.of(new ProduceTarget(
                    fluidId,
                    FLUID_PORT_AMBIENT_PRESSURE_TENTHS,
                    FLUID_PORT_AMBIENT_TEMPERATURE_K,
                    FLUID_PORT_RATE_MB_PER_TICK));
        }
    }

    /**
     * Fixed port figures in the units their names state; the bench has no pressure or temperature
     * state of its own.
     */
    private static final int FLUID_PORT_RATE_MB_PER_TICK = 50;
    private static final int FLUID_PORT_AMBIENT_PRESSURE_TENTHS = 10;
    private static final int FLUID_PORT_AMBIENT_TEMPERATURE_K   = 290;

    /**
     * Tests each ingredient without its count, across every recipe. An empty stack is always
     * refused.
     */
    private static boolean isAnyRecipeItemInput(ItemStack proposed) {
        if (proposed.isEmpty()) return false;
        for (ChemistryBenchRecipe r : ChemistryBenchRecipe.all().values()) {
            for (SizedIngredient ing : r.itemInputs()) {
                if (ing.ingredient().test(proposed)) return true;
            }
        }
        return false;
    }

    /**
     * Fluid counterpart of isAnyRecipeItemInput: it ignores amounts, refuses an empty stack, and
     * accepts any fluid that at least one recipe uses.
     */
    private static boolean isAnyRecipeFluidInput(FluidStack proposed) {
        if (proposed.isEmpty()) return false;
        for (ChemistryBenchRecipe r : ChemistryBenchRecipe.all().values()) {
            for (SizedFluidIngredient ing : r.fluidInputs()) {
                if (ing.ingredient().test(proposed)) return true;
            }
        }
        return false;
    }

    // ── server tick ──────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state, ChemistryBenchBlockEntity be) {
        // All crafting logic runs on the server; client instances only animate from synced state.
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        // The research check needs server players, so anything other than a ServerLevel is
        // skipped.
        if (!(level instanceof ServerLevel sl)) return;

        // Push outputs through side-config edges.
        if (com.sylenix.platform.transfer.sideconfig.SideConfigItemPusher.pushOutputs(
                sl, worldPosition, sideConfig, this::slotForEndpoint)) {
            // A resync is needed only when the pusher reports that it moved something.
            setChanged();
            syncToClient();
        }

        // Output pushing above still runs while the bench is off; only crafting pauses.
        if (!onOff) {
            researchBlocked = false;
            if (hasMatchedRecipe) {
                hasMatchedRecipe = false;
                setChanged();
                syncToClient();
            }
            return;
        }

        // Active recipe already in progress: inputs and research are
        // re-checked every tick; any failure cancels the craft.
        if (activeRecipeId != null) {
            // Looks the recipe up by id again each tick, because the registry contents can change
            // between ticks.
            ChemistryBenchRecipe recipe = ChemistryBenchRecipe.all().get(activeRecipeId);
            // The craft is cancelled if the recipe is gone, an input was removed or changed, or no
            // qualifying player is in range. Progress resets to zero, so partial progress is lost.
            if (recipe == null || !matches(recipe)
                    || !researchSatisfied(activeRecipeId, sl)) {
                cancelProgress();
                return;
            }
            // At completion moment, require output room. If there is no room
            // for the products, hold the bar at total instead of progressing.
            if (progressTicks + 1 >= progressTotal && !canProduceOutputs(recipe)) {
                // Example: total 100, progress 99 and a full output slot. Progress is pinned at
                // 100 and the bar stays full. Once room appears, 100 + 1 >= 100 passes, progress
                // becomes 101 and completeRecipe runs.
                progressTicks = progressTotal;
                return;
            }
            progressTicks++;
            if (progressTicks >= progressTotal) {
                // Completion happens on the same tick that progress reaches the total.
                completeRecipe(recipe);
            }
            return;
        }

        // Look for a recipe whose inputs all match AND whose research gate is
        // met AND whose outputs fit in the current output buffers. When inputs
        // match but research is unmet we set researchBlocked.
        boolean blocked = false;
        // When several recipes could start, the iteration order of all() decides which one wins.
        for (java.util.Map.Entry<Identifier, ChemistryBenchRecipe> entry
                : ChemistryBenchRecipe.all().entrySet()) {
            Identifier id = entry.getKey();
            ChemistryBenchRecipe recipe = entry.getValue();
            // Cheap input matching runs first; the player scan in researchSatisfied only runs for
            // recipes whose inputs match.
            if (!matches(recipe)) continue;
            if (!researchSatisfied(id, sl)) {
                blocked = true;
                continue;
            }
            // A recipe with no room for its products is skipped silently; it does not set the
            // blocked flag.
            if (!canProduceOutputs(recipe)) continue;
            // Inputs are not reserved when a craft starts. They are consumed only at completion,
            // and the per-tick matches check cancels the craft if they go away.
            activeRecipeId = id;
            progressTicks = 0;
            // A recipe with processTimeTicks 0 completes on the very next tick: 0 + 1 >= 0, then
            // progress becomes 1 >= 0.
            progressTotal = recipe.processTimeTicks();
            researchBlocked = false;
            // Clients get a block update only when the animation flag flips; otherwise the change
            // is just marked for saving.
            if (!hasMatchedRecipe) {
                hasMatchedRecipe = true;
                setChanged();
                syncToClient();
            } else {
                setChanged();
            }
            return;
        }
        // No startable candidate. Update the blocked flag (true only when at
        // least one input-match was found but its gate was unmet) and clear
        // hasMatchedRecipe so the animation controller falls back to "idle".
        researchBlocked = blocked;
        if (hasMatchedRecipe) {
            hasMatchedRecipe = false;
            setChanged();
            syncToClient();
        }
    }

    /** {@link RequiredResearch} gate on {@code recipeId} satisfied?
     *  No gate → always true. Scans every player within
     *  {@link #RESEARCH_GATE_RADIUS_BLOCKS} (AABB-intersect) for one who
     *  satisfies the gate — first hit wins. */
    private boolean researchSatisfied(Identifier recipeId, ServerLevel sl) {
        // The gate is looked up by recipe id; a recipe without one is always allowed.
        java.util.Optional<RequiredResearch> gate = RequiredResearch.get(recipeId);
        if (gate.isEmpty()) return true;
        // The one-block box grows 16 blocks on every side. A player counts if their bounding box
        // touches it, so a player just outside 16 blocks can still qualify.
        AABB box = new AABB(worldPosition).inflate(RESEARCH_GATE_RADIUS_BLOCKS);
        for (ServerPlayer p : sl.getPlayers(
                pl -> pl.getBoundingBox().intersects(box))) {
            // Any single player in range who satisfies the gate is enough.
            if (gate.get().isSatisfiedBy(p)) return true;
        }
        return false;
    }

    /** Do the item, fluid and gas inputs all match? */
    private boolean matches(ChemistryBenchRecipe recipe) {
        // Item checks come first, then fluids, then gas; the first failure ends the check.
        if (!matchItemInputs(recipe.itemInputs(), slots[SLOT_ITEM_IN_1], slots[SLOT_ITEM_IN_2]))
            return false;
        if (!matchFluidInputs(recipe.fluidInputs(), fluidIn1Stack, fluidIn2Stack))
            return false;
        // The gas ingredient is tested against cylinder tank 0. With no cylinder in slot 4, every
        // recipe that needs gas fails.
        if (recipe.gasInput().isPresent()) {
            ItemStack cyl = slots[SLOT_GAS_IN_CYLINDER];
            if (cyl.isEmpty()) return false;
            com.sylenix.gas.GasStack loaded = new com.sylenix.tier.t2_steam.item
                    .BrassGasCylinderGasContainer(cyl).getGasInTank(0);
            if (!recipe.gasInput().get().test(loaded)) return false;
        }
        return true;
    }

    private static boolean matchItemInputs(List<SizedIngredient> required,
                                            ItemStack first, ItemStack second) {
        // Two slots mean at most two ingredients. A recipe with no item inputs matches whatever
        // the slots hold.
        if (required.isEmpty()) return true;
        if (required.size() == 1) {
            SizedIngredient r = required.get(0);
            // SizedIngredient.test also requires the stack count to reach the ingredient's count.
            // With one ingredient, the other slot may hold anything.
            return r.test(first) || r.test(second);
        }
        // 2 inputs — match in either direction (slot ordering must not matter).
        SizedIngredient r0 = required.get(0);
        SizedIngredient r1 = required.get(1);
        // Example: required [A×2, B×1] with slot 1 holding B×3 and slot 2 holding A×2. The
        // straight pairing fails and the swapped pairing passes.
        return (r0.test(first) && r1.test(second)) || (r0.test(second) && r1.test(first));
    }

    private static boolean matchFluidInputs(List<SizedFluidIngredient> required,
                                             FluidStack first, FluidStack second) {
        // Same rules as matchItemInputs: SizedFluidIngredient.test checks both the fluid and that
        // the amount reaches the requirement, and with one requirement the other tank is free.
        if (required.isEmpty()) return true;
        if (required.size() == 1) {
            SizedFluidIngredient r = required.get(0);
            return r.test(first) || r.test(second);
        }
        SizedFluidIngredient r0 = required.get(0);
        SizedFluidIngredient r1 = required.get(1);
        return (r0.test(first) && r1.test(second)) || (r0.test(second) && r1.test(first));
    }

    /** Does the current output state have room for every product? */
    private boolean canProduceOutputs(ChemistryBenchRecipe recipe) {
        if (recipe.itemOutput().isPresent()) {
            ItemStack candidate = recipe.itemOutput().get().resolve();
            // Each product is checked only against its own buffer; a product that resolves to
            // empty needs no room.
            if (!candidate.isEmpty() && !canStackInto(slots[SLOT_ITEM_OUT], candidate)) return false;
        }
        if (recipe.byproduct().isPresent()) {
            ItemStack candidate = recipe.byproduct().get().resolve();
            if (!candidate.isEmpty() && !canStackInto(slots[SLOT_BYPRODUCT_OUT], candidate)) return false;
        }
        if (recipe.fluidOutput().isPresent()) {
            FluidStack candidate = recipe.fluidOutput().get().resolve();
            // Example: 800 mb already stored plus a 300 mb product gives 1100 > 1000, so the
            // recipe cannot start or finish yet.
            if (!candidate.isEmpty() && !canFillInto(fluidOutStack, candidate)) return false;
        }
        if (recipe.gasOutput().isPresent()) {
            ChemistryBenchRecipe.GasOutput out = recipe.gasOutput().get();
            ItemStack cyl = slots[SLOT_GAS_IN_CYLINDER];
            // A gas output needs a cylinder in slot 4 even when the recipe has no gas input.
            if (cyl.isEmpty()) return false;
            // Simulated fill tells us whether the requested volume actually
            // fits in the cylinder's remaining headspace.
            com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer container =
                    new com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer(cyl);
            // The true argument runs a simulated fill, as the comment above says; completeRecipe
            // repeats the fill with false to commit it.
            int simulated = container.fill(
                    buildGasStack(out.gas(), out.volumeMl()), true);
            // A partial fit counts as no room. Example: asking for 500 ml when only 300 ml fits
            // returns 300 < 500, so the recipe waits.
            if (simulated < out.volumeMl()) return false;
        }
        return true;
    }

    /** Pull inputs, emit outputs, reset progress. Called when progressTicks hits progressTotal. */
    private void completeRecipe(ChemistryBenchRecipe recipe) {
        // Final safety re-check before mutating output buffers. If the recipe
        // is no longer finishable, hold progressTicks at total.
        if (!canProduceOutputs(recipe)) {
            // Pins progress at the total, so serverTick retries completion on the next tick once
            // room appears.
            progressTicks = progressTotal;
            return;
        }
        // Snapshot before activeRecipeId is cleared below — used by the
        // completion hooks at the end.
        Identifier completedId = activeRecipeId;

        // Consume item inputs.
        for (SizedIngredient ing : recipe.itemInputs()) {
            // All inputs are consumed before any output is written, and canProduceOutputs above
            // already confirmed every product fits.
            consumeItemInput(ing);
        }
        // Consume fluid inputs.
        for (SizedFluidIngredient ing : recipe.fluidInputs()) {
            consumeFluidInput(ing);
        }
        // Consume gas input.
        if (recipe.gasInput().isPresent()) {
            consumeGasInput(recipe.gasInput().get());
        }
        // Emit item outputs.
        recipe.itemOutput().ifPresent(out -> {
            ItemStack stack = out.resolve();
            if (!stack.isEmpty()) {
                // mergeStacks grows the existing slot stack in place, or copies the product into
                // an empty slot.
                slots[SLOT_ITEM_OUT] = mergeStacks(slots[SLOT_ITEM_OUT], stack);
            }
        });
        recipe.byproduct().ifPresent(b -> {
            ItemStack stack = b.resolve();
            if (!stack.isEmpty()) {
                slots[SLOT_BYPRODUCT_OUT] = mergeStacks(slots[SLOT_BYPRODUCT_OUT], stack);
            }
        });
        // Emit fluid output.
        recipe.fluidOutput().ifPresent(f -> {
            FluidStack stack = f.resolve();
            if (!stack.isEmpty()) {
                // The merged amount cannot exceed capacity here, because canFillInto checked the
                // same sum above.
                fluidOutStack = mergeFluidStacks(fluidOutStack, stack);
            }
        });
        // Emit gas output into the cylinder.
        recipe.gasOutput().ifPresent(g -> {
            ItemStack cyl = slots[SLOT_GAS_IN_CYLINDER];
            if (!cyl.isEmpty()) {
                // The false argument commits the fill that canProduceOutputs simulated.
                new com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer(cyl)
                        .fill(buildGasStack(g.gas(), g.volumeMl()), false);
            }
        });

        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        // Clearing the flag lets the next tick rescan. If the inputs still match, a new craft
        // starts right away and the flag becomes true again.
        hasMatchedRecipe = false;
        setChanged();
        syncToClient();

        // Research trigger + quest hooks, fired with the id snapshot taken above.
        if (level instanceof ServerLevel sl && completedId != null) {
            // Both hooks receive the machine name "chemistry_bench" and the completed recipe id,
            // and they run only on a server level.
            com.sylenix.research.trigger.ResearchTriggerDispatcher
                    .INSTANCE.fireRecipeCompleted(
                            sl, worldPosition, "chemistry_bench", completedId);
            com.sylenix.quest.event.hooks.RecipeCompletedHooks
                    .fire(sl, worldPosition, "chemistry_bench", completedId);
        }
    }

    /**
     * Takes the ingredient's count from the first input slot that satisfies it, checking slot 1
     * before slot 2.
     */
    private void consumeItemInput(SizedIngredient ing) {
        for (int i = SLOT_ITEM_IN_1; i <= SLOT_ITEM_IN_2; i++) {
            if (ing.test(slots[i])) {
                // shrink edits the slot's stack in place.
                slots[i].shrink(ing.count());
                // A stack that hits zero is swapped for the EMPTY constant, so isEmpty checks and
                // saving treat the slot as empty.
                if (slots[i].isEmpty()) slots[i] = ItemStack.EMPTY;
                return;
            }
        }
    }

    private void consumeFluidInput(SizedFluidIngredient ing) {
        // Drains tank 1 if it satisfies the ingredient, otherwise tank 2; if neither does, nothing
        // is drained.
        if (ing.test(fluidIn1Stack)) {
            fluidIn1Stack = drainFluid(fluidIn1Stack, ing.amount());
        } else if (ing.test(fluidIn2Stack)) {
            fluidIn2Stack = drainFluid(fluidIn2Stack, ing.amount());
        }
    }

    private void consumeGasInput(com.sylenix.tier.t2_steam.recipe.SizedGasIngredient ing) {
        ItemStack cyl = slots[SLOT_GAS_IN_CYLINDER];
        if (cyl.isEmpty()) return;
        // Drains only the volume named by the ingredient; the false argument commits the drain.
        new com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer(cyl)
                .drain(ing.volumeMl(), false);
    }

    /**
     * Unlike switching off, cancelling drops the active recipe and its progress entirely.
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
        } else {
            // Without a flag change, clients get no update; only saving is flagged.
            setChanged();
        }
    }

    /**
     * Example: 60 of an item already in the slot plus 8 of the same item with max stack size 64
     * gives 68 > 64, so there is no room.
     */
    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    /**
     * An empty slot gets a copy of the product rather than the resolved stack itself.
     */
    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    private static boolean canFillInto(FluidStack existing, FluidStack incoming) {
        // An empty tank still caps a single product at 1000 mb.
        if (existing.isEmpty()) return incoming.getAmount() <= TANK_CAPACITY_MB;
        if (!FluidStack.isSameFluidSameComponents(existing, incoming)) return false;
        return existing.getAmount() + incoming.getAmount() <= TANK_CAPACITY_MB;
    }

    /**
     * Returns a new stack of the existing fluid with the summed amount; the caller has already
     * checked fluid and capacity.
     */
    private static FluidStack mergeFluidStacks(FluidStack existing, FluidStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        return existing.copyWithAmount(existing.getAmount() + incoming.getAmount());
    }

    /**
     * Draining more than the tank holds clamps to EMPTY; for example, taking 500 from 300 leaves
     * nothing.
     */
    private static FluidStack drainFluid(FluidStack stack, int amount) {
        int remaining = stack.getAmount() - amount;
        if (remaining <= 0) return FluidStack.EMPTY;
        return stack.copyWithAmount(remaining);
    }

    private GasStack buildGasStack(Identifier gasId, int volumeMl) {
        // Resolve the holder from the level's registry access. If the gas
        // isn't registered for this world, we return EMPTY.
        if (level == null) return GasStack.EMPTY;
        net.minecraft.resources.ResourceKey<com.sylenix.gas.Gas> key =
                net.minecraft.resources.ResourceKey.create(
                        com.sylenix.gas.Gases.GAS_REGISTRY_KEY, gasId);
        // Looks up the gas registry from the level, then the key within it. A missing registry or
        // an unregistered id yields EMPTY instead of throwing.
        return level.registryAccess().lookup(com.sylenix.gas.Gases.GAS_REGISTRY_KEY)
                .flatMap(reg -> reg.get(key))
                .map(holder -> new GasStack(holder, volumeMl))
                .orElse(GasStack.EMPTY);
    }

    // ── persistence ──────────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // On the server, copies of all five slots, including the gas cylinder, are dropped at the
        // block. The slots are then emptied, and all three tanks and any progress are discarded.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty()) {
                    net.minecraft.world.level.block.Block.popResource(level, pos, slots[i].copy());
                }
                slots[i] = ItemStack.EMPTY;
            }
            fluidIn1Stack = FluidStack.EMPTY;
            fluidIn2Stack = FluidStack.EMPTY;
            fluidOutStack = FluidStack.EMPTY;
            progressTicks = 0;
            progressTotal = 0;
            activeRecipeId = null;
            hasMatchedRecipe = false;
        }
        // Super runs last, after the bench's own contents are cleared.
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key means an empty slot, matching saveAdditional, which writes nothing for
        // empty slots.
        slots[SLOT_ITEM_IN_1]       = in.read("item_in_1",       ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_ITEM_IN_2]       = in.read("item_in_2",       ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_ITEM_OUT]        = in.read("item_out",        ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_BYPRODUCT_OUT]   = in.read("byproduct_out",   ItemStack.CODEC).orElse(ItemStack.EMPTY);
        slots[SLOT_GAS_IN_CYLINDER] = in.read("gas_cylinder",    ItemStack.CODEC).orElse(ItemStack.EMPTY);
        fluidIn1Stack = in.read("fluid_in_1", FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        fluidIn2Stack = in.read("fluid_in_2", FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        fluidOutStack = in.read("fluid_out",  FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        // researchBlocked is not persisted; serverTick recomputes it.
        progressTicks    = in.getIntOr("progress_ticks", 0);
        progressTotal    = in.getIntOr("progress_total", 0);
        // A restored recipe id is looked up again on the first tick and cancels if that recipe no
        // longer exists.
        activeRecipeId   = in.read("active_recipe_id", Identifier.CODEC).orElse(null);
        hasMatchedRecipe = in.getBooleanOr("has_matched_recipe", false);
        // Defaults to on when the key is absent.
        onOff            = in.getBooleanOr("on_off", true);
        net.minecraft.core.Direction facing =
                getBlockState().getValue(com.sylenix.tier.t2_steam.block.ChemistryBenchBlock.FACING);
        // Saved face assignments are read against the block's current facing.
        sideConfig.load(in, facing);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Empty slots and tanks are left out; load falls back to EMPTY for any missing key.
        if (!slots[SLOT_ITEM_IN_1].isEmpty())
            out.store("item_in_1",    ItemStack.CODEC, slots[SLOT_ITEM_IN_1]);
        if (!slots[SLOT_ITEM_IN_2].isEmpty())
            out.store("item_in_2",    ItemStack.CODEC, slots[SLOT_ITEM_IN_2]);
        if (!slots[SLOT_ITEM_OUT].isEmpty())
            out.store("item_out",     ItemStack.CODEC, slots[SLOT_ITEM_OUT]);
        if (!slots[SLOT_BYPRODUCT_OUT].isEmpty())
            out.store("byproduct_out",ItemStack.CODEC, slots[SLOT_BYPRODUCT_OUT]);
        if (!slots[SLOT_GAS_IN_CYLINDER].isEmpty())
            out.store("gas_cylinder", ItemStack.CODEC, slots[SLOT_GAS_IN_CYLINDER]);
        if (!fluidIn1Stack.isEmpty())
            out.store("fluid_in_1", FluidStack.OPTIONAL_CODEC, fluidIn1Stack);
        if (!fluidIn2Stack.isEmpty())
            out.store("fluid_in_2", FluidStack.OPTIONAL_CODEC, fluidIn2Stack);
        if (!fluidOutStack.isEmpty())
            out.store("fluid_out",  FluidStack.OPTIONAL_CODEC, fluidOutStack);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        if (activeRecipeId != null)
            out.store("active_recipe_id", Identifier.CODEC, activeRecipeId);
        out.putBoolean("has_matched_recipe", hasMatchedRecipe);
        out.putBoolean("on_off",             onOff);
        // Side config is saved last under its own keys and read back by sideConfig.load.
        sideConfig.save(out);
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // 2 = UPDATE_CLIENTS so the GUI sees fresh state.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Clients receive the data built by getUpdateTag below.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Sends the full custom data, meaning slots, tanks, progress, flags and side config, so
        // the client's animation and GUI read current fields.
        return saveCustomOnly(registries);
    }

    // ── MenuProvider ─────────────────────────────────────────────────────────

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("block.sylenix.chemistry_bench");
    }

    @Override
    @Nullable
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId,
                                                                            net.minecraft.world.entity.player.Inventory playerInv,
                                                                            net.minecraft.world.entity.player.Player player) {
        // The menu receives this block entity and the live dataAccess view below.
        return new com.sylenix.tier.t2_steam.menu.ChemistryBenchMenu(
                containerId, playerInv, this, dataAccess);
    }

    /**
     * Menu view of the bench's fields as 17 ints, read fresh on every get.
     */
    public final net.minecraft.world.inventory.ContainerData dataAccess =
            new net.minecraft.world.inventory.ContainerData() {
                @Override
                public int get(int i) {
                    return switch (i) {
                        case IDX_PROGRESS_TICKS    -> progressTicks;
                        case IDX_PROGRESS_TOTAL    -> progressTotal;
                        // Tank amounts are in mb; an empty tank reports 0.
                        case IDX_FLUID_IN_1_MB     -> fluidIn1Stack.getAmount();
                        case IDX_FLUID_IN_2_MB     -> fluidIn2Stack.getAmount();
                        case IDX_FLUID_OUT_MB      -> fluidOutStack.getAmount();
                        case IDX_GAS_IN_VOLUME_ML  -> gasInVolumeMl();
                        case IDX_HAS_MATCHED_RECIPE-> hasMatchedRecipe ? 1 : 0;
                        case IDX_ON_OFF            -> onOff ? 1 : 0;
                        case IDX_RESEARCH_BLOCKED  -> researchBlocked ? 1 : 0;
                        default -> {
                            // Indices 9 to 16 map to spec ordinals 0 to 7. For example, index 12
                            // reports the Direction ordinal of endpoint 3's face, or -1 when that
                            // endpoint has no face.
                            if (i >= IDX_SIDE_CFG_BASE && i < IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT) {
                                var dir = sideConfig.directionFor(
                                        ChemistryBenchEndpoints.spec().byOrdinal(i - IDX_SIDE_CFG_BASE));
                                yield dir == null ? -1 : dir.ordinal();
                            }
                            // Any other index reads as 0.
                            yield 0;
                        }
                    };
                }

                @Override
                public void set(int i, int v) {
                    // Only the five progress and flag indices can be written; writes to fluid, gas
                    // and side-config indices are ignored.
                    switch (i) {
                        case IDX_PROGRESS_TICKS     -> progressTicks = v;
                        case IDX_PROGRESS_TOTAL     -> progressTotal = v;
                        case IDX_HAS_MATCHED_RECIPE -> hasMatchedRecipe = v != 0;
                        case IDX_ON_OFF             -> onOff = v != 0;
                        case IDX_RESEARCH_BLOCKED   -> researchBlocked = v != 0;
                        default -> { /* server-authoritative — ignore stray writes */ }
                    }
                }

                @Override public int getCount() { return CONTAINER_DATA_SIZE; }
            };

    // ── WorldlyContainer ─────────────────────────────────────────────────────
    //
    // Face access follows the side config: item input endpoints accept
    // through their face, item output endpoints allow extraction.

    @Override public int getContainerSize()                                                                    { return SLOT_COUNT; }
    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        // Returns the live stack, not a copy, so changing it changes the slot.
        return slot >= 0 && slot < SLOT_COUNT ? slots[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        var current = slots[slot];
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        // Splits off at most the stack's count; split shrinks the slot stack in place.
        var split = current.split(Math.min(amount, current.getCount()));
        // A drained slot is reset through setItem, which also flags saving.
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return ItemStack.EMPTY;
        var current = slots[slot];
        // Hands back the live stack and empties the slot with no save flag and no client sync.
        slots[slot] = ItemStack.EMPTY;
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        // Stores the stack without checking canPlaceItem and only flags saving; clients are not
        // synced here.
        slots[slot] = stack;
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            // Input slots take any recipe item; slot 4 takes only the brass gas cylinder.
            case SLOT_ITEM_IN_1, SLOT_ITEM_IN_2 -> isAnyRecipeItemInput(stack);
            case SLOT_GAS_IN_CYLINDER           -> stack.is(Tier2Steam.BRASS_GAS_CYLINDER.get());
            default -> false;  // outputs are pull-only
        };
    }

    @Override
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        if (level == null) return false;
        // 64 is 8 squared, so a player must be within 8 blocks of the block centre and the block
        // entity must still be this one.
        if (level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5,
                                     worldPosition.getY() + 0.5,
                                     worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public void clearContent() {
        // Only item slots are cleared; tanks, progress and the active recipe are left as they are.
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = ItemStack.EMPTY;
        setChanged();
    }

    /** Result for faces that expose no item slots. */
    private static final int[] NO_SLOTS = new int[0];
    @Override
    public int[] getSlotsForFace(net.minecraft.core.Direction face) {
        // At most four item endpoints; collect into a tight int[].
        int n = 0;
        // Only the four item endpoints map to slots, so four entries are enough, and slot 4 is
        // never exposed to any face.
        int[] buf = new int[4];
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == ChemistryBenchEndpoints.ITEM_IN_1) buf[n++] = SLOT_ITEM_IN_1;
            else if (e == ChemistryBenchEndpoints.ITEM_IN_2) buf[n++] = SLOT_ITEM_IN_2;
            else if (e == ChemistryBenchEndpoints.ITEM_OUT) buf[n++] = SLOT_ITEM_OUT;
            else if (e == ChemistryBenchEndpoints.BYPRODUCT_OUT) buf[n++] = SLOT_BYPRODUCT_OUT;
        }
        // Trims the buffer to the number of slots found, and reuses one shared empty array when a
        // face exposes none.
        return n == 0 ? NO_SLOTS : java.util.Arrays.copyOf(buf, n);
    }
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack,
                                            @org.jetbrains.annotations.Nullable net.minecraft.core.Direction face) {
        // A null face means no side, and items are refused then.
        if (face == null) return false;
        for (var e : sideConfig.endpointsAt(face)) {
            // The slot must be the one paired with an input endpoint on this face; the item must
            // then pass canPlaceItem.
            if (e == ChemistryBenchEndpoints.ITEM_IN_1 && slot == SLOT_ITEM_IN_1)
                return canPlaceItem(slot, stack);
            if (e == ChemistryBenchEndpoints.ITEM_IN_2 && slot == SLOT_ITEM_IN_2)
                return canPlaceItem(slot, stack);
        }
        return false;
    }
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, net.minecraft.core.Direction face) {
        // Output slots can be taken through a face carrying their endpoint, whatever the stack is;
        // input slots are never taken through faces.
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == ChemistryBenchEndpoints.ITEM_OUT && slot == SLOT_ITEM_OUT) return true;
            if (e == ChemistryBenchEndpoints.BYPRODUCT_OUT && slot == SLOT_BYPRODUCT_OUT) return true;
        }
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // On the client, the predicate reads hasMatchedRecipe and onOff as loaded from the synced
        // update tag, so the animation switches only after the server sends an update.
        controllers.add(new AnimationController<>(
                "running",
                test -> {
                    ChemistryBenchBlockEntity be = (ChemistryBenchBlockEntity) test.animatable();
                    if (be.hasMatchedRecipe && be.onOff) {
                        return test.setAndContinue(RUNNING);
                    }
                    return test.setAndContinue(IDLE);
                }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the one cache created when the block entity was built.
        return cache;
    }
}
