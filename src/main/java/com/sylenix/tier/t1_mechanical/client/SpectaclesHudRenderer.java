/*
 * Draws a spectacles HUD on every GUI render while Curios reports either the engineer's or the
 * brass spectacles as worn: a bottom-centre readout panel for an aimed-at block carrying the
 * prybar tag, and a top-right pill for a lamp held in either hand. render gates on player, screen,
 * debug overlay and spectacles, then hands off to the panel path and the lamp path independently.
 * The panel path goes through buildLines, which adds rows by block-entity type through the
 * add*Lines helpers and the *Status mappers, then renderPanel and finally maybeFireTutorialHints.
 * Both panels are measured by computePanelDims before paintPanelAt draws them, and the hint timers
 * live in static maps that are reset whenever the client level changes.
 */
package com.sylenix.tier.t1_mechanical.client;

import com.sylenix.compat.curios.CuriosCompat;
import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.construction.block.GhostProjectorBlockEntity;
import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.npc.block.PantryBlockEntity;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;
import com.sylenix.platform.event.PlatformClientEvents;
import com.sylenix.platform.registry.SylenixBlockTags;
import com.sylenix.pneumatic.block.PneumaticPackagerBlockEntity;
import com.sylenix.pneumatic.block.PneumaticTubeBlockEntity;
import com.sylenix.pneumatic.block.PneumaticUnpackagerBlockEntity;
import com.sylenix.pneumatic.block.VacuumPumpHeadBlockEntity;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;
import com.sylenix.tier.t1_mechanical.tools.BeltTorchItem;
import com.sylenix.tier.t1_mechanical.tools.Chalkable;
import com.sylenix.tier.t1_mechanical.tools.EngineersToolkit;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BeltPulleyJunctionBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.CalcinerBlockEntity;
import com.sylenix.tier.t2_steam.block.CementMixerBlockEntity;
import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.GlassDemijohnBlockEntity;
import com.sylenix.tier.t2_steam.block.GrainSiloControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.HeavyDutyBeltPulleyJunctionBlockEntity;
import com.sylenix.tier.t2_steam.block.IndustrialCrateBlockEntity;
import com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.LabeledContainerBlockEntity;
import com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlockEntity;
import com.sylenix.tier.t2_steam.block.SteamEngineBlockEntity;
import com.sylenix.tier.t2_steam.block.SurfacePumpjackBlockEntity;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlockEntity;
import com.sylenix.tier.t2_steam.client.T2SpectaclesHudExtensions;
import com.sylenix.tier.t2_steam.item.OilLanternItem;
import com.sylenix.tier.t2_transport.block.BrassConveyorBlockEntity;
import com.sylenix.tier.t2_transport.block.StationBlockEntity;
import com.sylenix.tier.t2_transport.data.CargoLoadingAction;
import com.sylenix.tier.t2_transport.data.CargoModuleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Spectacles HUD. While the engineer's or the brass spectacles are worn (via Curios), draws:
 * <ul>
 *   <li><b>Targeted-block panel</b> — bottom-centre, only while aiming at a prybar block within
 *       range. Block name plus phrased readouts per block entity; {@link Chalkable} blocks show
 *       their network colour as a small solid swatch.</li>
 *   <li><b>Held-lamp status pill</b> — top-right, whenever a {@link BeltTorchItem} or
 *       {@link OilLanternItem} is held in either hand.</li>
 * </ul>
 * Nothing is drawn while a screen or the debug overlay is open.
 */
public final class SpectaclesHudRenderer {
    /** Block-target visibility radius. */
    private static final int RANGE = 16;

    // Layout
    private static final int FRAME_PAD = 4;
    /**
     * Pixels between consecutive rows; computePanelDims subtracts one gap from the total so the
     * space under the last row is just FRAME_PAD, e.g. 3 rows of a 9-pixel font give 3 * 10 - 1 =
     * 29 pixels of text.
     */
    private static final int LINE_GAP = 1;
    /**
     * Side of the square colour swatch; paintPanelAt draws it one pixel below the row's top edge
     * so it sits level with the label beside it.
     */
    private static final int SWATCH_SIZE = 8;
    /**
     * Gap between a swatch and its label; a swatch row is measured and indented by SWATCH_SIZE +
     * SWATCH_PAD, 12 pixels in all.
     */
    private static final int SWATCH_PAD = 4;

    // Brass palette
    private static final int FRAME_OUTER   = 0xFF140A04;
    /**
     * Panel body fill, painted over the outer fill so only a one-pixel ring of FRAME_OUTER stays
     * visible around it.
     */
    private static final int FRAME_INNER   = 0xFFF3E9D2;
    /**
     * Used both for the panel outline and for the outline round each colour swatch.
     */
    private static final int BORDER        = 0xFFBFA672;
    /**
     * Title rows use this: the bold block name and the bold lit / unlit row of the lamp pill.
     */
    private static final int TITLE_TEXT    = 0xFF1B1008;
    /**
     * Default for readout rows; PanelLine.swatch always uses it, so swatch rows never carry a
     * per-row colour.
     */
    private static final int BODY_TEXT     = 0xFF231510;
    /**
     * Secondary rows such as inlet readings, rule rows, untagged-network and recipe-gate rows.
     */
    private static final int DIM_TEXT      = 0xFF7A6648;
    /**
     * Status pills, wear at 75 % or more, and the brass-spectacles ETA row all use this colour.
     */
    private static final int WARN_TEXT     = 0xFFB96A28;

    /**
     * The class holds only static state and helpers, so it is never instantiated.
     */
    private SpectaclesHudRenderer() {}

    // ---- Tutorial hint throttle ----
    // Tracks the last game-time each per-block hint was fired, so a player
    // staring at a block doesn't get the same hint every frame.
    private static final long HINT_THROTTLE_TICKS = 1200L; // 60 s
    /**
     * Each map is keyed by block position and holds the game time of the last hint. A position
     * keeps its stamp until the throttle window passes or the level changes.
     */
    private static final Map<BlockPos, Long> LAST_STAMP_HINT = new HashMap<>();
    /**
     * Each hint kind has its own map so one block can carry several hints on independent timers,
     * e.g. a vacuum pump head's pool and RPM hints.
     */
    private static final Map<BlockPos, Long> LAST_CHALK_HINT = new HashMap<>();
    private static final Map<BlockPos, Long> LAST_POOL_HINT = new HashMap<>();
    /**
     * Shared by the vacuum pump head and the packager RPM hints; keys are block positions, so each
     * block still keeps its own timer.
     */
    private static final Map<BlockPos, Long> LAST_RPM_HINT = new HashMap<>();
    /** The level the hint stamps above belong to. */
    private static WeakReference<Level> hintLevel = new WeakReference<>(null);

    /**
     * Hooks render into the platform's GUI render callback; nothing is drawn until this has been
     * called.
     */
    public static void register() {
        // Only the graphics target from the callback info is used; everything else is read from
        // the Minecraft singleton.
        PlatformClientEvents.onRenderGui(info -> render(info.gfx()));
    }

    /**
     * Runs once per GUI render; every return below skips both the block panel and the lamp pill
     * for that frame.
     */
    private static void render(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        // Both are read by every helper below, so a missing player or level (e.g. on the title
        // screen) ends the frame early.
        if (mc.player == null || mc.level == null) return;
        // Hidden while a screen or the debug overlay is open.
        if (mc.screen != null) return;
        // The debug overlay would overlap the panels, so the HUD gives way to it.
        if (mc.getDebugOverlay().showDebugScreen()) return;

        // Either spectacles variant unlocks the HUD; the brass variant
        // additionally surfaces ETA + load-speed lines on the block panel.
        boolean t1Worn = CuriosCompat.isWorn(mc.player, EngineersToolkit.ENGINEERS_SPECTACLES.get());
        boolean t2Worn = CuriosCompat.isWorn(mc.player, Tier2Steam.T2_BRASS_SPECTACLES.get());
        // With neither pair worn, neither panel is drawn, even with a lamp in hand.
        if (!t1Worn && !t2Worn) return;

        // The block panel goes first; it returns early on its own without affecting the lamp pill
        // call below.
        renderTargetedBlockPanel(gfx, mc, t2Worn);
        // The lamp pill is independent of the targeted block.
        renderHeldLampPill(gfx, mc);
    }

    /**
     * Filters the crosshair target, builds the rows, appends brass extras, paints the panel and
     * only then fires tutorial hints, so hints need the same target conditions as the panel.
     */
    private static void renderTargetedBlockPanel(GuiGraphicsExtractor gfx, Minecraft mc, boolean t2Worn) {
        // Only aimed-at prybar blocks within range get a panel.
        HitResult hit = mc.hitResult;
        // A miss can still be reported as a BlockHitResult, so the type check is needed besides
        // the instanceof test.
        if (!(hit instanceof BlockHitResult bhr) || bhr.getType() == HitResult.Type.MISS) return;
        // Compares squared distances to avoid a square root: the limit is 16 * 16 = 256, so a hit
        // point 15 blocks away (225) passes and one 17 blocks away (289) does not.
        if (mc.player.distanceToSqr(bhr.getLocation()) > (double) RANGE * RANGE) return;

        // The hit's block position is used rather than the hit point, since the hit point lies on
        // the block's face.
        BlockPos pos = bhr.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        // Only blocks in the prybar tag get a panel; any other block, with or without a block
        // entity, shows nothing and fires no hint.
        if (!state.is(SylenixBlockTags.PRY_BAR_BLOCK)) return;

        // May be null for blocks without a block entity; every instanceof check downstream then
        // fails and buildLines yields only the name and any recipe-gate row.
        BlockEntity be = mc.level.getBlockEntity(pos);
        // buildLines returns a fresh ArrayList, which is why the brass extras below can be
        // appended to it.
        List<PanelLine> lines = buildLines(state, be, mc.level, pos);
        // Brass spectacles: ETA + load-speed lines appended after the base lines.
        if (t2Worn && be != null) {
            // The extension returns an Optional, so a block with no ETA to report simply adds no
            // row.
            T2SpectaclesHudExtensions.etaLine(be).ifPresent(eta ->
                    lines.add(PanelLine.text(eta, WARN_TEXT)));
            // Added after the ETA row, so the load-speed row is always the last line when both are
            // present.
            T2SpectaclesHudExtensions.loadSpeedLine(be).ifPresent(sp ->
                    lines.add(PanelLine.text(sp, BODY_TEXT)));
        }
        if (lines.isEmpty()) return;

        // The panel is laid out against the current scaled window size each frame.
        renderPanel(gfx, mc.font, lines);
        // Hints come after painting and use the same position and block entity, so they only fire
        // while the panel is actually shown.
        maybeFireTutorialHints(mc, pos, be);
    }

    /**
     * Held-lamp status pill, anchored top-right. Shows lit state and
     * durability / kerosene of the lamp in the main hand, or else the
     * off hand. Not rendered when neither hand holds a lamp.
     */
    private static void renderHeldLampPill(GuiGraphicsExtractor gfx, Minecraft mc) {
        if (mc.player == null) return;
        // The main hand is checked first, so with a lamp in each hand only the main-hand lamp is
        // described.
        ItemStack held = pickLampStack(mc.player.getMainHandItem(), mc.player.getOffhandItem());
        // No lamp in either hand means no pill at all.
        if (held == null) return;
        List<PanelLine> lines = new ArrayList<>(2);
        // Exactly one of the two branches runs, because pickLampStack only returns torches or
        // lanterns; the pill therefore always has two rows.
        if (held.getItem() instanceof BeltTorchItem) {
            boolean lit = BeltTorchItem.isLit(held);
            lines.add(PanelLine.text(
                    Component.translatable(lit
                                    ? "sylenix.menu.belt_torch.status.lit"
                                    : "sylenix.menu.belt_torch.status.burned_out")
                            .copy().withStyle(ChatFormatting.BOLD),
                    TITLE_TEXT));
            // Remaining uses = max damage minus damage taken, e.g. a max of 200 with 50 damage
            // shows 150 / 200.
            int remaining = held.getMaxDamage() - held.getDamageValue();
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.belt_torch_durability",
                            remaining, held.getMaxDamage()),
                    BODY_TEXT));
        } else if (held.getItem() instanceof OilLanternItem) {
            // The lantern is lit or empty as reported by OilLanternItem, independent of the fuel
            // amount shown below.
            boolean lit = OilLanternItem.isLit(held);
            lines.add(PanelLine.text(
                    Component.translatable(lit
                                    ? "sylenix.menu.oil_lantern.status.lit"
                                    : "sylenix.menu.oil_lantern.status.empty")
                            .copy().withStyle(ChatFormatting.BOLD),
                    TITLE_TEXT));
            // The amount of the stored kerosene stack is shown against a fixed 500, e.g. 125 reads
            // as 125 / 500.
            int fuel = OilLanternItem.getKerosene(held).getAmount();
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.oil_lantern_fuel",
                            fuel, 500),
                    BODY_TEXT));
        }
        // Measured and painted like the block panel, but anchored 8 pixels from the top and right
        // edges.
        renderPillPanel(gfx, mc.font, lines);
    }

    /**
     * Picks the first lamp stack in either hand (mainhand wins). Returns
     * {@code null} when neither hand holds a lamp.
     */
    private static ItemStack pickLampStack(ItemStack mainhand, ItemStack offhand) {
        // Main hand wins: a torch in the main hand and a lantern in the off hand gives the torch.
        if (isLampStack(mainhand)) return mainhand;
        if (isLampStack(offhand)) return offhand;
        return null;
    }

    private static boolean isLampStack(ItemStack stack) {
        // The empty check comes first so an empty hand never counts as a lamp.
        return !stack.isEmpty()
                && (stack.getItem() instanceof BeltTorchItem
                 || stack.getItem() instanceof OilLanternItem);
    }

    /**
     * Contextual tutorial hints, sent as overlay messages and throttled per
     * block. Covers:
     * <ul>
     *   <li>Uncommissioned machine — an assembled but uncommissioned
     *       multiblock controller.</li>
     *   <li>Untagged network — a {@link Chalkable} block (other than a
     *       controller) whose {@link Chalkable#getChalkColor()} is empty.</li>
     *   <li>Vacuum pump head with an empty pool, or without enough RPM.</li>
     *   <li>Pneumatic packager without enough RPM.</li>
     * </ul>
     */
    private static void maybeFireTutorialHints(Minecraft mc, BlockPos pos, BlockEntity be) {
        // Runs only after the panel has been drawn for this position; all four hint kinds share
        // the same game-time clock.
        if (mc.player == null || mc.level == null) return;
        // Game time of the client level, measured in ticks; the throttle compares against it
        // directly.
        long now = mc.level.getGameTime();
        // Stamps from another level are meaningless here, so a level change clears every map; the
        // weak reference lets the old level be collected.
        if (hintLevel.get() != mc.level) {
            hintLevel = new WeakReference<>(mc.level);
            LAST_STAMP_HINT.clear();
            LAST_CHALK_HINT.clear();
            LAST_POOL_HINT.clear();
            LAST_RPM_HINT.clear();
        }
        // Pruning drops stamps 1200 ticks old or more, so the maps only hold recently hinted
        // positions; e.g. at tick 5100 a stamp from 3900 is removed and that block can hint again.
        for (Map<BlockPos, Long> m : List.of(LAST_STAMP_HINT, LAST_CHALK_HINT, LAST_POOL_HINT, LAST_RPM_HINT)) {
            // After pruning, any stamp left is younger than the throttle, so the per-hint checks
            // below effectively only fire when no stamp remains.
            m.values().removeIf(t -> now - t >= HINT_THROTTLE_TICKS);
        }

        // Uncommissioned-machine hint: aimed at any assembled-but-not-commissioned
        // multiblock controller.
        if (be instanceof AbstractMultiblockController controller
                && controller.isAssembled()
                && !controller.isCommissioned()) {
            // A missing stamp means this controller has not hinted within the last 1200 ticks.
            Long last = LAST_STAMP_HINT.get(pos);
            if (last == null || now - last >= HINT_THROTTLE_TICKS) {
                // The stamp is written before the message, so the next frame's lookup finds it and
                // stays quiet.
                LAST_STAMP_HINT.put(pos, now);
                // Sent as an overlay message, so it shows above the hotbar rather than in chat.
                mc.player.sendOverlayMessage(
                        Component.translatable("sylenix.tutorial.uncommissioned_machine"));
            }
        }

        // Untagged-network hint: aimed at any chalkable block that hasn't
        // been tagged yet.
        if (be instanceof Chalkable chalkable
                && chalkable.getChalkColor().isEmpty()
                // Controllers get their own hint above.
                && !(be instanceof AbstractMultiblockController)) {
            // Same throttle pattern as the stamp hint, but with its own map so both timers stay
            // independent.
            Long last = LAST_CHALK_HINT.get(pos);
            if (last == null || now - last >= HINT_THROTTLE_TICKS) {
                LAST_CHALK_HINT.put(pos, now);
                mc.player.sendOverlayMessage(
                        Component.translatable("sylenix.tutorial.untagged_network"));
            }
        }

        // Pneumatic hints: an empty pool takes precedence over low RPM on the head.
        if (be instanceof VacuumPumpHeadBlockEntity head) {
            // Zero or negative pool counts as empty, and the RPM hint is then not checked for this
            // frame.
            if (head.capsulePool() <= 0) {
                Long last = LAST_POOL_HINT.get(pos);
                if (last == null || now - last >= HINT_THROTTLE_TICKS) {
                    LAST_POOL_HINT.put(pos, now);
                    mc.player.sendOverlayMessage(
                            Component.translatable("sylenix.tutorial.pneumatic_head_no_pool"));
                }
            } else if (head.currentRpm() < 16) {
                // Reached only when the pool is positive and the head turns below 16 RPM, e.g. 8
                // RPM with a pool of 3.
                Long last = LAST_RPM_HINT.get(pos);
                if (last == null || now - last >= HINT_THROTTLE_TICKS) {
                    LAST_RPM_HINT.put(pos, now);
                    mc.player.sendOverlayMessage(
                            Component.translatable("sylenix.tutorial.pneumatic_head_no_rpm"));
                }
            }
        } else if (be instanceof PneumaticPackagerBlockEntity pkg && pkg.currentRpm() < 16) {
            // The packager has no pool hint; only its RPM below 16 triggers, using the shared RPM
            // map.
            Long last = LAST_RPM_HINT.get(pos);
            if (last == null || now - last >= HINT_THROTTLE_TICKS) {
                LAST_RPM_HINT.put(pos, now);
                mc.player.sendOverlayMessage(
                        Component.translatable("sylenix.tutorial.pneumatic_packager_no_rpm"));
            }
        }
    }

    /**
     * Builds the panel's line list. Each line carries its own colour so warnings
     * can render in {@link #WARN_TEXT}; lines with a non-null {@code swatchColor}
     * reserve the leading {@link #SWATCH_SIZE} + {@link #SWATCH_PAD} columns for
     * a filled colour quad.
     */
    static List<PanelLine> buildLines(BlockState state, BlockEntity be, Level level, BlockPos pos) {
        // The capacity is only a starting size; the list grows as each section adds rows.
        List<PanelLine> lines = new ArrayList<>(3);

        // 1. Block name.
        Component name = Component.translatable(state.getBlock().getDescriptionId())
                .copy().withStyle(ChatFormatting.BOLD);
        // The bold name is always added first, so the list returned here is never empty.
        lines.add(PanelLine.text(name, TITLE_TEXT));

        // 2. Machine wear, shown only once some wear has accumulated.
        if (be instanceof MachineWearHolder wearHolder
                && wearHolder.machineWear().wear() > 0) {
            // Only asked once wear() is above zero, so a new machine shows no wear row.
            int pct = wearHolder.machineWear().wearPercent();
            // Wear of 75 % or more switches to the warning colour, e.g. 74 % stays BODY_TEXT and
            // 75 % turns WARN_TEXT.
            int color = pct >= 75 ? WARN_TEXT : BODY_TEXT;
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.wear_pct", pct),
                    color));
        }

        // 3. Rotational load state.
        addRotationalLoadLine(lines, be);

        // 4. Research nodes still gating this block's recipe.
        addRecipeGateLine(lines, state);

        // 5. Network-color tag. Solid swatch + phrased label so a colorblind
        //    player still gets the color name.
        if (be instanceof Chalkable chalkable) {
            // An empty Optional means the network has no chalk colour yet, giving the dimmed
            // untagged row instead of a swatch.
            Optional<DyeColor> color = chalkable.getChalkColor();
            if (color.isPresent()) {
                // The swatch row carries the dye as its colour, and colorName supplies the
                // readable name placed in the label.
                lines.add(PanelLine.swatch(
                        Component.translatable("sylenix.spectacles.network",
                                colorName(color.get())),
                        color.get()));
            } else {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.network_untagged")
                                .copy().withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                        DIM_TEXT));
            }
        }

        // 6. Multiblock controller state.
        if (be instanceof AbstractMultiblockController controller) {
            // Commissioned is checked first, so a commissioned controller never shows the
            // uncommissioned row; an unassembled, uncommissioned controller shows neither.
            if (controller.isCommissioned()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.status_commissioned"),
                        WARN_TEXT));
            } else if (controller.isAssembled()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.status_uncommissioned")
                                .copy().withStyle(ChatFormatting.YELLOW),
                        DIM_TEXT));
            }
        }

        // 7. Block-entity-specific phrased readouts.
        addPneumaticLines(lines, be);
        addSteamLines(lines, be);
        addNpcLines(lines, be);   // Pantry / Zone Marker readouts
        // Level and position are passed only so the conveyor branch can count item entities on the
        // belt.
        addTransportLines(lines, be, level, pos);

        return lines;
    }

    private static void addRotationalLoadLine(List<PanelLine> lines, BlockEntity be) {
        // Blocks that do not expose rotational display values get no load row.
        if (!(be instanceof RotationalLoadDisplay server)) return;
        int rpm = server.displayRpm();
        int rated = server.displayRatedRpm();
        // Example: 0 RPM, or a rated speed of 0, shows nothing; otherwise exactly one of the three
        // swatch rows below is added.
        if (rpm <= 0 || rated <= 0) return; // not turning, or no rated speed
        // Bogging wins over the speed comparison, so a bogging block shows red even when its RPM
        // is at or above rated.
        if (server.displayBogging()) {
            lines.add(PanelLine.swatch(
                    Component.translatable("sylenix.spectacles.rotational_load.bogging"),
                    DyeColor.RED));
        } else if (rpm >= rated) {
            // At or above rated speed is nominal, e.g. 64 RPM against a rated 64 shows the lime
            // swatch.
            lines.add(PanelLine.swatch(
                    Component.translatable("sylenix.spectacles.rotational_load.nominal"),
                    DyeColor.LIME));
        } else {
            // Turning but below rated, e.g. 48 RPM against 64, shows the orange swatch.
            lines.add(PanelLine.swatch(
                    Component.translatable("sylenix.spectacles.rotational_load.under_rated"),
                    DyeColor.ORANGE));
        }
    }

    /**
     * Recipe-gate hint. Resolves the targeted block's {@code Item} and asks
     * {@link ClientResearchState#recipeGateNodes(Identifier)} for the research
     * nodes gating it, then joins their display names with ", ".
     * Nothing is added when the list is empty.
     */
    private static void addRecipeGateLine(List<PanelLine> lines, BlockState state) {
        // The block's item is the key research gates are registered under, so blocks are matched
        // through their item.
        Item item = state.getBlock().asItem();
        if (item == null) return;
        Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
        if (itemId == null) return;
        // The client-side research state answers this, so the row reflects what this client has
        // been told about unlocked research.
        List<Identifier> gateNodes = ClientResearchState.INSTANCE.recipeGateNodes(itemId);
        if (gateNodes.isEmpty()) return;
        MutableComponent joined = null;
        // The first node starts the joined text and each later one is appended after ", ", e.g.
        // nodes A and B give "A, B".
        for (int i = 0; i < gateNodes.size(); i++) {
            Component nodeName = Component.translatable(ResearchNode.nameKey(gateNodes.get(i)));
            if (joined == null) {
                joined = nodeName.copy();
            } else {
                joined.append(Component.literal(", ")).append(nodeName);
            }
        }
        // joined is non-null here, because the empty list returned earlier and the loop ran at
        // least once.
        lines.add(PanelLine.text(
                Component.translatable("sylenix.spectacles.recipe_gate", joined),
                DIM_TEXT));
    }

    // ---- Logistics readouts: stations and brass conveyors. ----

    private static void addTransportLines(List<PanelLine> lines, BlockEntity be, Level level, BlockPos pos) {
        // A station returns after its rows, so the conveyor branch below is never checked for it.
        if (be instanceof StationBlockEntity station) {
            String name = station.stationName();
            // A null or blank station name adds no name row; the buffer, tank and rule rows are
            // still added.
            if (name != null && !name.isEmpty()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.station.name", name),
                        BODY_TEXT));
            }
            int bufferUsed = countNonEmpty(station.bufferContainer());
            // Non-empty slots are scaled against a fixed 60, e.g. 15 used slots gives 25 %; the
            // double arithmetic keeps the fraction before rounding.
            int bufferPct = (int) Math.round(100.0 * bufferUsed / 60.0);
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.station.buffer_pct", bufferPct),
                    BODY_TEXT));
            // The tank amount is scaled against a fixed 4000, e.g. 1000 gives 25 %.
            int tankPct = (int) Math.round(100.0 * station.fluidTank().getAmount() / 4000.0);
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.station.tank_pct", tankPct),
                    BODY_TEXT));
            // Per-module rule summary: one row per module type, pairing the type
            // label with its current loading rule.
            for (CargoModuleType type : CargoModuleType.values()) {
                // A module type with no stored rule is shown as NOTHING, so every type in
                // CargoModuleType gets a row.
                CargoLoadingAction action = station.rules().getOrDefault(type, CargoLoadingAction.NOTHING);
                // Translation keys are built from each enum's serialized name, so a new enum value
                // needs a matching key.
                Component typeLabel = Component.translatable("sylenix.cargo_module." + type.getSerializedName());
                Component actionLabel = Component.translatable("sylenix.cargo_action." + action.getSerializedName());
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.menu.station.rule_row", typeLabel, actionLabel),
                        DIM_TEXT));
            }
            return;
        }
        if (be instanceof BrassConveyorBlockEntity belt) {
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.conveyor.rpm", belt.cachedRpm()),
                    BODY_TEXT));
            // The belt's item space box comes from the conveyor class and is queried on the client
            // level.
            AABB space = BrassConveyorBlockEntity.beltSpace(pos);
            // Counts loose item entities inside that box, which is what this row reports as items
            // on the belt.
            int itemCount = level.getEntitiesOfClass(ItemEntity.class, space).size();
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.conveyor.items", itemCount),
                    BODY_TEXT));
            // Status pill: running when powered, unpowered at 0 RPM, idle otherwise.
            Component statusPill;
            // Power wins: a powered belt shows running with its cached RPM even if that RPM is 0.
            if (belt.hasPower()) {
                statusPill = Component.translatable(
                        "sylenix.spectacles.brass_conveyor.status.running",
                        belt.cachedRpm());
            } else if (belt.cachedRpm() == 0) {
                // An unpowered belt with 0 cached RPM reads unpowered; an unpowered belt that
                // still has RPM reads idle.
                statusPill = Component.translatable(
                        "sylenix.spectacles.brass_conveyor.status.unpowered");
            } else {
                statusPill = Component.translatable(
                        "sylenix.spectacles.brass_conveyor.status.idle");
            }
            lines.add(PanelLine.text(statusPill, WARN_TEXT));
        }
    }

    // ---- NPC readouts: Pantry + Zone Marker. ----

    private static void addNpcLines(List<PanelLine> lines, BlockEntity be) {
        if (be instanceof PantryBlockEntity pantry) {
            int fill = pantry.fillLevel();
            // Fill 0 maps to empty and 2 to full; 1 and any other value fall to partial.
            String key = switch (fill) {
                case 0 -> "empty";
                case 2 -> "full";
                default -> "partial";
            };
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.menu.pantry.status." + key),
                    WARN_TEXT));
            // The filter row is added for every pantry, whatever its fill level.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.menu.pantry.status.filter_active"),
                    DIM_TEXT));
        } else if (be instanceof QuarryMarkerBlockEntity q) {
            // Only a camped marker gets lines.
            if (q.isCamped()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.menu.zone_marker.status.camped"),
                        WARN_TEXT));
                // Haul summary + camp supply line.
                int haulFill = 0;
                // Counts occupied haul slots, e.g. 3 filled of 9 gives the "3 / 9" part of the
                // haul row.
                for (int i = 0; i < q.haul().getContainerSize(); i++) {
                    if (!q.haul().getItem(i).isEmpty()) {
                        haulFill++;
                    }
                }
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.camp_haul",
                                q.campDays(), haulFill, q.haul().getContainerSize()),
                        BODY_TEXT));
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.camp_supply",
                                q.carriedTorches(), q.carriedFood()),
                        DIM_TEXT));
                // The porter row is added only when a porter is assigned, with its worker name as
                // the argument.
                if (q.hasPorter()) {
                    lines.add(PanelLine.text(
                            Component.translatable("sylenix.spectacles.camp_porter",
                                    q.porterWorkerName()),
                            DIM_TEXT));
                }
            }
        }
    }

    private static void addSteamLines(List<PanelLine> lines, BlockEntity be) {
        // Boiler rows: temperature, pressure against its cap, optional bellows row, then the
        // status pill from boilerStatus.
        if (be instanceof BrassBoilerControllerBlockEntity boiler) {
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.boiler_temp",
                            boiler.temperatureK()),
                    BODY_TEXT));
            // Pressure in millibar is divided by 1000 and the cap in centibar by 100, so both show
            // in the same unit: 2300 and 350 give "2.3" and "3.5". String.format uses the default
            // locale, so the decimal separator follows it.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.boiler_pressure",
                            String.format("%.1f", boiler.pressureMillibar() / 1000.0),
                            String.format("%.1f", boiler.pressureCapCentibar() / 100.0)),
                    BODY_TEXT));
            // The bellows row appears only while the boiler reports a bellows boost.
            if (boiler.bellowsBoosted()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.boiler_bellows"),
                        DIM_TEXT));
            }
            lines.add(PanelLine.text(boilerStatus(boiler), WARN_TEXT));
        } else if (be instanceof SteamEngineBlockEntity engine) {
            // Output and RPM come straight from the engine; engineStatus below is also driven by
            // outputSU.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.engine_output",
                            engine.outputSU(), engine.rpm()),
                    BODY_TEXT));
            // Millibar divided by 1000 to one decimal, e.g. 1500 shows "1.5".
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.engine_inlet",
                            String.format("%.1f", engine.inputPressureMillibar() / 1000.0),
                            engine.inputTemperatureK()),
                    DIM_TEXT));
            lines.add(PanelLine.text(engineStatus(engine), WARN_TEXT));
        } else if (be instanceof SteamTurbineControllerBlockEntity turbine) {
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.turbine_output",
                            turbine.outputSU(), turbine.outputRpm()),
                    BODY_TEXT));
            // Turbine inlet pressure is stored in tenths, so 25 shows "2.5".
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.turbine_inlet",
                            String.format("%.1f", turbine.inletPressureTenths() / 10.0),
                            turbine.inletTempK()),
                    DIM_TEXT));
            lines.add(PanelLine.text(turbineStatus(turbine), WARN_TEXT));
        } else if (be instanceof SteamEjectorHeadBlockEntity ejector) {
            // Same millibar scaling as the engine inlet row.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.ejector_inlet",
                            String.format("%.1f", ejector.inputPressureMillibar() / 1000.0),
                            ejector.inputTemperatureK()),
                    BODY_TEXT));
            // Pool is shown against the ejector's own maximum, read from the block entity.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.ejector_pool",
                            ejector.capsulePool(), ejector.maxPool()),
                    BODY_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.pneumatic_range",
                            ejector.rangeSegments()),
                    DIM_TEXT));
            lines.add(PanelLine.text(ejectorStatus(ejector), WARN_TEXT));
        } else if (be instanceof GlassDemijohnBlockEntity demi) {
            // Phrased fluid + amount row.
            FluidStack stack = demi.fluidStack();
            // An empty demijohn shows only the capacity row; otherwise the fluid name and amount
            // are shown against a fixed 4000.
            if (!stack.isEmpty()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.demijohn_fluid",
                                stack.getHoverName(), stack.getAmount(),
                                4000),
                        BODY_TEXT));
            } else {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.demijohn_empty",
                                4000),
                        DIM_TEXT));
            }
        } else if (be instanceof ChemistryBenchBlockEntity bench) {
            // Phrased fluid + gas + progress readouts for the chemistry bench.
            FluidStack in1 = bench.fluidIn1();
            // Each of the three tanks adds a row only when non-empty, shown against a fixed 1000.
            FluidStack in2 = bench.fluidIn2();
            FluidStack fluidOut = bench.fluidOut();
            if (!in1.isEmpty()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.bench_fluid_in1",
                                in1.getHoverName(), in1.getAmount(),
                                1000),
                        BODY_TEXT));
            }
            if (!in2.isEmpty()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.bench_fluid_in2",
                                in2.getHoverName(), in2.getAmount(),
                                1000),
                        BODY_TEXT));
            }
            if (!fluidOut.isEmpty()) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.bench_fluid_out",
                                fluidOut.getHoverName(), fluidOut.getAmount(),
                                1000),
                        DIM_TEXT));
            }
            // The gas row is added only for a positive volume.
            int gasMl = bench.gasInVolumeMl();
            if (gasMl > 0) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.bench_gas", gasMl),
                        DIM_TEXT));
            }
            int total = bench.progressTotal();
            int ticks = bench.progressTicks();
            // With a zero total no recipe is in progress and the progress row is left out.
            if (total > 0) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.bench_progress", ticks, total),
                        BODY_TEXT));
            }
            // benchStatus picks a single pill after all readout rows.
            lines.add(PanelLine.text(benchStatus(bench), WARN_TEXT));
        } else if (be instanceof CalcinerBlockEntity calciner) {
            // Steam pressure in centibar divided by 100 to two decimals, e.g. 175 shows "1.75";
            // calcinerStatus treats below 150 as no steam.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.calciner_pressure",
                            String.format("%.2f", calciner.steamPressureCentibar() / 100.0)),
                    BODY_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.calciner_water",
                            calciner.waterMb(), 1000),
                    DIM_TEXT));
            int total = calciner.progressTotal();
            int ticks = calciner.progressTicks();
            // Progress is shown only while a recipe has a positive total, as ticks / total.
            if (total > 0) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.calciner_progress", ticks, total),
                        BODY_TEXT));
            }
            lines.add(PanelLine.text(calcinerStatus(calciner), WARN_TEXT));
        } else if (be instanceof CementMixerBlockEntity mixer) {
            // Water is shown against a fixed 1000 mB.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.cement_mixer_water",
                            mixer.waterMb(), 1000),
                    BODY_TEXT));
            int total = mixer.progressTotal();
            int ticks = mixer.progressTicks();
            if (total > 0) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.cement_mixer_progress", ticks, total),
                        BODY_TEXT));
            }
            lines.add(PanelLine.text(cementMixerStatus(mixer), WARN_TEXT));
        } else if (be instanceof DistillationColumnControllerBlockEntity column) {
            // Steam pressure, tray count with its multiplier, progress and status pill.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.distillation_column_pressure",
                            String.format("%.1f", column.dataAccess.get(6) / 10.0)),
                    BODY_TEXT));
            // The multiplier is 1 + 0.25 per tray with the tray count clamped to 0..4: 3 trays
            // give 1.75, 6 give 2.0, a negative count gives 1.0.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.distillation_column_trays",
                            column.trayCount(),
                            1.0f + 0.25f * Math.min(4, Math.max(0, column.trayCount()))),
                    DIM_TEXT));
            int total = column.progressTotal();
            int ticks = column.progressTicks();
            // Same rule as the other machines: no progress row when the total is zero.
            if (total > 0) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.distillation_column_progress",
                                ticks, total),
                        BODY_TEXT));
            }
            lines.add(PanelLine.text(distillationColumnStatus(column), WARN_TEXT));
        } else if (be instanceof SurfacePumpjackBlockEntity pumpjack) {
            // Pumpjack rows: RPM, output buffer, remaining seep below, then the status pill from
            // its status code.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.surface_pumpjack_rpm",
                            pumpjack.currentRpm()),
                    BODY_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.surface_pumpjack_buffer",
                            pumpjack.outputBufferMb()),
                    BODY_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.surface_pumpjack_seep",
                            pumpjack.belowSeepRemainingMb()),
                    DIM_TEXT));
            lines.add(PanelLine.text(pumpjackStatus(pumpjack), WARN_TEXT));
        } else if (be instanceof IronworksMk1ControllerBlockEntity ironworks) {
            // Pressure + progress + status pill.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.ironworks_mk1_pressure",
                            String.format("%.2f", ironworks.dataAccess.get(2) / 100.0)),
                    BODY_TEXT));
            // In the ironworks data slots, index 1 is read as the progress total and index 0 as
            // ticks done; ironworksStatus reads the same indices.
            int total = ironworks.dataAccess.get(1);
            int ticks = ironworks.dataAccess.get(0);
            if (total > 0) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.ironworks_mk1_progress",
                                ticks, total),
                        BODY_TEXT));
            }
            lines.add(PanelLine.text(ironworksStatus(ironworks), WARN_TEXT));
        } else if (be instanceof IndustrialCrateBlockEntity crate) {
            // Filter state wins over the fill-level status.
            int used = countNonEmpty(crate);
            // The slot count is fixed at 54, while countNonEmpty walks the crate's real container
            // size.
            int totalSlots = 54;
            // An enabled filter hides the fill status; otherwise 54 used is full, 0 is empty and
            // anything between is partial.
            String statusKey = crate.isFilterEnabled()
                    ? "filter_active"
                    : used == totalSlots ? "full" : used == 0 ? "empty" : "partial";
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.menu.industrial_crate.status." + statusKey),
                    WARN_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.industrial_crate_slots",
                            used, totalSlots),
                    BODY_TEXT));
        } else if (be instanceof LabeledContainerBlockEntity labeled) {
            // Shows the dominant item as the container's label.
            var dom = labeled.getDominantItem();
            // Null and air both count as no dominant item and give the empty row.
            if (dom != null && dom != Items.AIR) {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.menu.labeled_container.status.labeled",
                                Component.translatable(dom.getDescriptionId())),
                        WARN_TEXT));
            } else {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.menu.labeled_container.status.empty"),
                        BODY_TEXT));
            }
        } else if (be instanceof GrainSiloControllerBlockEntity silo) {
            // "X / Y stacks" + status pill on the Grain Silo controller.
            if (silo.isAssembled()) {
                // Stack counts are only read once the silo is assembled; an unassembled silo shows
                // a single disassembled row.
                int used = silo.usedStacks();
                int totalSlots = silo.totalStacks();
                // Empty is checked before full, so a silo reporting 0 of 0 stacks reads empty.
                String statusKey = used == 0 ? "empty"
                        : used == totalSlots ? "full" : "partial";
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.menu.grain_silo.status." + statusKey),
                        WARN_TEXT));
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.spectacles.grain_silo_stacks",
                                used, totalSlots),
                        BODY_TEXT));
            } else {
                lines.add(PanelLine.text(
                        Component.translatable("sylenix.menu.grain_silo.status.disassembled"),
                        BODY_TEXT));
            }
        } else if (be instanceof BeltPulleyJunctionBlockEntity bpj
                && bpj.isCapExceeded()) {
            // Network size cap exceeded.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.network_cap_exceeded")
                            .copy().withStyle(ChatFormatting.RED),
                    WARN_TEXT));
        } else if (be instanceof GhostProjectorBlockEntity gpbe) {
            // Projection status + anchor offset.
            String statusKey = gpbe.activeProjectionId() == null ? "idle" : "projecting";
            // A null projection id means idle; any id, whatever its value, means projecting.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.menu.ghost_projector.status." + statusKey),
                    WARN_TEXT));
            // The anchor offset is shown as its three coordinates.
            BlockPos off = gpbe.anchorOffset();
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.ghost_projector_anchor",
                            off.getX(), off.getY(), off.getZ()),
                    DIM_TEXT));
        } else if (be instanceof BlueprintFilingCabinetBlockEntity fcbe) {
            // "N / 64" slots readout.
            int used = countNonEmpty(fcbe);
            // The cabinet's slot count is fixed at 64 for both the status and the N / 64 row.
            int totalSlots = 64;
            String statusKey = used == 0 ? "empty"
                    : used == totalSlots ? "full" : "partial";
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.menu.blueprint_filing_cabinet.status." + statusKey),
                    WARN_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.blueprint_filing_cabinet_slots",
                            used, totalSlots),
                    BODY_TEXT));
        } else if (be instanceof HeavyDutyBeltPulleyJunctionBlockEntity hd) {
            // Broken state wins over the over-cap warning.
            if (hd.isBroken()) {
                // A broken junction shows only the red broken row; the cap check is not reached.
                lines.add(PanelLine.text(
                        Component.translatable(
                                "block.sylenix.heavy_duty_belt_pulley_junction.tooltip.broken")
                                .copy().withStyle(ChatFormatting.RED),
                        WARN_TEXT));
            } else if (hd.isCapExceeded()) {
                // Shown in gold here, while the standard junction uses red for the same key.
                lines.add(PanelLine.text(
                        Component.translatable(
                                "sylenix.spectacles.network_cap_exceeded")
                                .copy().withStyle(ChatFormatting.GOLD),
                        WARN_TEXT));
            }
        }
    }

    /**
     * Counts non-empty slots in a {@link Container}.
     */
    private static int countNonEmpty(Container c) {
        // An empty container gives 0; each slot is read through the Container interface.
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            if (!c.getItem(i).isEmpty()) n++;
        }
        return n;
    }

    /**
     * One-line boiler status: off, no water, heating (below 380 K), then
     * steaming with the current pressure.
     */
    private static Component boilerStatus(BrassBoilerControllerBlockEntity boiler) {
        // Checks run in order and the first match wins, so an off boiler reads off whatever its
        // water or temperature.
        if (!boiler.isOn()) {
            return Component.translatable("sylenix.menu.brass_boiler_controller.status.off");
        }
        // Zero or negative water counts as no water.
        if (boiler.waterMb() <= 0) {
            return Component.translatable("sylenix.menu.brass_boiler_controller.status.no_water");
        }
        // Below 380 K reads heating with the temperature, e.g. 379 K heats and 380 K steams.
        if (boiler.temperatureK() < 380) {
            return Component.translatable("sylenix.menu.brass_boiler_controller.status.heating",
                    boiler.temperatureK());
        }
        // Pressure is scaled the same way as the boiler pressure row.
        return Component.translatable("sylenix.menu.brass_boiler_controller.status.steaming",
                String.format("%.1f", boiler.pressureMillibar() / 1000.0));
    }

    private static Component engineStatus(SteamEngineBlockEntity engine) {
        // An engine that is off reads off before its output is looked at.
        if (!engine.isOn()) {
            return Component.translatable("sylenix.menu.steam_engine.status.off");
        }
        int su = engine.outputSU();
        // Output 0 reads idle, 1 to 16 (and anything below 0) reads low pressure, and 17 or more
        // reads high pressure.
        if (su == 0) {
            return Component.translatable("sylenix.menu.steam_engine.status.idle");
        }
        if (su <= 16) {
            return Component.translatable("sylenix.menu.steam_engine.status.low_pressure", su);
        }
        return Component.translatable("sylenix.menu.steam_engine.status.high_pressure", su);
    }

    /**
     * Turbine status. Order of checks: unformed → off → disagreement → idle →
     * high / low pressure split at 96 SU.
     */
    private static Component turbineStatus(SteamTurbineControllerBlockEntity turbine) {
        // An unformed turbine reads unformed even if it is switched on.
        if (!turbine.isAssembled()) {
            return Component.translatable("sylenix.menu.steam_turbine_controller.status.unformed");
        }
        if (!turbine.isOn()) {
            return Component.translatable("sylenix.menu.steam_turbine_controller.status.off");
        }
        // Disagreement outranks the output checks, so it is shown even while the turbine produces
        // power.
        if (turbine.isInDisagreement()) {
            return Component.translatable("sylenix.menu.steam_turbine_controller.status.disagreement");
        }
        long su = turbine.outputSU();
        if (su == 0L) {
            return Component.translatable("sylenix.menu.steam_turbine_controller.status.idle");
        }
        // The split is at 96: 95 reads low pressure, 96 reads high pressure.
        if (su >= 96L) {
            return Component.translatable("sylenix.menu.steam_turbine_controller.status.high_pressure", su);
        }
        return Component.translatable("sylenix.menu.steam_turbine_controller.status.low_pressure", su);
    }

    /**
     * Steam Ejector Head status: {@code powered} when the head is powered,
     * {@code idle} otherwise.
     */
    private static Component ejectorStatus(SteamEjectorHeadBlockEntity ejector) {
        // A single boolean picks between the two keys; no other state is consulted.
        return Component.translatable(ejector.isPoweredHead()
                ? "sylenix.menu.steam_ejector_head.status.powered"
                : "sylenix.menu.steam_ejector_head.status.idle");
    }

    // ---- Pneumatic readouts ----

    private static void addPneumaticLines(List<PanelLine> lines, BlockEntity be) {
        if (be instanceof VacuumPumpHeadBlockEntity head) {
            // Pool is shown against the head's own maximum.
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.pneumatic_pool",
                            head.capsulePool(), head.maxPool()),
                    BODY_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.pneumatic_rpm",
                            head.currentRpm()),
                    BODY_TEXT));
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.pneumatic_range",
                            head.rangeSegments()),
                    DIM_TEXT));
            // The pill comes from packagerOrHeadStatus, which checks RPM before pool, while the
            // tutorial hint checks the pool first; at 8 RPM with an empty pool the pill reads no
            // RPM and the hint says no pool.
            lines.add(PanelLine.text(packagerOrHeadStatus(head), WARN_TEXT));
        } else if (be instanceof PneumaticPackagerBlockEntity pkg) {
            lines.add(PanelLine.text(
                    Component.translatable("sylenix.spectacles.pneumatic_rpm",
                            pkg.currentRpm()),
                    BODY_TEXT));
            // Zero buffered capsules give the empty row; otherwise the count is shown against the
            // packager's capsule capacity.
            int n = pkg.bufferCount();
            lines.add(PanelLine.text(
                    n == 0
                            ? Component.translatable("sylenix.spectacles.pneumatic_buffer_empty")
                            : Component.translatable("sylenix.spectacles.pneumatic_buffer",
                                    n, pkg.capsuleCapacity()),
                    BODY_TEXT));
            // The packager reports an int status code, mapped to a key by packagerStatus.
            lines.add(PanelLine.text(packagerStatus(pkg.currentStatus()), WARN_TEXT));
        } else if (be instanceof PneumaticUnpackagerBlockEntity un) {
            // The arrival buffer's stack count is shown against a fixed 8.
            int n = un.peekArrivalBuffer().getCount();
            lines.add(PanelLine.text(
                    n == 0
                            ? Component.translatable("sylenix.spectacles.pneumatic_buffer_empty")
                            : Component.translatable("sylenix.spectacles.pneumatic_buffer",
                                    n, 8),
                    BODY_TEXT));
        } else if (be instanceof PneumaticTubeBlockEntity tube) {
            // Tube-network status as reported by the tube.
            lines.add(PanelLine.text(
                    tubeStatus(tube.networkStatus()),
                    WARN_TEXT));
        }
    }

    private static Component tubeStatus(int networkStatus) {
        // Codes 1, 2 and 3 have their own keys; 0 and any other value read as no network.
        return switch (networkStatus) {
            case 1 ->
                    Component.translatable("sylenix.spectacles.pneumatic_tube_status_no_head");
            case 2 ->
                    Component.translatable("sylenix.spectacles.pneumatic_tube_status_out_of_range");
            case 3 ->
                    Component.translatable("sylenix.spectacles.pneumatic_tube_status_active");
            default ->
                    Component.translatable("sylenix.spectacles.pneumatic_tube_status_no_network");
        };
    }

    /**
     * Packager status-pill mapping for
     * {@link PneumaticPackagerBlockEntity#currentStatus()}.
     */
    private static Component packagerStatus(int statusCode) {
        // Codes 0 to 5 each map to a key; any other value falls back to the no-RPM key.
        return switch (statusCode) {
            case 0 -> Component.translatable("sylenix.menu.pneumatic_packager.status.no_rpm");
            case 1 -> Component.translatable("sylenix.menu.pneumatic_packager.status.no_inventory");
            case 2 -> Component.translatable("sylenix.menu.pneumatic_packager.status.backed_up");
            case 3 -> Component.translatable("sylenix.menu.pneumatic_packager.status.active");
            case 4 -> Component.translatable("sylenix.menu.pneumatic_packager.status.no_head");
            case 5 -> Component.translatable("sylenix.menu.pneumatic_packager.status.no_pool");
            default -> Component.translatable("sylenix.menu.pneumatic_packager.status.no_rpm");
        };
    }

    // ---- Status helpers for the steam machine readouts ----

    /**
     * Calciner status: returns the single most relevant reason.
     */
    private static Component calcinerStatus(CalcinerBlockEntity calciner) {
        // First match wins: paused, then steam below 150 centibar, then the recipe checks, then
        // the vent, then no match.
        if (!calciner.isOn()) {
            return Component.translatable("sylenix.menu.calciner.status.paused");
        }
        if (calciner.steamPressureCentibar() < 150) {
            return Component.translatable("sylenix.menu.calciner.status.no_steam");
        }
        // Running needs a matched recipe with a positive total and unfinished progress, e.g. 40 of
        // 100 ticks.
        if (calciner.hasMatchedRecipe()
                && calciner.progressTotal() > 0
                && calciner.progressTicks() < calciner.progressTotal()) {
            return Component.translatable("sylenix.menu.calciner.status.running");
        }
        // A matched recipe that is not running, such as total 0 or ticks at total, reads idle.
        if (calciner.hasMatchedRecipe()) {
            return Component.translatable("sylenix.menu.calciner.status.idle");
        }
        // The vent is only looked at when no recipe matched.
        if (calciner.ventActive()) {
            return Component.translatable("sylenix.menu.calciner.status.gout_blocked");
        }
        return Component.translatable("sylenix.menu.calciner.status.no_match");
    }

    private static Component cementMixerStatus(CementMixerBlockEntity mixer) {
        // Off, missing stress units and no water are checked in that order before the recipe.
        if (!mixer.isOn()) {
            return Component.translatable("sylenix.menu.cement_mixer.status.paused");
        }
        if (!mixer.suAvailable()) {
            return Component.translatable("sylenix.menu.cement_mixer.status.no_su");
        }
        if (mixer.waterMb() <= 0) {
            return Component.translatable("sylenix.menu.cement_mixer.status.no_water");
        }
        if (mixer.hasMatchedRecipe()) {
            // Recipe kind 2 reads concrete; every other kind of matched recipe reads mortar.
            int kind = mixer.recipeKind();
            if (kind == 2) {
                return Component.translatable("sylenix.menu.cement_mixer.status.concrete");
            }
            return Component.translatable("sylenix.menu.cement_mixer.status.mortar");
        }
        // Reached when the mixer is running with power and water but no recipe matches.
        return Component.translatable("sylenix.menu.cement_mixer.status.idle");
    }

    private static Component benchStatus(ChemistryBenchBlockEntity bench) {
        // A paused bench reads paused before any recipe check.
        if (!bench.isOn()) {
            return Component.translatable("sylenix.menu.chemistry_bench.status.paused");
        }
        // Running requires unfinished progress, e.g. 99 of 100 ticks runs while 100 of 100 reads
        // idle.
        if (bench.hasMatchedRecipe()
                && bench.progressTotal() > 0
                && bench.progressTicks() < bench.progressTotal()) {
            return Component.translatable("sylenix.menu.chemistry_bench.status.running");
        }
        if (bench.hasMatchedRecipe()) {
            return Component.translatable("sylenix.menu.chemistry_bench.status.idle");
        }
        return Component.translatable("sylenix.menu.chemistry_bench.status.no_match");
    }

    private static Component distillationColumnStatus(
            DistillationColumnControllerBlockEntity column) {
        // An unassembled column and a switched-off column both read idle.
        if (!column.isAssembled()) {
            return Component.translatable("sylenix.menu.distillation_column.status.idle");
        }
        if (!column.isOn()) {
            return Component.translatable("sylenix.menu.distillation_column.status.idle");
        }
        // dataAccess.get(6) is steam pressure in tenths; below 15 counts as no steam.
        if (column.dataAccess.get(6) < 15) {
            return Component.translatable("sylenix.menu.distillation_column.status.no_steam");
        }
        // Exactly zero input fluid reads no input.
        if (column.fluidInMb() == 0) {
            return Component.translatable("sylenix.menu.distillation_column.status.no_input");
        }
        // Any output tank at 10000 mB counts as full.
        int cap = 10000;
        // Output full is checked before progress, so a column with one full tank reads output full
        // even mid-recipe.
        if (column.pitchOutMb() >= cap || column.creosoteOutMb() >= cap || column.benzeneOutMb() >= cap) {
            return Component.translatable("sylenix.menu.distillation_column.status.output_full");
        }
        // Any progress tick above zero reads running.
        if (column.progressTicks() > 0) {
            return Component.translatable("sylenix.menu.distillation_column.status.running");
        }
        // Data slot 8 at zero reads no recipe; any other value falls through to idle.
        if (column.dataAccess.get(8) == 0) {
            return Component.translatable("sylenix.menu.distillation_column.status.no_recipe");
        }
        return Component.translatable("sylenix.menu.distillation_column.status.idle");
    }

    /**
     * Status pill for the Surface Pumpjack, keyed on its status code.
     */
    private static Component pumpjackStatus(SurfacePumpjackBlockEntity pumpjack) {
        // Codes 1 to 4 have their own keys; 0 and any other value read idle.
        return switch (pumpjack.statusCode()) {
            case 1 -> Component.translatable("sylenix.menu.surface_pumpjack.status.running");
            case 2 -> Component.translatable("sylenix.menu.surface_pumpjack.status.no_seep");
            case 3 -> Component.translatable("sylenix.menu.surface_pumpjack.status.no_su");
            case 4 -> Component.translatable("sylenix.menu.surface_pumpjack.status.depleted");
            default -> Component.translatable("sylenix.menu.surface_pumpjack.status.idle");
        };
    }

    /**
     * Status pill for the Mk1 Ironworks: unformed → paused → no air → no water
     * → running / output full / idle / no match.
     */
    private static Component ironworksStatus(IronworksMk1ControllerBlockEntity ironworks) {
        // Each check returns on the first failure, so an unformed ironworks reads unformed before
        // its switch is looked at.
        if (!ironworks.isAssembled()) {
            return Component.translatable("sylenix.spectacles.ironworks_mk1_unformed");
        }
        if (!ironworks.isOnOff()) {
            return Component.translatable("sylenix.menu.ironworks_mk1.status.paused");
        }
        boolean air = ironworks.dataAccess.get(2) > 0; // pressureCentibar > 0
        boolean bellows = ironworks.dataAccess.get(3) != 0;
        // Either positive pressure or a nonzero bellows flag supplies air, e.g. pressure 0 with
        // bellows 1 passes.
        if (!air && !bellows) {
            return Component.translatable("sylenix.menu.ironworks_mk1.status.no_air");
        }
        boolean water = ironworks.dataAccess.get(6) > 0; // waterMb > 0
        // Water is checked only after air, so with neither the pill reads no air.
        if (!water) {
            return Component.translatable("sylenix.menu.ironworks_mk1.status.no_water");
        }
        boolean matched = ironworks.dataAccess.get(4) != 0;
        int total = ironworks.dataAccess.get(1);
        int ticks = ironworks.dataAccess.get(0);
        // Running needs a match with a positive total and ticks below it.
        if (matched && total > 0 && ticks < total) {
            return Component.translatable("sylenix.menu.ironworks_mk1.status.running");
        }
        // A match whose ticks have reached the total reads output full rather than idle.
        if (matched && total > 0) {
            return Component.translatable("sylenix.menu.ironworks_mk1.status.output_full");
        }
        // A match with a zero total reads idle; no match at all reads no match.
        if (matched) {
            return Component.translatable("sylenix.menu.ironworks_mk1.status.idle");
        }
        return Component.translatable("sylenix.menu.ironworks_mk1.status.no_match");
    }

    /**
     * Vacuum pump head status: low RPM first, then an empty pool, else active.
     */
    private static Component packagerOrHeadStatus(VacuumPumpHeadBlockEntity head) {
        // The threshold of 16 RPM matches the tutorial hint's low-RPM check.
        if (head.currentRpm() < 16) {
            return Component.translatable("sylenix.menu.vacuum_pump_head.status.no_rpm");
        }
        // Zero or negative pool reads no pool once RPM is sufficient.
        if (head.capsulePool() <= 0) {
            return Component.translatable("sylenix.menu.vacuum_pump_head.status.no_pool");
        }
        return Component.translatable("sylenix.menu.vacuum_pump_head.status.active");
    }

    private static void renderPanel(GuiGraphicsExtractor gfx, Font font, List<PanelLine> lines) {
        // Measured first because the position depends on the size.
        int[] dims = computePanelDims(font, lines);
        int width = dims[0], height = dims[1];
        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Anchored bottom-centre, 80 px above the bottom edge.
        int x = (screenW - width) / 2;
        // Example: a 270-high screen and a 37-high panel give y = 270 - 37 - 80 = 153.
        int y = screenH - height - 80;
        paintPanelAt(gfx, font, lines, x, y, width, height);
    }

    /**
     * Top-right compact pill used by {@link #renderHeldLampPill}. Same
     * palette as the targeted-block panel.
     */
    private static void renderPillPanel(GuiGraphicsExtractor gfx, Font font, List<PanelLine> lines) {
        int[] dims = computePanelDims(font, lines);
        int width = dims[0], height = dims[1];
        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        // Keeps 8 pixels between the pill's right edge and the screen edge, e.g. x = 480 - 100 - 8
        // = 372.
        int x = screenW - width - 8;
        int y = 8;
        paintPanelAt(gfx, font, lines, x, y, width, height);
    }

    /** Measures the panel's bounding box so callers can position it. */
    private static int[] computePanelDims(Font font, List<PanelLine> lines) {
        int width = 0;
        for (PanelLine line : lines) {
            // Width is the widest row in font pixels, with swatch rows 12 pixels wider.
            int lineW = font.width(line.text);
            if (line.swatchColor != null) lineW += SWATCH_SIZE + SWATCH_PAD;
            width = Math.max(width, lineW);
        }
        // Padding on both sides, e.g. a widest row of 112 gives a 120-wide panel.
        width += FRAME_PAD * 2;
        // Each row takes line height plus gap, minus the last gap, plus padding: 3 rows of a
        // 9-pixel font give 3 * 10 - 1 + 8 = 37.
        int height = lines.size() * (font.lineHeight + LINE_GAP) - LINE_GAP
                + FRAME_PAD * 2;
        return new int[]{width, height};
    }

    /** Shared panel painter — outer dark border + brass-ivory frame + lines. */
    private static void paintPanelAt(
            GuiGraphicsExtractor gfx, Font font, List<PanelLine> lines,
            int x, int y, int width, int height) {
        // The outer fill extends one pixel beyond the panel on every side; the inner fill then
        // covers all but that ring.
        gfx.fill(x - 1, y - 1, x + width + 1, y + height + 1, FRAME_OUTER);
        // Painted after the outer fill so the body sits on top of it; reversing the two would hide
        // the body.
        gfx.fill(x, y, x + width, y + height, FRAME_INNER);
        // The outline is drawn last so it stays visible over the inner fill.
        gfx.outline(x, y, width, height, BORDER);
        // The first row starts FRAME_PAD below the top, matching the padding counted in
        // computePanelDims.
        int textY = y + FRAME_PAD;
        for (PanelLine line : lines) {
            // Reset for every row, so a swatch only shifts its own label.
            int textX = x + FRAME_PAD;
            if (line.swatchColor != null) {
                // Solid colour quad; the text label sits after the swatch so a
                // colorblind player still has the colour name to read.
                int rgb = 0xFF00_0000 | line.swatchColor.getTextureDiffuseColor();
                // The swatch starts one pixel below the row top and spans SWATCH_SIZE in both
                // directions.
                gfx.fill(textX, textY + 1, textX + SWATCH_SIZE, textY + 1 + SWATCH_SIZE, rgb);
                gfx.outline(textX, textY + 1, SWATCH_SIZE, SWATCH_SIZE, BORDER);
                // Moves the label past the swatch by the same 12 pixels computePanelDims reserved.
                textX += SWATCH_SIZE + SWATCH_PAD;
            }
            // Drawn without a shadow in the row's own colour.
            gfx.text(font, line.text, textX, textY, line.color, false);
            // Advances by line height plus gap, the same step computePanelDims used for the
            // height.
            textY += font.lineHeight + LINE_GAP;
        }
    }

    private static String colorName(DyeColor color) {
        // Ten dyes map to fixed English names; every other dye falls back to DyeColor.getName().
        return switch (color) {
            case RED -> "Red";
            case BLUE -> "Blue";
            case YELLOW -> "Yellow";
            case GREEN -> "Green";
            case MAGENTA -> "Magenta";
            case CYAN -> "Cyan";
            case ORANGE -> "Orange";
            case PURPLE -> "Purple";
            case LIME -> "Lime";
            case PINK -> "Pink";
            default -> color.getName();
        };
    }

    /** A single HUD row. {@code swatchColor} non-null draws a coloured square before the text. */
    record PanelLine(Component text, int color, DyeColor swatchColor) {
        /**
         * Plain rows carry the given colour and no swatch.
         */
        static PanelLine text(Component t, int c) {
            return new PanelLine(t, c, null);
        }

        static PanelLine swatch(Component t, DyeColor s) {
            // Swatch rows always use BODY_TEXT, so a caller cannot choose the label colour of a
            // swatch row.
            return new PanelLine(t, BODY_TEXT, s);
        }
    }
}
