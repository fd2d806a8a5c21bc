package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.quest.event.hooks.BoilerPressureHooks;
import com.sylenix.quest.event.hooks.MultiblockFormedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.BellowsBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.BrassBoilerControllerMenu;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Brass Boiler controller: burns fuel to heat its water, builds pressure
 * and offers steam on its back face as a producer node of the fluid
 * network.
 *
 * <h3>Inputs / outputs</h3>
 * <ul>
 *   <li><b>Fuel slot</b> (1 slot): burn time per item is resolved in
 *       {@link #fuelBurnTimeFor}.</li>
 *   <li><b>Water tank</b> (8000 mB): filled via {@link #addWater(int)} or
 *       through {@link #waterInHandler}.</li>
 *   <li><b>Steam out tank</b> ({@link #steamOutHandler}): the producer face,
 *       mirroring {@link IFluidNode#produceTarget()}.</li>
 * </ul>
 *
 * <h3>Model</h3>
 * <ol>
 *   <li><b>Heat</b>: burning fuel raises the temperature up to 700&nbsp;K;
 *       an active Bellows at the firebox doubles the burn rate.</li>
 *   <li><b>Pressure</b>: above the steam threshold it follows the
 *       temperature, capped at 1.0&nbsp;bar without and 3.0&nbsp;bar with
 *       a relief valve on the drum. Stored in milli-bars. Decays when the
 *       fire dies.</li>
 *   <li><b>Boil-off</b>: steam drained from the producer face costs
 *       water.</li>
 *   <li><b>Overpressure</b>: near the raised cap a cosmetic vent burst
 *       issues from the relief valve. A tripped overpressure counts down
 *       ({@link #ventDeadlineRemaining}) and then resets the boiler to a
 *       safe floor.</li>
 * </ol>
 *
 * <h3>State sync</h3>
 * Server-side state syncs to clients via {@link #syncToClient()} and the
 * menu's {@link #dataAccess}.
 */
public class BrassBoilerControllerBlockEntity extends AbstractMultiblockController
        implements MenuProvider, Container, IFluidNode {

    public static final Identifier PATTERN_ID =
            Identifier.parse("sylenix:brass_boiler");

    /** Id of the steam fluid advertised by the producer face. */
    private static final Identifier STEAM_ID =
            Identifier.parse("sylenix:steam");

    /** Single inventory slot: the fuel input. */
    public static final int SLOT_FUEL = 0;
    public static final int SLOT_COUNT = 1;

    /** Boiler water reservoir capacity in mB. */
    public static final int MAX_WATER_MB = 8000;

    private static final int TICK_PERIOD = 4;

    /** Temperature ceiling (Kelvin). */
    private static final int MAX_TEMP_K = 700;

    /** Steam production threshold: below this temperature, no steam
     *  comes out of the boiler. */
    private static final int STEAM_PRODUCTION_THRESHOLD_K = 380;

    /** Pressure caps in centibars: without and with a relief valve. */
    private static final int PRESSURE_CAP_LOW_CB = 100;   // 1.00 bar
    private static final int PRESSURE_CAP_HIGH_CB = 300;  // 3.00 bar

    // ── ContainerData field indices (menu syncs these to client) ──────────
    /** Water reservoir: 0..MAX_WATER_MB mB. */
    public static final int IDX_WATER_MB = 0;
    /** Boiler temperature in Kelvin. */
    public static final int IDX_TEMPERATURE_K = 1;
    /** Boiler pressure in milli-bars. */
    public static final int IDX_PRESSURE_MILLIBAR = 2;
    /** Effective pressure cap: 100 (no valve) or 300 (with valve). */
    public static final int IDX_PRESSURE_CAP_CENTIBAR = 3;
    /** 1 if an active Bellows feeds the firebox, else 0. */
    public static final int IDX_BELLOWS_BOOSTED = 4;
    /** Boiler on/off switch as 0/1. */
    public static final int IDX_ON_OFF = 5;
    /** Fuel remaining (ticks). */
    public static final int IDX_FUEL_TICKS = 6;
    /** Burn time of the last consumed fuel item (denominator for GUI). */
    public static final int IDX_FUEL_TICKS_TOTAL = 7;

    public static final int CONTAINER_DATA_SIZE = 8;

    /** Button id on the menu — flip the {@link #onOff} switch from client. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    private ItemStack fuelSlot = ItemStack.EMPTY;
    private int waterMb = 0;
    /** Boiler temperature (Kelvin). */
    private int temperatureK = 300;
    /** Boiler pressure (milli-bars). */
    private int pressureMillibar = 0;
    /** Effective relief-valve cap (100 = no valve, 300 = with valve). */
    private int pressureCapCentibar = PRESSURE_CAP_LOW_CB;
    /** True while an active Bellows feeds the firebox. Recomputed every
     *  {@link #TICK_PERIOD} ticks while running. */
    private boolean bellowsBoosted = false;
    /** On/off switch, flipped by the menu button. */
    private boolean onOff = false;
    private boolean overpressure = false;
    /** Ticks left before a tripped overpressure resets the boiler. */
    private int ventDeadlineRemaining = 0;

    int fuelTicksRemaining = 0;
    int fuelTicksTotal = 0;
    /** Counter incremented once per server tick; drives periodic work. */
    long localTick = 0L;

    /**
     * Steam mB drained through the steam-out tank since the last boiler
     * update; converted into water loss every {@link #TICK_PERIOD} ticks.
     */
    private int steamExtractedAccum = 0;
    /** Steam drawn in the open transaction; counted when it commits. */
    private int steamDrawnPending = 0;

    // ── Water tank (filled by addWater; also pipe-fed) ───────────────────
    private final SlottedFluidHandler.Tank waterTank
            = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            // Zero water reports EMPTY rather than a zero-amount stack.
            return waterMb == 0 ? FluidStack.EMPTY
                    : new FluidStack(Fluids.WATER, waterMb);
        }
        @Override public int capacity() { return MAX_WATER_MB; }
        @Override public boolean canAccept(FluidStack stack) {
            return !stack.isEmpty() && stack.is(Fluids.WATER);
        }
        @Override public void set(FluidStack stack) {
            // Writes above capacity are clamped to MAX_WATER_MB.
            waterMb = stack.isEmpty() ? 0 : Math.min(MAX_WATER_MB, stack.getAmount());
        }
    };

    /** Pipe-accessible face: water in, no water out. */
    private final SlottedFluidHandler waterInHandler
            = SlottedFluidHandler.of(List.of(waterTank), List.of(), this::onWaterTankChanged);

    // ── Steam-out tank (derived view onto the producer face) ─────────────
    /** Exposed as a transfer-capability tank so a pipe / reservoir can
     *  drain steam; it mirrors {@link #produceTarget()}. */
    private final SlottedFluidHandler.Tank steamOutTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            // These gates match produceTarget, so the pipe tank and the network node agree on when
            // steam is available.
            if (!isAssembled() || !onOff
                    || pressureMillibar <= 0
                    || temperatureK < STEAM_PRODUCTION_THRESHOLD_K) return FluidStack.EMPTY;
            int mb = BoilerThermals.steamSupplyMb(bellowsBoosted);
            return mb <= 0 ? FluidStack.EMPTY : new FluidStack(SylenixFluids.STEAM_SOURCE.get(), mb);
        }
        @Override public int capacity() {
            // Advertise the supply rate once hot enough, zero otherwise —
            // fills are no-ops regardless because `canAccept` rejects every
            // fluid (this face is produce-only).
            if (temperatureK < STEAM_PRODUCTION_THRESHOLD_K) return 0;
            return BoilerThermals.steamSupplyMb(bellowsBoosted);
        }
        @Override public boolean canAccept(FluidStack stack) { return false; } // produce-only
        @Override public void set(FluidStack stack) {
            // A downstream `drain` shrinks our notional tank; record the
            // delta, counted on commit. A rollback restores the full stack (delta 0) and
            // drops it. The actual water drain happens in `serverTick`.
            int prev = stack().getAmount();
            int now  = stack.isEmpty() ? 0 : stack.getAmount();
            int delta = prev - now;
            steamDrawnPending = delta > 0 ? steamDrawnPending + delta : 0;
        }
    };

    private final SlottedFluidHandler steamOutHandler
            = SlottedFluidHandler.of(List.of(), List.of(steamOutTank), this::onSteamTankChanged);

    public BrassBoilerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.BRASS_BOILER_CONTROLLER_BE.get(), pos, state);
    }

    /** Pipe-side capability — water in only; see {@link #steamOutHandler}
     *  for the producer face. */
    public SlottedFluidHandler waterInHandler() { return waterInHandler; }

    /** Capability-side steam-out handler for pipes / vessels draining
     *  the boiler. */
    public SlottedFluidHandler steamOutHandler() { return steamOutHandler; }

    private void onSteamTankChanged() {
        steamExtractedAccum += steamDrawnPending;
        steamDrawnPending = 0;
        setChanged(); syncToClient();
    }
    private void onWaterTankChanged() { setChanged(); syncToClient(); }

    // ── Bucket / direct fill path ────────────────────────────────────────

    /**
     * Add raw water by mB (bucket fill). Capped at {@link #MAX_WATER_MB}.
     */
    public int addWater(int mb) {
        if (mb <= 0) return 0;
        int free = MAX_WATER_MB - waterMb;
        // The return value is the amount accepted: 7500 mB held plus 1000 mB offered takes 500.
        int taken = Math.min(free, mb);
        if (taken > 0) {
            waterMb += taken;
            setChanged(); syncToClient();
        }
        return taken;
    }

    // ── MultiblockController overrides ────────────────────────────────────

    @Override
    public Identifier patternId() { return PATTERN_ID; }

    /** Fuel slot accessor for menu / external handoff. */
    public ItemStack fuelSlot()  { return fuelSlot;  }
    public int waterMb()         { return waterMb;   }
    public int temperatureK()    { return temperatureK; }
    public int pressureMillibar()    { return pressureMillibar; }
    public int pressureCapCentibar() { return pressureCapCentibar; }
    public boolean bellowsBoosted()  { return bellowsBoosted; }
    public boolean isOn()            { return onOff; }
    public boolean isOverpressure()   { return overpressure; }
    /** Ticks left on the overpressure countdown, or {@code 0} when not
     *  in overpressure. */
    public int ventDeadlineRemaining() { return ventDeadlineRemaining; }

    /** Trip an overpressure hazard. No-op unless the boiler is assembled,
     *  switched on and not already in overpressure. */
    public void triggerOverpressure() {
        if (overpressure || !isAssembled() || !onOff) return;
        overpressure = true;
        // The countdown is measured in server ticks and is decremented in serverTick.
        ventDeadlineRemaining = 600;
        setChanged(); syncToClient();
    }

    /** Clear an overpressure hazard and clamp pressure to the cap.
     *  Returns {@code true} if the flag flipped, {@code false} if not in
     *  overpressure. */
    public boolean clearOverpressure() {
        if (!overpressure) return false;
        overpressure = false;
        ventDeadlineRemaining = 0;
        // The cap is in centibars, so ×10 gives millibars. Pressure is never raised here, only
        // lowered.
        pressureMillibar = Math.min(pressureMillibar, pressureCapCentibar * 10);
        setChanged(); syncToClient();
        return true;
    }

    // ── Direct setters ────────────────────────────────────────────────────

    public void setWaterMb(int mb) {
        // The direct setters only clamp. None of them calls syncToClient.
        waterMb = Math.max(0, Math.min(MAX_WATER_MB, mb));
    }
    public void setTemperatureK(int k) {
        temperatureK = Math.max(300, k);
    }
    public void setPressureMillibar(int mb) {
        pressureMillibar = Math.max(0, mb);
    }
    public void setPressureCapCentibar(int cb) {
        pressureCapCentibar = Math.max(0, cb);
    }
    public void setBellowsBoosted(boolean boosted) { bellowsBoosted = boosted; }
    public void setFuelSlot(ItemStack stack) {
        fuelSlot = stack; setChanged();
    }
    /** Flip the on/off switch. */
    public void toggleOnOff() {
        onOff = !onOff;
        setChanged(); syncToClient();
    }

    @Override
    protected void onFormed(MatchResult match) {
        if (level == null || level.isClientSide()) return;
        // A null player means every nearby player hears the formation sound.
        level.playSound(null, worldPosition, SoundEvents.IRON_GOLEM_REPAIR,
                SoundSource.BLOCKS, 0.5f, 1.0f);
        syncToClient();
        // Both unlock paths observe the same edge: research's
        // multiblock_formed trigger and the quest system's matching
        // formation hook.
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE.fireMultiblockFormed(sl, worldPosition, PATTERN_ID);
            MultiblockFormedHooks.fire(sl, worldPosition, PATTERN_ID);
        }
    }

    @Override
    protected void onDisassembled() {
        if (level == null || level.isClientSide()) return;
        // Water, temperature and fuel are kept. The temperature then cools through
        // decayTemperature because the boiler is no longer assembled.
        onOff = false;
        pressureMillibar = 0;
        pressureCapCentibar = PRESSURE_CAP_LOW_CB;
        bellowsBoosted = false;
        syncToClient();
    }

    // ── Removal ──────────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            // Only the fuel item is dropped; the water is not.
            if (!fuelSlot.isEmpty()) {
                Block.popResource(level, pos, fuelSlot.copy());
            }
            fuelSlot = ItemStack.EMPTY;
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ── Server-tick driver ───────────────────────────────────────────────

    /**
     * Per-tick hook called from {@link #tick}.
     * Drives: heat ramp → pressure → producer-face supply.
     */
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        localTick++;

        if (!isAssembled()) {
            tryForm(level);
        }
        // Once formed, the structure is rechecked every 20 ticks. While unformed, formation is
        // retried every tick.
        if (isAssembled() && (localTick % 20L) == 0L) {
            revalidate(level);
        }

        // Overpressure countdown runs every tick, independent of the
        // boiler update below.
        if (overpressure && ventDeadlineRemaining > 0) {
            ventDeadlineRemaining--;
            if (ventDeadlineRemaining == 0) {
                // Deadline reached: reset the boiler to a safe floor.
                pressureMillibar = 0;
                temperatureK = 300;
                overpressure = false;
                setChanged(); syncToClient();
            }
        }

        // All heat, fuel and pressure work runs once every TICK_PERIOD ticks. Per-update rates
        // below are therefore per 4 ticks.
        if ((localTick % TICK_PERIOD) != 0) return;

        if (!isAssembled() || !onOff) {
            decayTemperature();
            return;
        }

        // 1) Fuel: consume if needed.
        if (fuelTicksRemaining <= 0) {
            // A slot holding an item with no burn time also returns false here. The item stays in
            // the slot and the boiler cools.
            if (!consumeFuelItem()) {
                fuelTicksTotal = 0;
                decayTemperature();
                return;
            }
        }
        if (waterMb <= 0) {
            decayTemperature();
            return;
        }

        // 2) Bellows scan around the firebox (doubles burn rate when
        //    an active Bellows feeds it).
        Direction facing = getBlockState().getValue(BrassBoilerControllerBlock.FACING);
        bellowsBoosted = scanForActiveBellows(level, worldPosition, facing);
        // A Bellows doubles both the fuel burnt (8 instead of 4 fuel ticks per update) and the
        // heat rise (2 K instead of 1 K per update). From 300 K to the 380 K threshold takes 320
        // ticks unboosted and 160 ticks boosted.
        int burnRate = bellowsBoosted ? 2 : 1;
        // The value is clamped at 0, so a new item's burn time is added to a non-negative
        // remainder.
        fuelTicksRemaining = Math.max(0,
                fuelTicksRemaining - burnRate * TICK_PERIOD);

        // 3) Heat: rise toward the cap.
        if (temperatureK < MAX_TEMP_K) {
            temperatureK = Math.min(MAX_TEMP_K, temperatureK + burnRate);
        }

        // 4) Pressure cap from a relief valve on the drum.
        pressureCapCentibar = scanForReliefValve(level, worldPosition, facing)
                ? PRESSURE_CAP_HIGH_CB : PRESSURE_CAP_LOW_CB;
        // Centibars are converted to millibars: 100 becomes 1000 and 300 becomes 3000.
        int pressureCapMillibar = pressureCapCentibar * 10; // centibar → millibar

        // 5) Pressure: follows the temperature above the steam threshold.
        if (temperatureK >= STEAM_PRODUCTION_THRESHOLD_K) {
            // Target pressure is 10 mB per kelvin above the threshold: 480 K gives 1000 mB, which
            // is the 1.0 bar low cap, and 680 K gives 3000 mB, the 3.0 bar high cap. At the 700 K
            // ceiling the target is 3200 mB, so the high cap always binds there.
            int targetPressureMb = (temperatureK - STEAM_PRODUCTION_THRESHOLD_K)
                    * 10;
            pressureMillibar = Math.min(targetPressureMb, pressureCapMillibar);
            // Drain water for the steam extracted since the last update.
            int waterDrain = steamExtractedAccum / 5;
            if (waterDrain > 0) {
                waterMb = Math.max(0, waterMb - waterDrain);
            }
            // The accumulator is cleared on both branches. Steam drained while below the threshold
            // therefore never costs water.
            steamExtractedAccum = 0;
        } else {
            // Below the threshold, pressure falls 50 mB per update, so 1000 mB bleeds off in 20
            // updates (80 ticks).
            pressureMillibar = Math.max(0, pressureMillibar - (PRESSURE_CAP_LOW_CB / 2));
            steamExtractedAccum = 0;
        }

        // 6) Near the raised cap, puff a cosmetic vent burst from the
        //    relief valve.
        if (pressureCapCentibar == PRESSURE_CAP_HIGH_CB
                && pressureMillibar >= pressureCapMillibar - (PRESSURE_CAP_LOW_CB / 2)) {
            // The bursts are limited to update ticks that are also multiples of 10. Since updates
            // fall every 4 ticks, that means once every 20 ticks.
            if (level instanceof ServerLevel sl && (localTick % 10L) == 0L) {
                BlockPos valvePos = findReliefValvePos(level, worldPosition, facing);
                if (valvePos != null) {
                    emitVentBurst(sl, valvePos);
                }
            }
        }

        setChanged();
        syncToClient();
    }

    // ── Multiblock drum scan ─────────────────────────────────────────────

    /**
     * Coordinates of the 9 drum cells in the 3x3 layer two blocks above
     * the controller, extending back from the front face.
     */
    private static BlockPos[] drumPositions(BlockPos controllerPos, Direction facing) {
        Direction back  = facing.getOpposite();
        Direction right = facing.getClockWise();
        BlockPos[] out = new BlockPos[9];
        int idx = 0;
        // Rows run from the controller's column (row 0) back two blocks. Sides run left to right
        // along the clockwise direction. Cells are filled row-major, front row first.
        for (int row = 0; row <= 2; row++) {
            BlockPos rowCentre = controllerPos.above(2).relative(back, row);
            for (int side = -1; side <= 1; side++) {
                out[idx++] = rowCentre.relative(right, side);
            }
        }
        return out;
    }

    /**
     * True if a {@link PressureReliefValveBlock} touches the outside of
     * the drum. Positions that are themselves drum cells are skipped.
     */
    private boolean scanForReliefValve(Level level, BlockPos controllerPos, Direction facing) {
        return findReliefValvePos(level, controllerPos, facing) != null;
    }

    /** Same scan, returning the valve's {@link BlockPos}, or null if none. */
    private @Nullable BlockPos findReliefValvePos(Level level, BlockPos controllerPos, Direction facing) {
        BlockPos[] drum = drumPositions(controllerPos, facing);
        Set<BlockPos> drumSet = new HashSet<>(9);
        for (BlockPos d : drum) drumSet.add(d);
        for (BlockPos drumPos : drum) {
            for (Direction d : Direction.values()) {
                BlockPos neighbor = drumPos.relative(d);
                // Neighbours that are themselves drum cells are interior and cannot hold a valve
                // that counts.
                if (drumSet.contains(neighbor)) continue;
                BlockState neighborState = level.getBlockState(neighbor);
                // The first valve in scan order wins, and the order follows drumPositions.
                if (neighborState.is(Tier2Steam.PRESSURE_RELIEF_VALVE.get())) {
                    return neighbor.immutable();
                }
            }
        }
        return null;
    }

    /**
     * Whether the given position touches the outside of this assembled
     * boiler's drum.
     */
    public boolean isReliefValveOnDrum(BlockPos valvePos) {
        if (level == null || !isAssembled()) return false;
        Direction facing = getBlockState().getValue(BrassBoilerControllerBlock.FACING);
        BlockPos[] drum = drumPositions(worldPosition, facing);
        Set<BlockPos> drumSet = new HashSet<>(9);
        for (BlockPos d : drum) drumSet.add(d);
        for (BlockPos drumPos : drum) {
            for (Direction d : Direction.values()) {
                BlockPos neighbor = drumPos.relative(d);
                if (drumSet.contains(neighbor)) continue;
                // This checks geometry only; it does not look at what block stands at valvePos.
                if (neighbor.equals(valvePos)) return true;
            }
        }
        return false;
    }

    // ── Firebox Bellows scan ─────────────────────────────────────────────

    /** Coordinates of the 9 firebox cells one block below the controller, extending back. */
    private static BlockPos[] fireboxPositions(BlockPos controllerPos, Direction facing) {
        Direction back  = facing.getOpposite();
        Direction right = facing.getClockWise();
        BlockPos[] out = new BlockPos[9];
        int idx = 0;
        for (int row = 0; row <= 2; row++) {
            BlockPos rowCentre = controllerPos.below(1).relative(back, row);
            for (int side = -1; side <= 1; side++) {
                out[idx++] = rowCentre.relative(right, side);
            }
        }
        return out;
    }

    /**
     * True if any block touching the outside of the firebox is a Bellows
     * whose block entity reports {@code isActive() == true}.
     */
    private boolean scanForActiveBellows(Level level, BlockPos controllerPos, Direction facing) {
        BlockPos[] firebox = fireboxPositions(controllerPos, facing);
        Set<BlockPos> fireboxSet = new HashSet<>(9);
        for (BlockPos f : firebox) fireboxSet.add(f);
        for (BlockPos fbPos : firebox) {
            for (Direction d : Direction.values()) {
                BlockPos neighbor = fbPos.relative(d);
                if (fireboxSet.contains(neighbor)) continue;
                BlockState neighborState = level.getBlockState(neighbor);
                // The block-state check comes before the block entity lookup, so only real Bellows
                // blocks are consulted for isActive().
                if (!neighborState.is(Tier1Mechanical.BELLOWS.get())) continue;
                BlockEntity be = level.getBlockEntity(neighbor);
                if (be instanceof BellowsBlockEntity bellows && bellows.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    // ── Server-state cleanup / decay helpers ─────────────────────────────

    /** Emit a cosmetic vent burst out the relief valve. */
    private void emitVentBurst(ServerLevel sl, BlockPos valvePos) {
        // Orient the burst outward: take the valve's FACING property if
        // it's a PressureReliefValveBlock, else default to UP (chimney).
        BlockState valveState = sl.getBlockState(valvePos);
        // The fallback is UP if the position no longer holds a valve.
        Direction outlet = valveState.is(Tier2Steam.PRESSURE_RELIEF_VALVE.get())
                ? valveState.getValue(PressureReliefValveBlock.FACING)
                : Direction.UP;
        // An offset of 0.55 from the centre puts the particles 0.05 beyond the valve's outlet
        // face. The extra 0.02 on Y gives the puff an upward drift.
        double cx = valvePos.getX() + 0.5 + outlet.getStepX() * 0.55;
        double cy = valvePos.getY() + 0.5 + outlet.getStepY() * 0.55;
        double cz = valvePos.getZ() + 0.5 + outlet.getStepZ() * 0.55;
        sl.sendParticles(ParticleTypes.CLOUD, cx, cy, cz, 4,
                outlet.getStepX() * 0.05,
                outlet.getStepY() * 0.05 + 0.02,
                outlet.getStepZ() * 0.05,
                0.02);
    }

    private void decayTemperature() {
        boolean changed = false;
        // The temperature floor is 300 K, the same as the initial value and the reset value. Each
        // update loses 1 K and 50 mB of pressure.
        if (temperatureK > 300) {
            temperatureK = Math.max(300, temperatureK - 1);
            changed = true;
        }
        if (pressureMillibar > 0) {
            pressureMillibar = Math.max(0, pressureMillibar - (PRESSURE_CAP_LOW_CB / 2));
            changed = true;
        }
        // Sync only on change, so an idle cold boiler sends no packets.
        if (changed) {
            setChanged();
            syncToClient();
        }
    }

    private boolean consumeFuelItem() {
        if (fuelSlot.isEmpty()) return false;
        int burnTime = fuelBurnTimeFor(fuelSlot);
        if (burnTime <= 0) return false;
        fuelSlot.shrink(1);
        // Replacing a shrunk-to-empty stack with ItemStack.EMPTY keeps the isEmpty() checks and
        // the save path uniform.
        if (fuelSlot.isEmpty()) fuelSlot = ItemStack.EMPTY;
        // fuelTicksTotal holds one item's burn time, as the GUI denominator; the remaining ticks
        // accumulate.
        fuelTicksRemaining += burnTime;
        fuelTicksTotal = burnTime;
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * Burn time per fuel kind, backed by {@link BoilerThermals}.
     */
    private int fuelBurnTimeFor(ItemStack fuel) {
        return BoilerThermals.fuelBurnTicks(fuelKindFor(fuel));
    }

    private BoilerThermals.FuelKind fuelKindFor(ItemStack fuel) {
        if (fuel.is(Items.COAL) || fuel.is(Items.CHARCOAL)) return BoilerThermals.FuelKind.COAL_OR_CHARCOAL;
        if (fuel.is(Tier1Mechanical.COKE.get()))            return BoilerThermals.FuelKind.COKE;
        if (fuel.is(Tier1Mechanical.SAWDUST.get()))         return BoilerThermals.FuelKind.SAWDUST;
        if (fuel.is(ItemTags.PLANKS))                       return BoilerThermals.FuelKind.PLANKS;
        if (fuel.is(Items.COAL_BLOCK))                      return BoilerThermals.FuelKind.COAL_OR_CHARCOAL_BLOCK;
        if (fuel.is(Tier1Mechanical.BLOCK_OF_CHARCOAL_ITEM.get())) return BoilerThermals.FuelKind.COAL_OR_CHARCOAL_BLOCK;
        if (fuel.is(Tier1Mechanical.BLOCK_OF_COKE_ITEM.get()))     return BoilerThermals.FuelKind.COKE_BLOCK;
        return BoilerThermals.FuelKind.NONE;
    }

    /** Static ticker entry point. */
    public static void tick(Level level, BlockPos pos, BlockState state,
                            BrassBoilerControllerBlockEntity be) {
        be.serverTick();
        // Near-rupture pressure sample for the quest trigger, reported
        // for the closest player within 16 blocks.
        if (level instanceof ServerLevel sl
                && be.isAssembled() && be.onOff) {
            int ratedMb = be.pressureCapCentibar * 10;
            // Near rupture means at least 90% of the rated cap: 900 mB (470 K) without a valve and
            // 2700 mB (650 K) with one. The ratedMb > 0 guard covers a zero cap, which
            // setPressureCapCentibar allows.
            boolean nearRupture = !be.overpressure
                    && ratedMb > 0
                    && be.pressureMillibar >= (ratedMb * 9) / 10;
            AABB box = new AABB(pos).inflate(16.0);
            ServerPlayer closest = null;
            double bestSq = Double.MAX_VALUE;
            // The loop keeps the nearest player whose bounding box meets the box inflated 16
            // blocks around the controller. Because the comparison is strict, a tie keeps the
            // player that came first.
            for (ServerPlayer p : sl.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
                double dSq = p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                if (dSq < bestSq) { bestSq = dSq; closest = p; }
            }
            if (closest != null) {
                BoilerPressureHooks.sampleNearRupture(closest, nearRupture);
            }
        }
    }

    // ── IFluidNode (producer face) ───────────────────────────────────────

    @Override
    public FluidNodeRole role() { return FluidNodeRole.PRODUCER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Only the back face connects to the pipe network.
        Direction rear = state.getValue(BrassBoilerControllerBlock.FACING).getOpposite();
        return EnumSet.of(rear);
    }

    @Override
    public Optional<ProduceTarget> produceTarget() {
        if (!isAssembled() || !onOff) return Optional.empty();
        if (pressureMillibar <= 0 || temperatureK < STEAM_PRODUCTION_THRESHOLD_K) {
            return Optional.empty();
        }
        // Pressure is reported in tenths of a bar.
        int pressureTenths = pressureMillibar / 100;
        return Optional.of(new ProduceTarget(
                STEAM_ID, pressureTenths, temperatureK,
                BoilerThermals.steamSupplyMb(bellowsBoosted)));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // Marking the node dirty lets the fluid network pick up this producer after a load.
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ── Persistence ──────────────────────────────────────────────────────

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        fuelSlot = in.read("fuel_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        waterMb = in.getIntOr("water_mb", 0);
        temperatureK = in.getIntOr("temp_k", 300);
        pressureMillibar = in.getIntOr("pressure_mb", 0);
        pressureCapCentibar = in.getIntOr("pressure_cap_cb", PRESSURE_CAP_LOW_CB);
        bellowsBoosted = in.getIntOr("bellows_boosted", 0) != 0;
        onOff = in.getIntOr("on_off", 0) != 0;
        fuelTicksRemaining = in.getIntOr("fuel_ticks", 0);
        fuelTicksTotal = in.getIntOr("fuel_ticks_total", 0);
        steamExtractedAccum = in.getIntOr("steam_extracted_accum", 0);
        overpressure = in.getIntOr("overpressure", 0) != 0;
        ventDeadlineRemaining = in.getIntOr("vent_deadline", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An empty slot writes no key, and loading then falls back to ItemStack.EMPTY.
        if (!fuelSlot.isEmpty()) {
            out.store("fuel_slot", ItemStack.CODEC, fuelSlot);
        }
        out.putInt("water_mb", waterMb);
        out.putInt("temp_k", temperatureK);
        out.putInt("pressure_mb", pressureMillibar);
        out.putInt("pressure_cap_cb", pressureCapCentibar);
        out.putInt("bellows_boosted", bellowsBoosted ? 1 : 0);
        out.putInt("on_off", onOff ? 1 : 0);
        out.putInt("fuel_ticks", fuelTicksRemaining);
        out.putInt("fuel_ticks_total", fuelTicksTotal);
        out.putInt("steam_extracted_accum", steamExtractedAccum);
        // The overpressure keys are written only while it is tripped. On load the absent keys
        // default to 0, which means not tripped and no countdown.
        if (overpressure) {
            out.putInt("overpressure", 1);
            out.putInt("vent_deadline", ventDeadlineRemaining);
        }
    }

    // ── Client sync ──────────────────────────────────────────────────────

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same fields that saveAdditional writes, and loadAdditional
        // applies them.
        return saveCustomOnly(registries);
    }

    // ── MenuProvider ─────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.brass_boiler_controller");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInv,
                                                      Player player) {
        return new BrassBoilerControllerMenu(containerId, playerInv, this, dataAccess);
    }

    /** ContainerData backing the server-side menu. Maps ContainerData indices
     *  to live BE fields so the menu's auto-sync picks them up. */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case IDX_WATER_MB -> waterMb;
                case IDX_TEMPERATURE_K -> temperatureK;
                case IDX_PRESSURE_MILLIBAR -> pressureMillibar;
                case IDX_PRESSURE_CAP_CENTIBAR -> pressureCapCentibar;
                case IDX_BELLOWS_BOOSTED -> bellowsBoosted ? 1 : 0;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                case IDX_FUEL_TICKS -> fuelTicksRemaining;
                case IDX_FUEL_TICKS_TOTAL -> fuelTicksTotal;
                // Unknown indices read 0, and writes to them are ignored.
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // The client-side menu writes synced values straight into the fields here. Index
                // meanings must match the IDX_ constants and get().
                case IDX_WATER_MB -> waterMb = value;
                case IDX_TEMPERATURE_K -> temperatureK = value;
                case IDX_PRESSURE_MILLIBAR -> pressureMillibar = value;
                case IDX_PRESSURE_CAP_CENTIBAR -> pressureCapCentibar = value;
                case IDX_BELLOWS_BOOSTED -> bellowsBoosted = value != 0;
                case IDX_ON_OFF -> onOff = value != 0;
                case IDX_FUEL_TICKS -> fuelTicksRemaining = value;
                case IDX_FUEL_TICKS_TOTAL -> fuelTicksTotal = value;
                default -> { }
            }
        }

        @Override
        public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // ── Container implementation ─────────────────────────────────────────

    @Override public int getContainerSize()      { return SLOT_COUNT; }
    @Override public boolean isEmpty()           { return fuelSlot.isEmpty(); }
    @Override public ItemStack getItem(int slot) {
        return slot == SLOT_FUEL ? fuelSlot : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != SLOT_FUEL || fuelSlot.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = fuelSlot.split(Math.min(amount, fuelSlot.getCount()));
        if (fuelSlot.isEmpty()) fuelSlot = ItemStack.EMPTY;
        setChanged(); syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != SLOT_FUEL) return ItemStack.EMPTY;
        // The stack is handed over as is, and the block entity is not marked changed.
        ItemStack out = fuelSlot;
        fuelSlot = ItemStack.EMPTY;
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != SLOT_FUEL) return;
        fuelSlot = stack;
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any non-empty stack is accepted. Items with no burn time just sit in the slot.
        return slot == SLOT_FUEL && !stack.isEmpty();
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        // 64 is 8 blocks squared, measured from the block centre.
        return player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64;
    }

    @Override
    public void clearContent() {
        fuelSlot = ItemStack.EMPTY;
        setChanged();
    }
}
