package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.gui.sideconfig.SideConfigDrawer;
import com.sylenix.client.gui.sideconfig.SideConfigToggleButton;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;
import com.sylenix.tier.t2_steam.block.ChemistryBenchEndpoints;
import com.sylenix.tier.t2_steam.menu.ChemistryBenchMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Chemistry Bench screen - rule-divided panel.
 *
 * <p>304 px wide x 220 px high. Three columns divide the panel into
 * INPUTS / PROCESS / OUTPUTS below a horizontal rule. The player
 * inventory + hotbar live below a second, labelled horizontal rule.
 */
public class ChemistryBenchScreen extends AbstractContainerScreen<ChemistryBenchMenu>
        implements SylenixExclusionHandler.JeiExclusionAware{

    @Override
    public List<Rect2i> additionalExclusionRects(){
        // The drawer is only excluded while open, so a closed drawer leaves the area free. The
        // null check covers calls made before init has run.
        return sideConfigDrawer != null && sideConfigDrawer.isOpen()
                ? List.of(sideConfigDrawer.bounds())
                : List.of();
    }


    private static final int IMG_W = 304;
    private static final int IMG_H = 220;

    // ----- Layout constants -----
    /** Top rule y - drawn just below the title row. */
    private static final int RULE_HEAD_Y = 18;
    /** Section label baseline y (INPUTS / PROCESS / OUTPUTS). */
    private static final int COL_LABEL_Y = 22;
    /** Item-slot row - top y. */
    private static final int SLOT_ROW_Y = 34;
    /** Fluid drop-icon y, above each gauge. */
    private static final int ICON_Y = 52;
    /** Fluid bar top y - all tanks render at the same baseline. */
    private static final int GAUGE_Y = 62;
    /** Vertical extent of each fluid bar. */
    private static final int GAUGE_H = 32;
    /** Fluid-readout line y - just below the fluid bar baseline. */
    private static final int READOUT_Y = 96;
    /** Drain-button y - below the readout baseline. */
    private static final int DRAIN_BUTTON_Y = 110;
    /** Progress bar y - PROCESS column. */
    private static final int BAR_Y = 44;
    /** On/off button y - below progress bar. */
    private static final int BUTTON_Y = 58;
    /** Inventory-divider rule y. */
    private static final int SATCHEL_Y = 124;
    /** Player-inventory top y. */
    private static final int INV_Y = 135;
    /** Hotbar top y. */
    private static final int HOTBAR_Y = 193;
    /** Player-inventory left x (centred for IMG_W=304). */
    private static final int INV_X = 71;

    // ----- Column geometry -----
    private static final int IN_COL_LEFT  = 18;
    /**
     * INV_X of 71 centres nine 18 px slots: (304 - 162) / 2 = 71.
     */
    private static final int IN_COL_RIGHT = 130;
    private static final int PROC_COL_LEFT  = 136;
    private static final int PROC_COL_RIGHT = 178;
    private static final int OUT_COL_LEFT  = 184;
    private static final int OUT_COL_RIGHT = 286;

    // ----- Slot positions -----
    // INPUTS: two ore lumps plus one gas cylinder, all on SLOT_ROW_Y.
    private static final int ITEM_IN_1_X = IN_COL_LEFT + 22;  // 40
    private static final int ITEM_IN_2_X = IN_COL_LEFT + 40;  // 58
    private static final int GAS_IN_X    = IN_COL_LEFT + 74;  // 92

    // OUTPUTS: product beside byproduct on SLOT_ROW_Y.
    private static final int ITEM_OUT_X  = OUT_COL_LEFT + 34;  // 218
    private static final int BYPRODUCT_X = OUT_COL_LEFT + 52;  // 236

    /**
     * The 32 px bar spans 141..173, 5 px inside each edge of the 136..178 PROCESS column.
     */
    private static final int BAR_X    = PROC_COL_LEFT + 5;     // 141
    private static final int BAR_W    = 32;
    private static final int BAR_H    = 6;
    private static final int BUTTON_W = 36;
    private static final int BUTTON_H = 14;
    /**
     * The 36 px button spans 139..175, 3 px inside each column edge.
     */
    private static final int BUTTON_X = (PROC_COL_LEFT + 3);   // 139

    // ----- Button + gauge geometry -----
    private static final int GAUGE_W = 12;
    private static final int FLUID_IN_1_CENTRE  = IN_COL_LEFT + 36;   // 54 -> gauge x 48..60
    private static final int FLUID_IN_2_CENTRE  = IN_COL_LEFT + 78;   // 96 -> gauge x 90..102
    private static final int FLUID_OUT_CENTRE   = OUT_COL_LEFT + 51;  // 235 -> gauge x 229..241
    private static final int FLUID_IN_1_X       = FLUID_IN_1_CENTRE  - GAUGE_W / 2;  // 48
    private static final int FLUID_IN_2_X       = FLUID_IN_2_CENTRE  - GAUGE_W / 2;  // 90
    private static final int FLUID_OUT_X        = FLUID_OUT_CENTRE   - GAUGE_W / 2;  // 229

    private static final int DRAIN_BUTTON_W = 14;
    private static final int DRAIN_BUTTON_H = 10;

    // ----- Per-tank and glyph icon colours -----
    // The gas-cylinder valve shares the first fluid-in colour.
    private static final int ICON_COLOR_FLUID_IN_1 = 0xFF4A82B8;
    private static final int ICON_COLOR_FLUID_IN_2 = 0xFF4AB87E;
    private static final int ICON_COLOR_FLUID_OUT  = 0xFFB89A4A;
    private static final int ICON_COLOR_GAS_IN      = ICON_COLOR_FLUID_IN_1;
    private static final int ICON_COLOR_ORE         = 0xFF6E4A2A;
    private static final int ICON_COLOR_BYPROD      = 0xFFB8B098;
    /** Product-slot crystal glyph colour, distinct from {@link #ICON_COLOR_ORE}. */
    private static final int ICON_COLOR_PRODUCT    = 0xFFE0D8A0;

    private Button onOffButton;

    /** One drain button per tank. Centred under each gauge so the click
     *  target reads visually as "drain this tank". */
    private Button drainIn1Button;
    private Button drainIn2Button;
    private Button drainOutButton;

    private SideConfigDrawer sideConfigDrawer;

    public ChemistryBenchScreen(ChemistryBenchMenu menu, Inventory inv, Component title) {
        // IMG_W and IMG_H become imageWidth and imageHeight, which centre the panel and place
        // leftPos and topPos.
        super(menu, inv, title, IMG_W, IMG_H);
        // We draw our own title at top inside the panel; suppress vanilla overlay.
        this.titleLabelY = -1000;
        // Push vanilla "Inventory" label above screen view.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // On/Off toggle in the PROCESS column, below the progress bar.
        // Sends inventory-button id 0 to the menu.
        onOffButton = Button.builder(onOffLabel(), b -> {
            // Inventory-button id 0 is the on/off toggle. The menu's button handler must use the
            // same id. The label is refreshed in containerTick, not here.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
        }).bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H).build();
        addRenderableWidget(onOffButton);

        // Drain buttons, 14x10 px, under each gauge. A click sends its
        // button id to the menu:
        //   id=1: drain fluid_in_1   id=2: drain fluid_in_2   id=3: drain fluid_out
        Component drainLabel = Component.literal("\u21a7");  // down-arrow
        // Ids 1, 2 and 3 select which tank to drain and must match the ids the menu handles. Each
        // lambda captures its own id.
        drainIn1Button = drainButton(drainLabel, FLUID_IN_1_CENTRE, 1);
        drainIn2Button = drainButton(drainLabel, FLUID_IN_2_CENTRE, 2);
        drainOutButton = drainButton(drainLabel, FLUID_OUT_CENTRE,  3);
        addRenderableWidget(drainIn1Button);
        addRenderableWidget(drainIn2Button);
        addRenderableWidget(drainOutButton);

        // Side-config drawer, opened by a toggle button beside the panel.
        sideConfigDrawer = new SideConfigDrawer(
                ChemistryBenchEndpoints.spec(),
                menu::faceFor,
                menu,
                Component.translatable("sylenix.sideconfig.title")
        );
        // Layout must follow super.init(), which computes leftPos and topPos from the image size.
        // Each init builds a fresh drawer for the new position.
        sideConfigDrawer.layout(leftPos, topPos, imageWidth, imageHeight);
        // The toggle sits 4 px right of the panel edge, outside the image bounds. The supplier
        // re-checks null because it can be polled independently of the drawer field.
        SideConfigToggleButton toggle = new SideConfigToggleButton(
                leftPos + imageWidth + 4,
                topPos + 4,
                b -> sideConfigDrawer.toggle(),
                () -> sideConfigDrawer != null && sideConfigDrawer.isOpen()
        );
        addRenderableWidget(toggle);
    }

    /** Build a tiny drain button for one tank, centred horizontally on its gauge. */
    private Button drainButton(Component label, int centreX, int buttonId) {
        return Button.builder(label, b -> {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }).bounds(leftPos + centreX - DRAIN_BUTTON_W / 2, topPos + DRAIN_BUTTON_Y, DRAIN_BUTTON_W, DRAIN_BUTTON_H)
          .tooltip(Tooltip.create(Component.translatable(
                  "sylenix.menu.chemistry_bench.drain_tooltip")))
          .build();
    }

    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.chemistry_bench.on")
                : Component.translatable("sylenix.menu.chemistry_bench.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // These checks skip widgets that init has not built yet.
        if (onOffButton != null) {
            onOffButton.setMessage(onOffLabel());
        }
        // Enable each drain button only when its tank has fluid.
        if (drainIn1Button != null) drainIn1Button.active = menu.fluidIn1Mb() > 0;
        if (drainIn2Button != null) drainIn2Button.active = menu.fluidIn2Mb() > 0;
        if (drainOutButton != null) drainOutButton.active = menu.fluidOutMb() > 0;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // 1. Panel background + outer chrome.
        theme.paintPanel(gfx, leftPos, topPos, IMG_W, IMG_H);
        theme.paintCornerBrackets(gfx, leftPos, topPos, IMG_W, IMG_H);

        // 2. Top rule + INPUTS / PROCESS / OUTPUTS section labels.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, IMG_W - 16);
        paintColumnLabel(gfx, theme, IN_COL_LEFT,   IN_COL_RIGHT,   "sylenix.menu.chemistry_bench.column.inputs");
        paintColumnLabel(gfx, theme, PROC_COL_LEFT, PROC_COL_RIGHT, "sylenix.menu.chemistry_bench.column.process");
        paintColumnLabel(gfx, theme, OUT_COL_LEFT,  OUT_COL_RIGHT,  "sylenix.menu.chemistry_bench.column.outputs");

        // ----- Slot wells -----
        // Two ore lumps in INPUTS, product + byproduct in OUTPUTS.
        theme.paintSlotInset(gfx, leftPos + ITEM_IN_1_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + ITEM_IN_2_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + ITEM_OUT_X,  topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + BYPRODUCT_X, topPos + SLOT_ROW_Y);
        // Gas-cylinder input well.
        theme.paintSlotInset(gfx, leftPos + GAS_IN_X,   topPos + SLOT_ROW_Y);
        // Glyphs are drawn only for empty slots. Menu slots 0..4 are ore 1, ore 2, product,
        // byproduct and gas cylinder, and must match the menu's slot order.
        paintSlotGlyphs(gfx);

        // Player-inventory slot wells.
        for (int row = 0; row < 3; row++) {
            // Rows are spaced 18 px apart: 135, 153, 171. The last row ends at 189, leaving a 4 px
            // gap before the hotbar at 193.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Fluid drop icons above each gauge.
        paintDropIcon(gfx, leftPos + FLUID_IN_1_X + GAUGE_W / 2 - 2, topPos + ICON_Y, ICON_COLOR_FLUID_IN_1);
        paintDropIcon(gfx, leftPos + FLUID_IN_2_X + GAUGE_W / 2 - 2, topPos + ICON_Y, ICON_COLOR_FLUID_IN_2);
        paintDropIcon(gfx, leftPos + FLUID_OUT_X  + GAUGE_W / 2 - 2, topPos + ICON_Y, ICON_COLOR_FLUID_OUT);

        // ----- Volumetric tank gauges -----
        // Fill fraction = stored / 1000 mB capacity.
        theme.paintVerticalProgress(gfx, leftPos + FLUID_IN_1_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.fluidIn1Mb(), 1000));
        theme.paintVerticalProgress(gfx, leftPos + FLUID_IN_2_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.fluidIn2Mb(), 1000));
        theme.paintVerticalProgress(gfx, leftPos + FLUID_OUT_X,  topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.fluidOutMb(),  1000));

        // Text readouts under each gauge so the player can read the stored
        // amount without hovering.
        paintGaugeReadout(gfx, theme, FLUID_IN_1_CENTRE, menu.fluidIn1Mb());
        paintGaugeReadout(gfx, theme, FLUID_IN_2_CENTRE, menu.fluidIn2Mb());
        paintGaugeReadout(gfx, theme, FLUID_OUT_CENTRE,  menu.fluidOutMb());

        // ----- Progress bar (PROCESS column) -----
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y,
                BAR_W, BAR_H, computeProgressFraction());

        // Inventory divider: label centred between two rules.
        Component divider = Component.translatable("sylenix.menu.chemistry_bench.divider");
        int divW = font.width(divider);
        int totalW = IMG_W - 16;
        // Each side rule gets half of the 288 px span minus the label and an 8 px gap. For a 40 px
        // label, (288 - 40 - 8) / 2 = 120, so the rules run 8..128 and 176..296, and the label at
        // 132..172 has 4 px clear on each side.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + IMG_W - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // ----- Title text -----
        gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        renderStatus(gfx, theme);
        // The label is drawn 3 px above the rule's y, so the text straddles the rule line between
        // the two rule segments.
        gfx.text(font, divider, leftPos + (IMG_W - divW) / 2, topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);
        maybeRenderSlotHint(gfx, mouseX, mouseY);

        // Bind drawer to the block's current facing.
        if (sideConfigDrawer != null) {
            // Facing is read from the client level every frame so the drawer follows a rotated
            // block. If the level is missing or the state has no FACING, the drawer keeps its
            // previous facing.
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                BlockState st = mc.level.getBlockState(menu.blockPos());
                if (st.hasProperty(HorizontalDirectionalBlock.FACING)) {
                    sideConfigDrawer.setFacing(st.getValue(HorizontalDirectionalBlock.FACING));
                }
            }
            sideConfigDrawer.render(gfx, mouseX, mouseY);
        }

        // Slots, items and widgets are drawn by the superclass after the wells and glyphs, so they
        // land on top. Moving this call earlier would hide them under the panel painting.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        // Drawer popup drawn last so it floats above the slots.
        if (sideConfigDrawer != null) sideConfigDrawer.renderPopup(gfx, mouseX, mouseY);
    }

    // ----- Gauge readouts + section labels -----

    /** Paint a tiny integer mB readout under a tank gauge so the
     *  player can read the stored amount without hovering. */
    private void paintGaugeReadout(GuiGraphicsExtractor gfx, MenuTheme theme, int centerX, int mb) {
        boolean shadow = theme.dropShadow();
        Component readout = Component.translatable(
                "sylenix.menu.chemistry_bench.gauge.readout", mb);
        // Centred on the gauge centre. For tank 1, a 20 px readout starts at 54 - 10 = 44.
        int w = font.width(readout);
        gfx.text(font, readout, leftPos + centerX - w / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);
    }

    /** Centre a column label horizontally within [colLeft..colRight] and
     *  paint it at y = COL_LABEL_Y. Used for the three top-row column
     *  headers (INPUTS / PROCESS / OUTPUTS). */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme,
                                   int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        // Integer midpoint, e.g. INPUTS gives (18 + 130) / 2 = 74. Odd label widths shift 1 px
        // left because w / 2 truncates.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    // ----- Slot-glyph paint -----

    /** Paint a placeholder glyph into each of the five item/gas slot wells
     *  while its slot (menu slots 0..4) is empty. */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        if (menu.slots.get(0).getItem().isEmpty()) {
            // The 2 px offset insets each glyph inside the slot well; glyph coordinates are
            // relative to that inset corner.
            paintOreLumpGlyph(gfx, leftPos + ITEM_IN_1_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintOreLumpGlyph(gfx, leftPos + ITEM_IN_2_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintCrystalGlyph(gfx, leftPos + ITEM_OUT_X + 2,  topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintByproductGlyph(gfx, leftPos + BYPRODUCT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(4).getItem().isEmpty()) {
            paintCylinderGlyph(gfx, leftPos + GAS_IN_X + 2, topPos + SLOT_ROW_Y + 2);
        }
    }

    /** Ore-lump silhouette in the bench's ore colour. */
    private static void paintOreLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 6, x + 8, y + 8,  ICON_COLOR_ORE);
        gfx.fill(x + 3, y + 7, x + 9, y + 9,  ICON_COLOR_ORE);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, ICON_COLOR_ORE);
    }

    /** Product-cell glyph - small faceted crystal in a brighter hue. */
    private static void paintCrystalGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 3, x + 7, y + 4, ICON_COLOR_PRODUCT);
        gfx.fill(x + 4, y + 4, x + 8, y + 5, ICON_COLOR_PRODUCT);
        gfx.fill(x + 3, y + 5, x + 9, y + 7, ICON_COLOR_PRODUCT);
        gfx.fill(x + 4, y + 7, x + 8, y + 8, ICON_COLOR_PRODUCT);
        gfx.fill(x + 5, y + 8, x + 7, y + 9, ICON_COLOR_PRODUCT);
    }

    /** Byproduct-cell glyph - small mound in the muted byproduct hue. */
    private static void paintByproductGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 7, x + 4, y + 8,  ICON_COLOR_BYPROD);
        gfx.fill(x + 5, y + 6, x + 6, y + 7,  ICON_COLOR_BYPROD);
        gfx.fill(x + 7, y + 7, x + 8, y + 8,  ICON_COLOR_BYPROD);
        gfx.fill(x + 4, y + 8, x + 5, y + 9,  ICON_COLOR_BYPROD);
        gfx.fill(x + 6, y + 8, x + 7, y + 9,  ICON_COLOR_BYPROD);
        gfx.fill(x + 8, y + 8, x + 9, y + 9,  ICON_COLOR_BYPROD);
        gfx.fill(x + 3, y + 9, x + 9, y + 10, ICON_COLOR_BYPROD);
    }

    /** Gas-cylinder silhouette for the gas-input cell: grey 4 px wide body
     *  with dark caps and a small valve spout in the gas colour. */
    private static void paintCylinderGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 3, x + 8, y + 9, 0xFF888888);
        gfx.fill(x + 4, y + 2, x + 8, y + 3, 0xFF555555);
        gfx.fill(x + 4, y + 9, x + 8, y + 10, 0xFF555555);
        // The valve spout extends to x + 12. With the 2 px inset, it stays within 14 px of the
        // slot's left edge.
        gfx.fill(x + 9, y + 4, x + 12, y + 5, ICON_COLOR_GAS_IN);
        gfx.fill(x + 10, y + 5, x + 12, y + 6, ICON_COLOR_GAS_IN);
        gfx.fill(x + 11, y + 6, x + 12, y + 7, ICON_COLOR_GAS_IN);
    }

    /** 5x7 droplet silhouette with its top-left corner at (x, y). Used as
     *  the fluid-tank icon. */
    private static void paintDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y,     x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x,     y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    // ----- Side-config drawer click routing -----

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The drawer sees clicks first. A click it consumes never reaches the slots or buttons
        // underneath.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseClicked(
                event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll is passed to the drawer; horizontal scroll is ignored there.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // 1000 is the tank capacity, also hard-coded in the gauge fills and tooltips. All of them
        // must change together.
        boolean outputFull = menu.fluidOutMb() >= 1000;
        Component label;
        int dotColor;
        // Status precedence runs paused, needs research, output full, running, idle, no match. The
        // first matching branch wins, so a full output tank shows "output full" even while a
        // recipe has progress left.
        if (!menu.isOn()) {
            label = Component.translatable("sylenix.menu.chemistry_bench.status.paused");
            dotColor = theme.mutedColor();
        } else if (menu.researchBlocked()) {
            label = Component.translatable("sylenix.menu.chemistry_bench.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (menu.hasMatchedRecipe() && outputFull) {
            label = Component.translatable("sylenix.menu.chemistry_bench.status.output_full");
            dotColor = 0xFFC65A2A;
        } else if (menu.hasMatchedRecipe()
                && menu.progressTotal() > 0
                && menu.progressTicks() < menu.progressTotal()) {
            label = Component.translatable("sylenix.menu.chemistry_bench.status.running");
            dotColor = 0xFF6CB85A;
        } else if (menu.hasMatchedRecipe()) {
            label = Component.translatable("sylenix.menu.chemistry_bench.status.idle");
            dotColor = theme.accentColor();
        } else {
            label = Component.translatable("sylenix.menu.chemistry_bench.status.no_match");
            dotColor = 0xFFB89A4A;
        }
        int labelW = font.width(label);
        // Status text is right-aligned 8 px from the panel's right edge. The 3x3 dot sits 7 px
        // left of the text start, leaving a 4 px gap before it.
        int rightX = leftPos + IMG_W - 8;
        int textX = rightX - labelW;
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    private void maybeRenderSlotHint(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Empty item-slot hovers.
        if (hoveringRect(mouseX, mouseY, ITEM_IN_1_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.chemistry_bench.slot_hint.item_in"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, ITEM_IN_2_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.chemistry_bench.slot_hint.item_in"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, ITEM_OUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.chemistry_bench.slot_hint.item_out"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, BYPRODUCT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(3).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.chemistry_bench.slot_hint.byproduct"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, GAS_IN_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(4).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.chemistry_bench.slot_hint.gas_cylinder"), mouseX, mouseY);
            return;
        }

        // Gauge hovers - show fluid name + volume + capacity.
        ChemistryBenchBlockEntity bench = clientBench();
        if (hoveringRect(mouseX, mouseY, FLUID_IN_1_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, gaugeTooltip(
                    bench == null ? null : bench.fluidIn1(),
                    menu.fluidIn1Mb(), "fluid_in"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, FLUID_IN_2_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, gaugeTooltip(
                    bench == null ? null : bench.fluidIn2(),
                    menu.fluidIn2Mb(), "fluid_in"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, FLUID_OUT_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, gaugeTooltip(
                    bench == null ? null : bench.fluidOut(),
                    menu.fluidOutMb(), "fluid_out"), mouseX, mouseY);
        }
    }

    private ChemistryBenchBlockEntity clientBench() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        BlockEntity be =
                mc.level.getBlockEntity(menu.blockPos());
        // Returns null when no level is loaded or the block entity at the position is missing or
        // of another type.
        return be instanceof ChemistryBenchBlockEntity bench ? bench : null;
    }

    private Component gaugeTooltip(FluidStack stack, int mb, String labelKey) {
        // A null or empty stack uses the per-label key with amount and capacity. Only a stack
        // holding fluid gets the named form.
        if (stack == null || stack.isEmpty()) {
            return Component.translatable("sylenix.menu.chemistry_bench.gauge." + labelKey,
                    mb, 1000);
        }
        return Component.translatable(
                "sylenix.menu.chemistry_bench.gauge.fluid_named",
                stack.getHoverName(), mb, 1000);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // The test is half-open in screen space, with x and y given relative to the panel. A 16 px
        // slot at x = 40 covers leftPos+40 up to leftPos+55.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    /** Returns mb / capacity as a float in [0, 1], defensively clamped. */
    private static float fillFraction(int amount, int capacity) {
        // A zero or negative capacity returns 0 instead of dividing by zero. The clamp keeps
        // overfill and negative amounts in range, e.g. 1250 / 1000 gives 1.0.
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) amount / (float) capacity));
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A zero or negative total means nothing is in progress, so the bar draws empty and there
        // is no division by zero.
        if (total <= 0) return 0f;
        return Math.min(1f, Math.max(0f, (float) menu.progressTicks() / (float) total));
    }
}
