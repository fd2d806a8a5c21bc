package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.MultiblockState;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternLogic;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.multiblock.pattern.PatternMatcher;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.research.RequiredResearch;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.DistillationColumnMenu;
import com.sylenix.tier.t2_steam.recipe.DistillationRecipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Distillation Column Controller.
 *
 * <p>The {@code tray_count} (0..4) of the matched multiblock pattern is the
 * throughput multiplier for this machine — see {@link #trayMultiplier()}.
 * Each tray adds 25% throughput.
 *
 * <p>While switched on, the controller drains the input tank and fills the
 * three band output tanks whenever the active mode's recipe matches the input
 * and the steam pressure meets the recipe's minimum.
 *
 * <p>Extends {@link AbstractMultiblockController} for the shared
 * {@code onFormed} / {@code onDisassembled} scaffolding.
 */
public class DistillationColumnControllerBlockEntity extends AbstractMultiblockController
        implements MenuProvider, GeoBlockEntity {

    /** GeckoLib animations: a quiet {@code idle} loop and a {@code running} loop while producing. */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /* -------- multiblock knobs ---------------------------------------- */

    /**
     * Distillation column pattern variants, five to nine blocks tall:
     *   sylenix:distillation_column_5  (0 trays)
     *   sylenix:distillation_column_6  (1 tray)
     *   sylenix:distillation_column_7  (2 trays)
     *   sylenix:distillation_column_8  (3 trays)
     *   sylenix:distillation_column_9  (4 trays)
     *
     * <p>{@link #tryForm} walks this list and uses the FIRST pattern that
     * matches.
     */
    private static final java.util.List<Identifier> PATTERN_VARIANTS = java.util.List.of(
            Identifier.parse("sylenix:distillation_column_5"),
            Identifier.parse("sylenix:distillation_column_6"),
            Identifier.parse("sylenix:distillation_column_7"),
            Identifier.parse("sylenix:distillation_column_8"),
            Identifier.parse("sylenix:distillation_column_9")
    );

    /** Default pattern id before any variant has matched. */
    private static final Identifier DEFAULT_PATTERN = PATTERN_VARIANTS.get(0);

    /** Per-tank capacity in mB. */
    public static final int TANK_CAPACITY_MB = 10_000;

    /** Recipe ticks once per 4 game ticks. */
    public static final int TICK_PERIOD = 4;

    /** Steam pressure threshold in tenths. */
    public static final int MIN_STEAM_PRESSURE_TENTHS = 15;

    /** Tallest column variant; bounds the controller search below a port. */
    public static final int MAX_COLUMN_HEIGHT = 9;

    /** Block radius checked for any player whose research qualifies a recipe. */
    private static final double RESEARCH_GATE_RADIUS_BLOCKS = 16.0;

    /* -------- container data slots ------------------------------------ */

    public static final int IDX_PROGRESS_TICKS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_FLUID_IN_LEVEL = 2;
    public static final int IDX_PITCH_OUT_LEVEL = 3;
    public static final int IDX_CREOSOTE_OUT_LEVEL = 4;
    public static final int IDX_BENZENE_OUT_LEVEL = 5;
    public static final int IDX_STEAM_PRESSURE_TIMES_10 = 6;
    public static final int IDX_TRAY_COUNT = 7;
    public static final int IDX_RECIPE_MATCHED = 8;
    public static final int IDX_ON_OFF = 9;
    /** 1 when the recipe matches the input but is gated by an unmet research
     * requirement, so it isn't mistaken for a steam/throughput problem. */
    public static final int IDX_RESEARCH_BLOCKED = 10;
    /** Selected {@link ColumnMode} ordinal — drives both the accepted feedstock
     * fluid (per {@link #inputTank}) and the recipe matched in {@link #currentRecipe}. */
    public static final int IDX_COLUMN_MODE = 11;
    /**
     * These indices are shared with the menu. The size must stay one past the highest index, or
     * the last slots are never synced.
     */
    public static final int CONTAINER_DATA_SIZE = 12;

    /** Button id for the on/off toggle. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    /** Button id base for mode changes. */
    public static final int BUTTON_MODE_BASE = 1;

    /** Button id that drains all four tanks to zero. */
    public static final int BUTTON_DRAIN = 10;

    /* -------- persisted state ----------------------------------------- */

    private Identifier matchedPatternId = DEFAULT_PATTERN;
    private int trayCount = 0;
    /** Active {@link ColumnMode}; selects the accepted feedstock and the recipe. */
    private ColumnMode columnMode = ColumnMode.DEFAULT;

    /** Single input tank (feedstock per active {@link #columnMode}). */
    private int fluidInMb = 0;
    /** Set on first feedstock fill; cleared when the input tank drains. */
    private Identifier fluidInId = null;

    /** Three independent per-band output tanks. */
    private int pitchOutMb = 0;
    private int creosoteOutMb = 0;
    private int benzeneOutMb = 0;

    private int progressTicks = 0;
    private int progressTotal = 0;
    private boolean recipeMatched = false;
    /** Last-tick "research-blocked" flag — true when input was present but the
     * recipe was rejected by {@link #researchSatisfied}. */
    private boolean researchBlocked = false;

    /** On/off toggle. Defaults OFF (player presses to boot). */
    private boolean onOff = false;
    /** Last-tick steam pressure (×10) read off the Steam In manifold network. */
    private int steamPressureTimes10 = 0;
    /** Id of the recipe in progress; cleared when progress ends. */
    @Nullable
    private Identifier activeRecipeId = null;

    /* -------- handlers ------------------------------------------------ */

    private final SlottedFluidHandler.Tank inputTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() {
            // An id that no longer resolves in the fluid registry shows as an empty tank, while
            // fluidInMb is kept.
            if (fluidInMb == 0 || fluidInId == null) return FluidStack.EMPTY;
            Fluid f = BuiltInRegistries.FLUID.getValue(fluidInId);
            if (f == null || f == net.minecraft.world.level.material.Fluids.EMPTY) return FluidStack.EMPTY;
            return new FluidStack(f, fluidInMb);
        }
        @Override public int capacity() { return TANK_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            if (proposed.isEmpty()) return false;
            Identifier proposedId = BuiltInRegistries.FLUID.getKey(proposed.getFluid());
            if (proposedId == null) return false;
            // Reject once we're locked to a different feedstock.
            if (fluidInId != null && !fluidInId.equals(proposedId)) return false;
            // Active mode decides which fluid is accepted.
            return columnMode.feedstockFluidId().equals(proposedId);
        }
        @Override public void set(FluidStack stack) {
            if (stack.isEmpty()) {
                fluidInMb = 0;
                fluidInId = null;
            } else {
                fluidInId = BuiltInRegistries.FLUID.getKey(stack.getFluid());
                // Amounts over capacity are clamped, not rejected.
                fluidInMb = Math.min(TANK_CAPACITY_MB, stack.getAmount());
            }
        }
    };
    private final SlottedFluidHandler inputHandler = SlottedFluidHandler.of(List.of(inputTank), List.of(), this::onTankChanged);

    private SlottedFluidHandler.Tank bandTank(java.util.function.Supplier<Identifier> fluidIdSupplier,
                                              java.util.function.IntSupplier getter,
                                              java.util.function.IntConsumer setter) {
        return new SlottedFluidHandler.Tank() {
            @Override public FluidStack stack() {
                int mb = getter.getAsInt();
                if (mb == 0) return FluidStack.EMPTY;
                Identifier id = fluidIdSupplier.get();
                Fluid f = id == null ? null : BuiltInRegistries.FLUID.getValue(id);
                if (f == null || f == net.minecraft.world.level.material.Fluids.EMPTY) return FluidStack.EMPTY;
                return new FluidStack(f, mb);
            }
            @Override public int capacity() { return TANK_CAPACITY_MB; }
            // Band tanks never accept fluid from outside; only completeRecipe fills them.
            @Override public boolean canAccept(FluidStack proposed) { return false; }
            @Override public void set(FluidStack stack) {
                setter.accept(stack.isEmpty() ? 0 : Math.min(TANK_CAPACITY_MB, stack.getAmount()));
            }
        };
    }

    private final SlottedFluidHandler.Tank pitchTank = bandTank(() -> bandFluid(DistillationRecipe.Band.LOW),
            () -> pitchOutMb, mb -> pitchOutMb = mb);
    private final SlottedFluidHandler pitchHandler = SlottedFluidHandler.of(List.of(), List.of(pitchTank), this::onTankChanged);

    private final SlottedFluidHandler.Tank creosoteTank = bandTank(() -> bandFluid(DistillationRecipe.Band.MID),
            () -> creosoteOutMb, mb -> creosoteOutMb = mb);
    private final SlottedFluidHandler creosoteHandler = SlottedFluidHandler.of(List.of(), List.of(creosoteTank), this::onTankChanged);

    private final SlottedFluidHandler.Tank benzeneTank = bandTank(() -> bandFluid(DistillationRecipe.Band.HIGH),
            () -> benzeneOutMb, mb -> benzeneOutMb = mb);
    private final SlottedFluidHandler benzeneHandler = SlottedFluidHandler.of(List.of(), List.of(benzeneTank), this::onTankChanged);

    /** The active recipe's fluid for a band (the mode is locked while a band holds fluid); null when none. */
    @Nullable
    private Identifier bandFluid(DistillationRecipe.Band band) {
        DistillationRecipe r = activeRecipe();
        DistillationRecipe.DistillationFraction f = r == null ? null : r.fractionForBand(band);
        return f == null ? null : f.outputFluid();
    }

    public DistillationColumnControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_BE.get(), pos, state);
    }

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    /* -------- accessors ------------------------------------------------ */

    public SlottedFluidHandler inputHandler() { return inputHandler; }
    @Nullable public SlottedFluidHandler outputHandlerForBand(com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band band) {
        return switch (band) {
            case LOW -> pitchHandler;
            case MID -> creosoteHandler;
            case HIGH -> benzeneHandler;
        };
    }

    /**
     * Find the controller below a manifold port, searching up to
     * {@link #MAX_COLUMN_HEIGHT} blocks down. Returns {@code null} when no
     * controller is found.
     */
    @Nullable
    public static DistillationColumnControllerBlockEntity findControllerForPort(Level level, BlockPos portPos) {
        // Starts one block below the port and returns the nearest controller. A port more than
        // nine blocks above any controller finds none.
        for (int dy = 1; dy <= MAX_COLUMN_HEIGHT; dy++) {
            BlockPos candidate = portPos.below(dy);
            if (level.getBlockEntity(candidate) instanceof DistillationColumnControllerBlockEntity be) {
                return be;
            }
        }
        return null;
    }

    /**
     * Map a port block-pos to its {@link com.sylenix.tier.t2_steam.recipe.DistillationRecipe.Band}
     * by its height above the controller: LOW sits at {@code 1 + trayCount},
     * MID one row higher, HIGH two rows higher. Other heights give {@code null}.
     */
    @Nullable
    public DistillationRecipe.Band bandForPortPos(BlockPos portPos) {
        int dy = portPos.getY() - getBlockPos().getY();
        // Example: with two trays, LOW is three blocks above the controller, MID four and HIGH
        // five.
        int lowLayer = 1 + trayCount;
        if (dy == lowLayer)     return DistillationRecipe.Band.LOW;
        if (dy == lowLayer + 1) return DistillationRecipe.Band.MID;
        if (dy == lowLayer + 2) return DistillationRecipe.Band.HIGH;
        return null;
    }

    /**
     * Read the steam pressure (×10) off the network at the Steam In manifold.
     * Returns 0 when the column has no Steam In manifold member.
     */
    private int readSteamPressureFromManifold(ServerLevel sl) {
        if (members.isEmpty()) return 0;
        // Only the first Steam In manifold in member order is read. A manifold with no network at
        // its facing side falls back to FluidNetworkState.EMPTY.
        for (BlockPos pos : members) {
            net.minecraft.world.level.block.entity.BlockEntity be = sl.getBlockEntity(pos);
            if (be instanceof DistillationColumnManifoldBlockEntity mf
                    && mf.manifoldRole() == DistillationColumnManifoldBlock.Role.STEAM_IN) {
                Direction face = mf.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
                FluidNetwork net = FluidNetworkManager.get(sl).networkAt(pos, face);
                FluidNetworkState fs = net == null ? FluidNetworkState.EMPTY : net.state();
                return fs.pressure();
            }
        }
        return 0;
    }

    /* -------- input handling ------------------------------------------ */

    /**
     * Helper for the manifold: feed a raw fluid directly into the input tank.
     * Returns mb actually accepted.
     */
    public int addInputFluid(Fluid fluid, int mb) {
        if (mb <= 0) return 0;
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        if (id == null) return 0;
        if (fluidInId != null && !fluidInId.equals(id)) return 0;
        // Only accept fluids that match the active mode — the same gate as
        // {@link #inputTank}, so a pipe-fed manifold cannot bypass the mode.
        if (!columnMode.feedstockFluidId().equals(id)) return 0;
        // Example: with 9,500 mB stored, an offer of 1,000 mB takes 500. The fluid id is locked
        // only when something was actually taken.
        int free = TANK_CAPACITY_MB - fluidInMb;
        int taken = Math.min(free, mb);
        if (taken > 0) {
            if (fluidInId == null) fluidInId = id;
            fluidInMb += taken;
            setChanged();
            syncToClient();
        }
        return taken;
    }

    /* -------- multiblock plumbing ------------------------------------- */

    @Override public Identifier patternId() { return matchedPatternId; }

    @Override
    public boolean tryForm(Level level) {
        if (formState == MultiblockState.ASSEMBLED) return true;
        // Try each variant from shortest to tallest; the first match wins.
        for (Identifier id : PATTERN_VARIANTS) {
            Optional<MultiblockPattern> pattern = MultiblockPatternRegistry.INSTANCE.get(id);
            if (pattern.isEmpty()) continue;
            Optional<MatchResult> match = PatternMatcher.match(level, getBlockPos(), pattern.get());
            if (match.isEmpty()) continue;
            MatchResult r = match.get();
            rotation = r.rotation();
            members = r.memberPositions();
            formState = MultiblockState.ASSEMBLED;
            matchedPatternId = id;
            trayCount = computeTrayCount(id);
            onFormed(r);
            notifyManifoldsFormed(level);
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * Explain why no variant formed. Prefers the per-variant report with the
     * fewest mismatches among those that don't expect a vent block; falls
     * back to the combined report over all variants.
     */
    public Optional<MultiblockPatternLogic.MismatchReport> explainFormationFailure(Level level) {
        // Build one MultiblockPattern per variant.
        java.util.List<MultiblockPattern> patterns = new java.util.ArrayList<>(PATTERN_VARIANTS.size());
        for (Identifier id : PATTERN_VARIANTS) {
            MultiblockPatternRegistry.INSTANCE.get(id).ifPresent(patterns::add);
        }
        // The combined report over all variants is the fallback. When even it finds nothing to
        // explain, no report is returned.
        Optional<MultiblockPatternLogic.MismatchReport> fewest =
                MultiblockPatternLogic.explain(getBlockPos(), patterns, level::getBlockState);
        if (fewest.isEmpty()) return Optional.empty();

        // A missing vent isn't where the building stopped, so variants that
        // only expect another vent block lose to the others.
        Identifier ventId = Tier2Steam.DISTILLATION_COLUMN_VENT.getId();
        java.util.List<MultiblockPatternLogic.MismatchReport> perVariant =
                new java.util.ArrayList<>();
        for (MultiblockPattern p : patterns) {
            MultiblockPatternLogic.explain(getBlockPos(), java.util.List.of(p), level::getBlockState)
                    .ifPresent(perVariant::add);
        }
        // Variant reports whose mismatches include an expected vent block are dropped. Among the
        // rest, the one with the fewest mismatches wins.
        return perVariant.stream()
                .filter(r -> r.mismatches().stream().noneMatch(c -> expectsBlock(c, ventId)))
                .min(java.util.Comparator.comparingInt(r -> r.mismatches().size()))
                .or(() -> fewest);
    }

    /** True when the mismatch cell's predicate is a {@code PatternPredicate.Block} matching {@code blockId}. */
    private static boolean expectsBlock(
            MultiblockPatternLogic.MismatchCell cell, Identifier blockId) {
        return cell.expected() instanceof com.sylenix.multiblock.pattern.PatternPredicate.Block blockPred
                && blockPred.blockId().equals(blockId);
    }

    /** Tray count from a pattern id's numeric suffix: column height minus five. */
    private static int computeTrayCount(Identifier id) {
        // Pattern ids are sylenix:distillation_column_<height>.
        String path = id.getPath();
        int underscore = path.lastIndexOf('_');
        if (underscore < 0) return 0;
        try {
            int bandCount = Integer.parseInt(path.substring(underscore + 1));
            // Example: distillation_column_7 gives 7 - 5 = 2 trays. Ids without an underscore or
            // without a numeric suffix give 0.
            return bandCount - 5; // 5 = 0 trays, 6 = 1, ..., 9 = 4
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Throughput multiplier: 1.0 plus 0.25 per tray, counting at most four
     * trays. The recipe's processing time is divided by this factor and the
     * output amounts are scaled by it.
     */
    public float trayMultiplier() {
        // Clamped to 0..4 trays, so the factor stays between 1.0 and 2.0. Three trays give 1.75.
        return 1.0f + 0.25f * Math.min(4, Math.max(0, trayCount));
    }

    @Override
    protected void onFormed(MatchResult match) {
        super.onFormed(match);
        // Sound, particles and sync happen only on the server side.
        if (level == null || level.isClientSide()) return;
        syncToClient();
        level.playSound(null, worldPosition,
                net.minecraft.sounds.SoundEvents.IRON_GOLEM_REPAIR,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.0f);

        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            // The top layer sits 4 + trayCount above the controller: layer 4 for the five-tall
            // variant, layer 8 for the nine-tall one. The burst is placed just over that block.
            int ventLayer = 4 + Math.min(4, Math.max(0, trayCount));
            double cx = worldPosition.getX() + 0.5;
            double cy = worldPosition.getY() + ventLayer + 1.2;
            double cz = worldPosition.getZ() + 0.5;
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                    cx, cy, cz, 20, 0.6, 0.4, 0.6, 0.0);
        }
    }

    /**
     * Switch off and reset recipe progress so the column doesn't resume on
     * its own once it is re-formed.
     */
    @Override
    protected void onDisassembled() {
        super.onDisassembled();
        if (level == null || level.isClientSide()) return;
        // Tank contents are kept; only the run state is reset.
        onOff = false;
        recipeMatched = false;
        progressTicks = 0;
        progressTotal = 0;
        steamPressureTimes10 = 0;
        activeRecipeId = null;
        syncToClient();
    }

    /* -------- read accessors for screen --------------------------------- */

    public int trayCount() { return trayCount; }
    public int fluidInMb() { return fluidInMb; }
    public int pitchOutMb() { return pitchOutMb; }
    public int creosoteOutMb() { return creosoteOutMb; }
    public int benzeneOutMb() { return benzeneOutMb; }
    public int progressTicks() { return progressTicks; }
    public int progressTotal() { return progressTotal; }
    public boolean isOn() { return onOff; }
    /** True only when assembled + on + currently producing. */
    public boolean isRunning() { return isAssembled() && onOff && recipeMatched && progressTicks > 0; }
    public Identifier matchedPatternId() { return matchedPatternId; }

    public void toggleOnOff() {
        onOff = !onOff;
        setChanged();
        syncToClient();
    }

    /** The currently-selected {@link ColumnMode} — drives both the accepted input fluid and the active recipe. */
    public ColumnMode columnMode() { return columnMode; }

    /** {@code true} when ANY of the four tanks (input + 3 output bands) has fluid in it.
     * Mode changes are gated on this to avoid voiding mid-run feedstock or finished output. */
    public boolean anyTankNonEmpty() {
        return fluidInMb > 0 || pitchOutMb > 0 || creosoteOutMb > 0 || benzeneOutMb > 0;
    }

    /**
     * Selects {@code newMode} as the active column mode. <strong>Mode is
     * locked while any tank is non-empty</strong>, so feedstock or output
     * is never silently voided.
     *
     * @return {@code true} when {@code newMode} is now active, {@code false}
     *         when the lock rejected the request.
     */
    public boolean setMode(ColumnMode newMode) {
        // Reselecting the current mode succeeds without resetting progress.
        if (newMode == columnMode) return true;
        // Any stored fluid, input or output, blocks the switch; drainAllTanks clears them.
        if (anyTankNonEmpty()) return false;
        columnMode = newMode;
        // Reset run state — the new recipe will pick up the next tick.
        recipeMatched = false;
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        setChanged();
        syncToClient();
        // Let the manifolds re-evaluate with the new feedstock.
        nudgeManifoldNetworks();
        return true;
    }

    /**
     * Void every fluid tank. Does NOT eject anything on the world side.
     */
    public void drainAllTanks() {
        // Progress is not touched here. The next recipe tick finds no input and cancels it.
        fluidInMb = 0;
        fluidInId = null;
        pitchOutMb = 0;
        creosoteOutMb = 0;
        benzeneOutMb = 0;
        setChanged();
        syncToClient();
    }

    /**
     * Invalidate the capabilities at every manifold member and mark its
     * fluid network dirty, so a mode change takes effect without waiting
     * for the next periodic recompute.
     */
    private void nudgeManifoldNetworks() {
        if (!(level instanceof ServerLevel sl)) return;
        for (BlockPos pos : members) {
            if (sl.getBlockEntity(pos) instanceof DistillationColumnManifoldBlockEntity) {
                // Only manifold members are invalidated and marked dirty; other member blocks are
                // left alone.
                sl.invalidateCapabilities(pos);
                FluidNetworkManager.get(sl).markDirty(pos);
            }
        }
    }

    /* -------- server tick --------------------------------------------- */

    public static void serverTick(Level level, BlockPos pos, BlockState state, DistillationColumnControllerBlockEntity be) {
        // Formation is retried on every game tick while unassembled. The recipe logic runs only on
        // every fourth tick.
        if (!(level instanceof ServerLevel sl)) return;
        // Retried here every tick while unassembled; tryForm returns at once if already assembled.
        if (!be.isAssembled()) be.tryForm(sl);
        if (!be.isAssembled()) return;
        if (sl.getGameTime() % TICK_PERIOD != 0L) return;

        be.tickRecipe(sl);
    }

    private void tickRecipe(ServerLevel sl) {
        if (!onOff) {
            // Column is OFF — drop progress + clear research-blocked flag so
            // no stale "research locked" status lingers.
            researchBlocked = false;
            if (progressTicks != 0) cancelProgress();
            return;
        }

        int prevPressure = steamPressureTimes10;
        steamPressureTimes10 = readSteamPressureFromManifold(sl);
        // Marked dirty only when the reading changes, so a column with steady pressure that isn't
        // producing is not saved every period.
        if (steamPressureTimes10 != prevPressure) setChanged();

        DistillationRecipe recipe = currentRecipe(sl);
        // This also covers an empty tank and research-blocked input. Progress is cleared, and
        // researchBlocked has just been set by currentRecipe for the screen.
        if (recipe == null) {
            if (recipeMatched || progressTicks != 0) cancelProgress();
            return;
        }

        if (!recipeMatched) {
            recipeMatched = true;
            activeRecipeId = recipeIdFor(recipe);
            // progressTotal scales down with trayCount; minimum 1 tick.
            progressTotal = Math.max(1, (int) (recipe.processTimeTicks() / trayMultiplier()));
            setChanged();
        }

        // These gates are rechecked on every run tick after the match. Failing one resets progress
        // to zero rather than pausing it. When progress is already zero, recipeMatched is left
        // true, so the screen still shows a match while steam, feedstock or output room is
        // lacking.
        if (steamPressureTimes10 < recipe.minSteamPressureX10()) {
            if (progressTicks != 0) cancelProgress();
            return;
        }
        if (fluidInMb < recipe.fluidInput().amount()) {
            if (progressTicks != 0) cancelProgress();
            return;
        }
        if (!hasCapacityForAll(recipe)) {
            if (progressTicks != 0) cancelProgress();
            return;
        }

        // This runs once per TICK_PERIOD game ticks, so progress advances by that much.
        progressTicks += TICK_PERIOD;
        if (progressTicks >= progressTotal) {
            completeRecipe(sl, recipe);
        }
        spawnRunningParticles(sl);
        setChanged();
        syncToClient();
    }

    /**
     * Visual feedback while the column runs:
     *   <ul>
     *     <li>Top vent — 4 smoke particles on every run tick, plus one
     *         campfire smoke puff every 12 game ticks. Higher trays = taller
     *         column = vent spawns from a higher altitude.</li>
     *     <li>Interior — 1 jittered white-smoke puff per run tick, cycling
     *         through three layers starting at the low band.</li>
     *   </ul>
     */
    private void spawnRunningParticles(ServerLevel sl) {
        BlockPos controllerPos = worldPosition;
        int ventLayer = 4 + Math.min(4, Math.max(0, trayCount));

        // Top vent.
        double vx = controllerPos.getX() + 0.5;
        double vy = controllerPos.getY() + ventLayer + 1.05;
        double vz = controllerPos.getZ() + 0.5;
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                vx, vy, vz, 4, 0.18, 0.05, 0.18, 0.015);
        // Every 12 game ticks, one heavier campfire puff on top of the
        // steady smoke.
        if (sl.getGameTime() % 12L == 0L) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    vx, vy, vz, 1, 0.1, 0.0, 0.1, 0.01);
        }

        // Interior — one jittered puff, layer cycling with the run tick.
        long phase = (sl.getGameTime() / TICK_PERIOD) % 3L;
        int interiorY = controllerPos.getY() + 1 + trayCount + (int) phase;
        double jx = (sl.getRandom().nextDouble() - 0.5) * 0.6;
        double jz = (sl.getRandom().nextDouble() - 0.5) * 0.6;
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WHITE_SMOKE,
                controllerPos.getX() + 0.5 + jx,
                interiorY + 0.6,
                controllerPos.getZ() + 0.5 + jz,
                1, 0.05, 0.02, 0.05, 0.005);
    }

    /** Resolve the active mode's recipe when the input matches and research allows it; otherwise null. */
    @Nullable
    private DistillationRecipe currentRecipe(ServerLevel sl) {
        // Cleared on every call, so the flag reflects only this tick's check. It is set only when
        // the input otherwise matches the active recipe.
        researchBlocked = false;
        if (fluidInId == null || fluidInMb == 0) return null;
        DistillationRecipe r = activeRecipe();
        if (r == null) return null;
        Fluid f = BuiltInRegistries.FLUID.getValue(fluidInId);
        if (f == null || f == net.minecraft.world.level.material.Fluids.EMPTY) return null;
        FluidStack probe = new FluidStack(f, fluidInMb);
        if (!r.fluidInput().test(probe)) return null;

        // Research gate fires only when the recipe otherwise matches; flags
        // {@link #researchBlocked} so the status can tell it apart.
        Identifier recipeId = recipeIdFor(r);
        // A recipe with no resolvable id skips the research gate.
        if (recipeId != null && !researchSatisfied(recipeId, sl)) {
            researchBlocked = true;
            return null;
        }
        return r;
    }

    /** Active recipe — looked up via the registry by mode's id. {@code null} when missing data. */
    @Nullable
    public DistillationRecipe activeRecipe() {
        return DistillationRecipe.all().get(columnMode.recipeId());
    }

    /**
     * Any player within {@link #RESEARCH_GATE_RADIUS_BLOCKS} who meets the
     * research requirement unlocks the recipe. Recipes without a requirement
     * always pass.
     */
    private boolean researchSatisfied(Identifier recipeId, ServerLevel sl) {
        Optional<RequiredResearch> gate = RequiredResearch.get(recipeId);
        if (gate.isEmpty()) return true;

        // inflate grows the controller's unit box by 16 on each side, giving a 33-block cube. A
        // player counts when any part of their bounding box reaches into it. With no qualifying
        // player nearby, the recipe stays blocked.
        AABB box = new AABB(worldPosition).inflate(RESEARCH_GATE_RADIUS_BLOCKS);
        for (net.minecraft.server.level.ServerPlayer p : sl.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            if (gate.get().isSatisfiedBy(p)) return true;
        }
        return false;
    }

    /** Convert the matched recipe back to its resource id. Linear scan. */
    @Nullable
    private Identifier recipeIdFor(DistillationRecipe recipe) {
        for (java.util.Map.Entry<Identifier, DistillationRecipe> entry : DistillationRecipe.all().entrySet()) {
            // Compares by identity, so only the exact instance held in all() is found. Any other
            // instance gives null, which skips the research gate and the completion triggers.
            if (entry.getValue() == recipe) return entry.getKey();
        }
        return null;
    }

    /** Output capacity preflight — every fraction must fit before we commit any of them. */
    private boolean hasCapacityForAll(DistillationRecipe recipe) {
        float mult = trayMultiplier();
        for (DistillationRecipe.DistillationFraction f : recipe.fractions()) {
            // Must compute the same truncated amount as completeRecipe. Otherwise the preflight
            // and the actual fill disagree, and the Math.min clamp there would discard output.
            int amount = (int) (f.amount() * mult);
            int current = switch (f.band()) {
                case LOW -> pitchOutMb;
                case MID -> creosoteOutMb;
                case HIGH -> benzeneOutMb;
            };
            if (current + amount > TANK_CAPACITY_MB) return false;
        }
        return true;
    }

    private void completeRecipe(ServerLevel sl, DistillationRecipe recipe) {
        // Snapshot id BEFORE clearing state; the triggers fire after the reset.
        Identifier completedId = activeRecipeId != null ? activeRecipeId : recipeIdFor(recipe);

        float mult = trayMultiplier();
        fluidInMb -= recipe.fluidInput().amount();
        if (fluidInMb <= 0) {
            fluidInMb = 0;
            fluidInId = null;
        }
        for (DistillationRecipe.DistillationFraction f : recipe.fractions()) {
            // Only the outputs are scaled by the tray multiplier. The input drain above always
            // takes the recipe's unscaled amount. Example: a 100 mB fraction with three trays adds
            // (int)(100 × 1.75) = 175 mB.
            int add = (int) (f.amount() * mult);
            switch (f.band()) {
                case LOW -> pitchOutMb = Math.min(TANK_CAPACITY_MB, pitchOutMb + add);
                case MID -> creosoteOutMb = Math.min(TANK_CAPACITY_MB, creosoteOutMb + add);
                case HIGH -> benzeneOutMb = Math.min(TANK_CAPACITY_MB, benzeneOutMb + add);
            }
        }
        progressTicks = 0;
        // Reset the recipe-run state fields so the progress bar disappears
        // this tick instead of waiting for the next tickRecipe().
        progressTotal = 0;
        recipeMatched = false;
        activeRecipeId = null;
        setChanged();
        syncToClient();

        // Triggers fire only when an id was captured. activeRecipeId is not saved, so a run that
        // was already matched before a reload resolves its id from the recipe instead.
        if (completedId != null) {
            com.sylenix.research.trigger.ResearchTriggerDispatcher.INSTANCE
                    .fireRecipeCompleted(sl, worldPosition, "distillation", completedId);
            // Quest fan-out.
            com.sylenix.quest.event.hooks.RecipeCompletedHooks
                    .fire(sl, worldPosition, "distillation", completedId);
        }
    }

    private void cancelProgress() {
        progressTicks = 0;
        progressTotal = 0;
        recipeMatched = false;
        activeRecipeId = null;
        setChanged();
        syncToClient();
    }

    /* -------- save / load / sync -------------------------------------- */

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        in.read("matched_pattern", Identifier.CODEC).ifPresent(id -> matchedPatternId = id);
        // tray_count is restored from the save rather than recomputed from matched_pattern.
        trayCount = in.getIntOr("tray_count", 0);
        fluidInMb = in.getIntOr("fluid_in_mb", 0);
        // fluid_in_id is written only when set, so a missing key leaves the field at its null
        // default.
        in.read("fluid_in_id", Identifier.CODEC).ifPresent(id -> fluidInId = id);
        pitchOutMb = in.getIntOr("pitch_out_mb", 0);
        creosoteOutMb = in.getIntOr("creosote_out_mb", 0);
        benzeneOutMb = in.getIntOr("benzene_out_mb", 0);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        recipeMatched = in.getIntOr("recipe_matched", 0) != 0;
        onOff = in.getIntOr("on_off", 0) != 0;
        steamPressureTimes10 = in.getIntOr("steam_pressure_x10", 0);
        // A save without column_mode falls back to the default mode's name.
        columnMode = ColumnMode.byName(in.getStringOr("column_mode", ColumnMode.DEFAULT.serializedName()));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("matched_pattern", Identifier.CODEC, matchedPatternId);
        out.putInt("tray_count", trayCount);
        out.putInt("fluid_in_mb", fluidInMb);
        if (fluidInId != null) {
            out.store("fluid_in_id", Identifier.CODEC, fluidInId);
        }
        out.putInt("pitch_out_mb", pitchOutMb);
        out.putInt("creosote_out_mb", creosoteOutMb);
        out.putInt("benzene_out_mb", benzeneOutMb);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("recipe_matched", recipeMatched ? 1 : 0);
        out.putInt("on_off", onOff ? 1 : 0);
        out.putInt("steam_pressure_x10", steamPressureTimes10);
        out.putString("column_mode", columnMode.serializedName());
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // The client receives the same fields as the save, which keeps tank levels, trays and mode
        // in step for rendering.
        return saveCustomOnly(registries);
    }

    /* -------- MenuProvider -------------------------------------------- */

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.distillation_column_controller");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new DistillationColumnMenu(containerId, playerInv, this, dataAccess);
    }

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS_TICKS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_FLUID_IN_LEVEL -> fluidInMb;
                case IDX_PITCH_OUT_LEVEL -> pitchOutMb;
                case IDX_CREOSOTE_OUT_LEVEL -> creosoteOutMb;
                case IDX_BENZENE_OUT_LEVEL -> benzeneOutMb;
                case IDX_STEAM_PRESSURE_TIMES_10 -> steamPressureTimes10;
                case IDX_TRAY_COUNT -> trayCount;
                case IDX_RECIPE_MATCHED -> recipeMatched ? 1 : 0;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                case IDX_RESEARCH_BLOCKED -> researchBlocked ? 1 : 0;
                // Mode travels as its ordinal, so byOrdinal on the client must map it back to the
                // same constant. Reordering ColumnMode changes what a synced value means.
                case IDX_COLUMN_MODE -> columnMode.ordinal();
                default -> 0;
            };
        }
        @Override
        public void set(int i, int v) {
            // Writes synced slot values straight into the fields.
            switch (i) {
                case IDX_PROGRESS_TICKS -> progressTicks = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
                case IDX_FLUID_IN_LEVEL -> fluidInMb = v;
                case IDX_PITCH_OUT_LEVEL -> pitchOutMb = v;
                case IDX_CREOSOTE_OUT_LEVEL -> creosoteOutMb = v;
                case IDX_BENZENE_OUT_LEVEL -> benzeneOutMb = v;
                case IDX_STEAM_PRESSURE_TIMES_10 -> steamPressureTimes10 = v;
                case IDX_TRAY_COUNT -> trayCount = v;
                case IDX_RECIPE_MATCHED -> recipeMatched = v != 0;
                case IDX_ON_OFF -> onOff = v != 0;
                case IDX_RESEARCH_BLOCKED -> researchBlocked = v != 0;
                case IDX_COLUMN_MODE -> columnMode = ColumnMode.byOrdinal(v);
                default -> { /* unknown slot — ignore */ }
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    /* -------- GeoBlockEntity ------------------------------------------ */

    /**
     * One controller, {@code running}:
     * <ul>
     *   <li>{@code running} plays when {@link #isRunning()} is true — the
     *       column is online and actively producing.</li>
     *   <li>{@code idle} otherwise.</li>
     * </ul>
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<DistillationColumnControllerBlockEntity>(
                "running",
                test -> {
                    DistillationColumnControllerBlockEntity be = test.animatable();
                    // isRunning needs progressTicks > 0, so a matched recipe held back by steam,
                    // feedstock or tank space plays the idle loop.
                    if (be.isRunning()) {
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
