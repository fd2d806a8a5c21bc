package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.gui.sideconfig.SideConfigDrawer;
import com.sylenix.client.gui.sideconfig.SideConfigToggleButton;
import com.sylenix.client.menu.RotationalLoadReadout;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t2_steam.block.CementMixerEndpoints;
import com.sylenix.tier.t2_steam.menu.CementMixerMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side screen for the Cement Mixer. Layered on {@link #extractRenderState}.
 * Renders, top to bottom:
 *
 * <ol>
 *   <li>Panel chrome - panel, corner brackets and header rule, all painted through
 *       {@link MenuTheme}.</li>
 *   <li>Status dot + label - a 3x3 dot hand-drawn via {@link GuiGraphicsExtractor#fill}
 *       followed by the status text; the dot colour reflects the current state.</li>
 *   <li>Two-column body: LEFT column = materials (Quicklime, Sand, Gravel in, progress bar,
 *       output, ON/OFF button, rotational load readout), RIGHT column = instruments
 *       (water gauge + mB readout).</li>
 *   <li>Slot glyphs - hand-drawn placeholder glyphs in empty input/output slots.</li>
 *   <li>Inventory grid - theme cradles for every slot tile.</li>
 * </ol>
 *
 * <p>Side-config drawer integration: a {@link SideConfigToggleButton} floats off the
 * panel's right edge; clicking it opens a {@link SideConfigDrawer} keyed to the Cement
 * Mixer's endpoint spec ({@link CementMixerEndpoints#spec()}). While open, the drawer
 * bounds are reported via {@link #additionalExclusionRects} so JEI keeps clear of it.
 *
 * <p>The screen reads only synced menu values; never touches the BE directly.
 */
public class CementMixerScreen extends AbstractContainerScreen<CementMixerMenu>
        implements SylenixExclusionHandler.JeiExclusionAware {

    //  - layout constants (template-relative) ----------------------------------

    /** Wider than classic so the two-column body has room to breathe. */
    private static final int IMG_W = 260;
    /** Taller than classic; the player inventory sits below a divider rule. */
    private static final int IMG_H = 206;

    /** Top thin-rule y above the column heads. */
    private static final int RULE_HEAD_Y = 18;
    /** Left-column / right-column header band y. */
    private static final int COL_LABEL_Y = 22;

    //  - left column (MATERIAL): input slots, progress bar, output slot + ON/OFF button -----

    /** Shared y of the input and output slot row. */
    private static final int SLOT_ROW_Y = 34;
    /**
     * The material column spans x 18..146, so its header centres at x 82.
     */
    private static final int MAT_COL_LEFT  = 18;
    private static final int MAT_COL_RIGHT = 146;

    /**
     * Input cradles sit on an 18 px pitch.
     */
    private static final int QUICKLIME_X = 32;
    private static final int SAND_X      = 50;
    private static final int GRAVEL_X    = 68;
    /** Horizontal progress bar between the inputs and the output. */
    private static final int BAR_X = MAT_COL_LEFT + 70;
    /**
     * BAR_Y is 44, so the 6 px bar occupies y 44..50, inside the 16 px slot row (34..50).
     */
    private static final int BAR_Y = SLOT_ROW_Y + 10;
    /**
     * The bar spans x 88..112 and ends 4 px before the output cradle at x 116.
     */
    private static final int BAR_W = 24;
    private static final int BAR_H = 6;
    /** Output slot right of the progress bar. */
    private static final int OUTPUT_X    = MAT_COL_LEFT + 98;
    /**
     * The button spans x 54..110 and y 58..72, below the slot row.
     */
    private static final int BUTTON_X = MAT_COL_LEFT + 36;
    private static final int BUTTON_Y = 58;
    private static final int BUTTON_W = 56;
    private static final int BUTTON_H = 14;

    //  - right column (INSTRUMENTS): vertical water gauge -

    private static final int INST_COL_LEFT  = 158;
    /**
     * Ends 8 px in from the 260 px panel edge, matching the left-side margin.
     */
    private static final int INST_COL_RIGHT = 252;

    private static final int GAUGE_W = 12;
    private static final int GAUGE_H = 32;

    /** Right-column vertical offset applied on top of the slot row. */
    private static final int INST_Y_SHIFT = 8;
    /** Water icon directly above the water gauge. */
    private static final int ICON_Y    = SLOT_ROW_Y + INST_Y_SHIFT - 10;
    /**
     * GAUGE_Y is 42 and the gauge is 32 px tall (42..74), so the readout at READOUT_Y 76 clears it
     * by 2 px. ICON_Y is 32.
     */
    private static final int GAUGE_Y   = SLOT_ROW_Y + INST_Y_SHIFT;
    /** Readout row below the water gauge. */
    private static final int READOUT_Y = GAUGE_Y + 34;

    /**
     * (158 + 252) / 2 = 205; the 12 px gauge at WATER_GAUGE_X 199 spans 199..211 around it.
     */
    private static final int WATER_CENTER_X = (INST_COL_LEFT + INST_COL_RIGHT) / 2;

    /** WATER gauge centred on {@link #WATER_CENTER_X}. */
    private static final int WATER_GAUGE_X = WATER_CENTER_X - 6;

    //  - vertical column divider ------------------------------------------------

    /** Visual divider between the LEFT (materials) and RIGHT (instruments) columns. Spans
     *  from just below the header rule down to the readout row. */
    private static final int DIVIDER_TOP    = RULE_HEAD_Y + 6;
    /**
     * The divider runs y 24..76, ending at the readout row.
     */
    private static final int DIVIDER_BOTTOM = READOUT_Y;
    /**
     * x 152 is the midpoint of the 12 px gap between the material column (ends 146) and the
     * instrument column (starts 158).
     */
    private static final int DIVIDER_X      = 152;

    //  - player inventory grid (centred under the two-column body) -------------

    /** y of the labelled divider rule above the player inventory. */
    private static final int SATCHEL_Y = 116;
    /**
     * Inventory rows at y 127, 145 and 163. The hotbar at 185 leaves a 4 px gap after the third
     * row (163 + 18 = 181). INV_X 49 centres the 162 px grid, since (260 - 162) / 2 = 49.
     */
    private static final int INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    /** Left edge of the centred 9-column player inventory grid. */
    private static final int INV_X = 49;

    //  - theme-icon colours (hand-painted; not bundled UI textures) ------------

    private static final int ICON_COLOR_QUICKLIME = 0xFFE8E0C8; // pale quicklime
    private static final int ICON_COLOR_SAND      = 0xFFD4B570; // tan
    private static final int ICON_COLOR_GRAVEL    = 0xFF8E8E8E; // grey gravel
    private static final int ICON_COLOR_CONCRETE  = 0xFFA0A0A0; // light grey concrete
    private static final int ICON_COLOR_WATER     = 0xFF4A82B8; // water blue

    /**
     * Null until init() runs; containerTick checks for that.
     */
    private Button onOffButton;

    /** Side-config drawer; built in {@link #init()} once {@code leftPos}/{@code topPos} are known. */
    private SideConfigDrawer sideConfigDrawer;

    /**
     * Reports the drawer bounds as a JEI exclusion area while the side-config drawer is
     * open; otherwise no extra rect.
     */
    @Override
    public List<Rect2i> additionalExclusionRects() {
        // The null check covers calls that arrive before init() has built the drawer. A closed
        // drawer reports an empty list rather than a zero-size rect.
        return sideConfigDrawer != null && sideConfigDrawer.isOpen()
                ? List.of(sideConfigDrawer.bounds())
                : List.of();
    }

    public CementMixerScreen(CementMixerMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title, IMG_W, IMG_H);
        // Hides the built-in title and inventory labels off-panel; both the title and the divider
        // label are drawn by hand.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // The click only sends button id 0 to the server; the local on/off state is not flipped
        // here. The label catches up through containerTick once the synced isOn value changes.
        onOffButton = Button.builder(onOffLabel(),
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(onOffButton);

        // Built after super.init() so that leftPos and topPos hold this frame's position. init()
        // runs again on resize, so the drawer is rebuilt and laid out anew.
        sideConfigDrawer = new SideConfigDrawer(
                CementMixerEndpoints.spec(),
                menu::faceFor,
                menu,
                Component.translatable("sylenix.sideconfig.title"));
        sideConfigDrawer.layout(leftPos, topPos, imageWidth, imageHeight);
        // Sits 4 px right of the panel edge, outside the panel. The open-state supplier tolerates
        // a drawer that is not built yet.
        SideConfigToggleButton toggle = new SideConfigToggleButton(
                leftPos + imageWidth + 4, topPos + 4,
                b -> sideConfigDrawer.toggle(),
                () -> sideConfigDrawer != null && sideConfigDrawer.isOpen());
        addRenderableWidget(toggle);
    }

    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.cement_mixer.on")
                : Component.translatable("sylenix.menu.cement_mixer.off");
    }

    /**
     * Refreshes the button text every tick, so a server-side toggle shows up without reopening the
     * screen.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        if (onOffButton != null) {
            onOffButton.setMessage(onOffLabel());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Column heads (labels only)
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, "sylenix.menu.cement_mixer.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, "sylenix.menu.cement_mixer.column.instruments");

        // Vertical divider rule between LEFT and RIGHT columns, in the muted colour at
        // half alpha so it never reads as a foreground element.
        {
            // Keeps the muted colour's RGB and forces alpha to 0x80, e.g. 0xFF8A7F70 becomes
            // 0x808A7F70.
            int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
            gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                     leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM,
                     dividerColor);
        }

        //  - LEFT column: input and output slot cradles ------------------------
        theme.paintSlotInset(gfx, leftPos + QUICKLIME_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + SAND_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + GRAVEL_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + SLOT_ROW_Y);

        // Hand-drawn placeholder glyphs in empty input/output slots so the player can
        // identify what goes where.
        paintSlotGlyphs(gfx);

        //  - player inventory grid (recessed cradles) -----------------------
        for (int row = 0; row < 3; row++) {
            int slotY = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                int x = leftPos + INV_X + col * 18;
                theme.paintSlotInset(gfx, x, slotY);
            }
        }
        for (int col = 0; col < 9; col++) {
            int x = leftPos + INV_X + col * 18;
            theme.paintSlotInset(gfx, x, topPos + HOTBAR_Y);
        }

        //  - RIGHT column: water gauge with droplet icon and mB readout -----
        int dropletW = 6;
        // Droplet x is 199 + 6 - 2 = 203, and the 5 px icon spans 203..208, roughly over the gauge
        // centre at 205.
        paintWaterDropIcon(gfx, leftPos + WATER_GAUGE_X + dropletW - 2, topPos + ICON_Y, ICON_COLOR_WATER);

        // A 1000 mB scale: 250 mB fills a quarter of the gauge, and values outside 0..1000 are
        // clamped.
        theme.paintVerticalProgress(gfx, leftPos + WATER_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.waterMb(), 1000));
        Component waterReadout = Component.translatable(
                "sylenix.menu.cement_mixer.gauge.water.readout", menu.waterMb());
        int rw = this.font.width(waterReadout);
        // Centres the readout text on x 205, the same centre as the gauge.
        gfx.text(this.font, waterReadout, leftPos + WATER_CENTER_X - rw / 2,
                topPos + READOUT_Y, theme.mutedColor(), shadow);

        //  - step-bar fill bar (centre strip) -----------------------------------
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H, computeProgressFraction());

        //  - rotational load readout --------------------------------------------
        RotationalLoadReadout.draw(
                gfx, theme, this.font,
                leftPos + MAT_COL_LEFT + 4, topPos + READOUT_Y + 2,
                MAT_COL_RIGHT - MAT_COL_LEFT - 8,
                menu.rpm(), menu.ratedRpm(),
                menu.wear(), menu.wearMax());

        //  - labelled divider rule above the player inventory -------------------
        // The theme paintRule primitive only fills exactly `width` px; we split the rule
        // into two segments around the label so the label sits in the break of the line.
        Component divider = Component.translatable("sylenix.menu.cement_mixer.divider");
        int divW = this.font.width(divider);
        // Worked example with a 40 px label: totalW 244 gives eachRule (244 - 40 - 8) / 2 = 98.
        // The rules then cover x 8..106 and 154..252, and the label at 110..150 has 4 px clear on
        // each side.
        int totalW = imageWidth - 8 - 8;
        int eachRule = (totalW - divW - 8) / 2;
        int dividerY = topPos + SATCHEL_Y;
        theme.paintRule(gfx, leftPos + 8, dividerY, eachRule);
        // The right rule is anchored to the right margin, so an odd leftover pixel from the
        // division widens the gap instead of shifting the line.
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, dividerY, eachRule);

        gfx.text(this.font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);
        // Drawn after the panel fill so the status dot and text are not painted over.
        renderStatus(gfx, theme);
        gfx.text(this.font, divider, leftPos + (imageWidth - divW) / 2, dividerY - 3,
                theme.mutedColor(), shadow);

        // Queued before the super call. Slot-item tooltips handled by the base screen can still
        // claim the frame afterwards.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // Drawer follows the block's horizontal facing so its face labels match the world.
        // Re-applied per frame because the block can be rotated while the screen is open.
        if (sideConfigDrawer != null) {
            // The block at the menu's position may lack FACING, for example after it has been
            // replaced. In that case the drawer keeps the last facing it was given.
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                BlockState state = mc.level.getBlockState(menu.blockPos());
                if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
                    sideConfigDrawer.setFacing(state.getValue(HorizontalDirectionalBlock.FACING));
                }
            }
            sideConfigDrawer.render(gfx, mouseX, mouseY);
        }

        // Slots and widgets render via the super call, after the drawer backdrop.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        // Drawer popup paints last so it sits above the slots.
        if (sideConfigDrawer != null) {
            sideConfigDrawer.renderPopup(gfx, mouseX, mouseY);
        }
    }

    //  - drawer input dispatch

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The drawer gets first refusal on clicks. A consumed click never reaches slots or
        // widgets, so clicks inside an open drawer cannot pick up items behind it.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed to the drawer.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    //  - render helpers (theme-icon convention: hand-drawn) ----------------

    /** Column header label centred between {@code colLeft} and {@code colRight}. */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme, int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = this.font.width(label);
        // Example: the material column gives cx = (18 + 146) / 2 = 82, and the label starts half
        // its width left of that.
        int cx = (colLeft + colRight) / 2;
        gfx.text(this.font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    /** Paints a placeholder glyph into each of the four machine slots while it is empty. */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Relies on the menu's first four slots being quicklime, sand, gravel and output, in that
        // order.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintQuicklimeGlyph(gfx, leftPos + QUICKLIME_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintSandGlyph(gfx, leftPos + SAND_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintGravelGlyph(gfx, leftPos + GRAVEL_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintConcreteGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
    }

    /**
     * Glyph pixels stay within x+2..x+10 and y+3..y+10, so they stay inside the 16 px cradle after
     * the +2 slot offset.
     */
    private static void paintQuicklimeGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 4, x + 9, y + 9, ICON_COLOR_QUICKLIME);
        gfx.fill(x + 4, y + 3, x + 8, y + 4, ICON_COLOR_QUICKLIME);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, ICON_COLOR_QUICKLIME);
    }

    private static void paintSandGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 7, x + 4, y + 8, ICON_COLOR_SAND);
        gfx.fill(x + 5, y + 6, x + 6, y + 7, ICON_COLOR_SAND);
        gfx.fill(x + 7, y + 5, x + 8, y + 6, ICON_COLOR_SAND);
        gfx.fill(x + 4, y + 9, x + 5, y + 10, ICON_COLOR_SAND);
        gfx.fill(x + 6, y + 8, x + 7, y + 9, ICON_COLOR_SAND);
        gfx.fill(x + 8, y + 7, x + 9, y + 8, ICON_COLOR_SAND);
        gfx.fill(x + 2, y + 8, x + 3, y + 9, ICON_COLOR_SAND);
        gfx.fill(x + 9, y + 9, x + 10, y + 10, ICON_COLOR_SAND);
    }

    private static void paintGravelGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 2, y + 4, x + 5, y + 7, ICON_COLOR_GRAVEL);
        gfx.fill(x + 6, y + 6, x + 9, y + 9, ICON_COLOR_GRAVEL);
        gfx.fill(x + 4, y + 8, x + 7, y + 10, ICON_COLOR_GRAVEL);
        gfx.fill(x + 8, y + 3, x + 10, y + 5, ICON_COLOR_GRAVEL);
    }

    private static void paintConcreteGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 3, x + 9, y + 9, ICON_COLOR_CONCRETE);
        gfx.fill(x + 2, y + 9, x + 10, y + 10, ICON_COLOR_CONCRETE);
        gfx.fill(x + 4, y + 4, x + 5, y + 5, 0xFFB8B8B8);
        gfx.fill(x + 7, y + 6, x + 8, y + 7, 0xFFB8B8B8);
    }

    private static void paintWaterDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y, x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x, y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    /** Status dot + label (3x3 coloured square + text). Drawn top-right.
     *
     *  <p>State priority (first match wins): pause -&gt; research block -&gt; no SU -
     *  &gt; waiting on water -&gt; bogging -&gt; running -&gt; idle. The water-starvation
     *  state outranks bogging so an empty water tank is reported instead of an
     *  overloaded axle. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;
        // A paused mixer reports only "paused", even when it is also research-blocked, unpowered
        // or dry.
        if (!menu.isOn()) {
            label = Component.translatable("sylenix.menu.cement_mixer.status.paused");
            dotColor = theme.mutedColor();
        } else if (menu.researchBlocked()) {
            label = Component.translatable("sylenix.menu.cement_mixer.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (!menu.suAvailable()) {
            // No rotation at all to drive the axle - distinct from bogging (axle spinning but
            // heavily overloaded). Same red dot, but different copy.
            label = Component.translatable("sylenix.menu.cement_mixer.status.no_su");
            dotColor = 0xFFB04A4A;
        } else if (menu.waterMb() <= 0) {
            // Water-starved - shown before bogging.
            label = Component.translatable("sylenix.menu.cement_mixer.status.no_water");
            dotColor = 0xFF7A6CB8;
        } else if (menu.bogging()) {
            // Amber warning dot: reduced throughput.
            label = Component.translatable("sylenix.menu.load.bogging");
            dotColor = 0xFFC65A2A;
        } else if (menu.hasMatchedRecipe()) {
            // Output-aware status copy: "CONCRETE" for kind 2, "MORTAR" otherwise.
            int kind = menu.recipeKind();
            String key = (kind == 2)
                    ? "sylenix.menu.cement_mixer.status.concrete"
                    : "sylenix.menu.cement_mixer.status.mortar";
            label = Component.translatable(key);
            dotColor = 0xFF6CB85A;
        } else {
            label = Component.translatable("sylenix.menu.cement_mixer.status.idle");
            dotColor = theme.accentColor();
        }
        int labelW = this.font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // Puts the 3 px dot 4 px left of the label, i.e. 7 px left of textX.
        int dotX = textX - 4 - 3;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * First match wins and only one tooltip is shown. Input hints appear only while the slot is
     * empty. The output slot has no hint, and the gauge tooltip shows at any water level.
     */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (hovering(mouseX, mouseY, QUICKLIME_X, SLOT_ROW_Y) &&
            menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.cement_mixer.slot_hint.quicklime"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, SAND_X, SLOT_ROW_Y) &&
            menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.cement_mixer.slot_hint.sand"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, GRAVEL_X, SLOT_ROW_Y) &&
            menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.cement_mixer.slot_hint.gravel"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, WATER_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.cement_mixer.gauge.water",
                    menu.waterMb(), 1000), mouseX, mouseY);
        }
    }

    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        // A slot's hover area is the 16x16 item tile, measured from its template-relative
        // top-left.
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // Half-open bounds: a pixel at x + w or y + h lies outside, so neighbouring rects never
        // both match.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private static float fillFraction(int amount, int capacity) {
        // A non-positive capacity yields an empty gauge instead of dividing by zero. A negative
        // amount also clamps to 0.
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) amount / capacity));
    }

    /** Step-bar fill = progress_ticks / progress_total, clamped to [0, 1], or 0 when idle. */
    private float computeProgressFraction() {
        int total = menu.progressTotal();
        if (total <= 0) return 0f;
        // Example: 30 of 120 ticks gives 0.25. Ticks past the total clamp to a full bar.
        return Math.min(1f, Math.max(0f, (float) menu.progressTicks() / total));
    }
}
