package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.gui.sideconfig.SideConfigDrawer;
import com.sylenix.client.gui.sideconfig.SideConfigToggleButton;
import com.sylenix.client.menu.RotationalLoadReadout;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilEndpoints;
import com.sylenix.tier.t1_mechanical.menu.TripHammerMenu;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Trip Hammer menu screen.
 *
 * <p>Renders the menu as a themed panel rather than vanilla chest geometry:
 * outer bracket corners, a rule under the panel title, a divider rule above the
 * satchel with a MUTED label floating over it, and the panel title.
 *
 * <p>Two real slots — input and result — are painted as theme slot insets,
 * with hint glyphs while they are empty.
 *
 * <p>The mode toggle button cycles CRUSH → PLATE → QUENCH. The rotational-load
 * readout (RPM/wear) is rendered via {@link RotationalLoadReadout}; the BOGGING
 * label is painted into the status row when the menu reports bogging.
 */
public class TripHammerScreen extends AbstractContainerScreen<TripHammerMenu>
        implements SylenixExclusionHandler.JeiExclusionAware {

    // --- Layout ---
    private static final int IMG_W = 212;
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y     = 18;
    private static final int SLOT_ROW_Y      = 34;
    private static final int SATCHEL_Y       = 116;
    private static final int INV_Y           = 127;
    private static final int HOTBAR_Y        = 185;

    private static final int INPUT_X  = 44;
    private static final int OUTPUT_X = 152;

    // Progress bar between the two slots; display value driven by menu sync.
    private static final int BAR_X = 64;
    private static final int BAR_Y = 44;
    private static final int BAR_W = 84;
    private static final int BAR_H = 6;

    // Mode toggle button, cycling CRUSH/PLATE/QUENCH.
    // Sits between the two slots in the gap above the rotational-load rule
    // (readout anchored at y=78).
    private static final int MODE_BTN_W = 64;
    private static final int MODE_BTN_H = 18;
    private static final int MODE_BTN_X = 74;   // centered between slots
    private static final int MODE_BTN_Y = 58;   // just below the progress bar

    // 9-slot main-inventory column inset.
    private static final int INV_X = 25;

    // Per-item glyph colors for empty-slot hints.
    private static final int ICON_COLOR_INGOT = 0xFFBEBEBE;
    private static final int ICON_COLOR_PLATE = 0xFFC8C8C8;

    /** JEI button-collision exclusion — see {@link SylenixExclusionHandler}. */
    @Override
    public List<Rect2i> additionalExclusionRects() {
        // A JEI exclusion area is reported only while the drawer is open; a closed drawer reserves
        // nothing.
        return sideConfigDrawer != null && sideConfigDrawer.isOpen()
                ? List.of(sideConfigDrawer.bounds())
                : List.of();
    }

    private Button modeButton;
    private SideConfigDrawer sideConfigDrawer;

    public TripHammerScreen(TripHammerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // The vanilla title is pushed off screen because line 192 paints the themed title.
        this.titleLabelY = -1000;                       // suppressed; panel paints its own
        // The vanilla inventory label is pushed above the panel; the satchel divider label takes
        // its place.
        this.inventoryLabelY = -1000;  // off-canvas — satchel rule occupies that slot
    }

    @Override
    protected void init() {
        super.init();
        modeButton = Button.builder(
                modeButtonLabel(),
                b -> Minecraft.getInstance().gameMode
                        .handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + MODE_BTN_X, topPos + MODE_BTN_Y, MODE_BTN_W, MODE_BTN_H)
                .build();
        addRenderableWidget(modeButton);

        // Drawer chips driven by TripHammerAnvilEndpoints.
        sideConfigDrawer = new SideConfigDrawer(
                TripHammerAnvilEndpoints.spec(), menu::faceFor, menu,
                Component.translatable("sylenix.sideconfig.title"));
        // This needs leftPos/topPos, which super.init() sets, so it must follow that call.
        sideConfigDrawer.layout(leftPos, topPos, imageWidth, imageHeight);

        // NORTH is used when there is no client level or the block state has no horizontal FACING.
        Direction hammerFacing = Direction.NORTH;
        Minecraft hammerMc = Minecraft.getInstance();
        if (hammerMc.level != null) {
            BlockState bs =
                    hammerMc.level.getBlockState(menu.blockPos());
            if (bs.hasProperty(HorizontalDirectionalBlock.FACING)) {
                hammerFacing = bs.getValue(HorizontalDirectionalBlock.FACING);
            }
        }
        sideConfigDrawer.setFacing(hammerFacing);

        // The toggle sits 4 px to the right of the panel's right edge, outside the themed frame.
        SideConfigToggleButton toggle = new SideConfigToggleButton(
                leftPos + imageWidth + 4, topPos + 4,
                b -> sideConfigDrawer.toggle(),
                () -> sideConfigDrawer != null && sideConfigDrawer.isOpen());
        addRenderableWidget(toggle);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // The mode is changed on the server and arrives through menu sync, so the label built in
        // init() is rebuilt every tick rather than changed when the button is clicked.
        if (modeButton != null) modeButton.setMessage(modeButtonLabel());
    }

    /** Mode-button face label (CRUSH / PLATE / QUENCH). */
    private Component modeButtonLabel() {
        return Component.translatable(switch (currentMode()) {
            case CRUSH  -> "sylenix.menu.trip_hammer.mode.crush";
            case PLATE  -> "sylenix.menu.trip_hammer.mode.plate";
            case QUENCH -> "sylenix.menu.trip_hammer.mode.quench";
        });
    }

    /** Synced mode ordinal → enum, wrapped into the valid range. */
    private HammerMode currentMode() {
        int ord = menu.currentModeOrdinal();
        HammerMode[] values = HammerMode.values();
        // Any synced int maps into the enum, so a stale or out-of-range value cannot throw; with
        // the three modes, -1 gives QUENCH and 4 gives PLATE.
        return values[Math.floorMod(ord, values.length)];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        theme.paintSlotInset(gfx, leftPos + INPUT_X,  topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + SLOT_ROW_Y);
        paintSlotGlyphs(gfx);

        // Three rows at an 18 px pitch fall at y 127, 145 and 163; the hotbar at 185 sits 4 px
        // below the last row's bottom edge at 181.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                computeProgressFraction());

        // Rotational-load readout — RPM/wear numeric + bar.
        RotationalLoadReadout.draw(
                gfx, theme, this.font,
                leftPos + 44, topPos + BAR_Y + 34, 124,
                menu.currentRpm(), menu.ratedRpm(),
                menu.wear(), menu.wearMax());

        Component divider = Component.translatable("sylenix.menu.trip_hammer.divider");
        int divW = this.font.width(divider);
        int totalW = imageWidth - 16;
        // Two equal rules flank the centered label with 4 px of gap on each side; a 40 px label
        // gives (196 - 40 - 8) / 2 = 74 px per rule.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8,                        topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        gfx.text(this.font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);
        renderStatus(gfx, theme);
        gfx.text(this.font, divider,
                leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // The tooltip is only queued for the next frame here, so calling it before super does not
        // hide it.
        maybeRenderTooltip(gfx, mouseX, mouseY);
        if (sideConfigDrawer != null) sideConfigDrawer.render(gfx, mouseX, mouseY);
        // Order matters: the drawer body is drawn before the widgets and slots, and its popup
        // after them so it covers them.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        // Popup drawn after the widgets so it sits on top.
        if (sideConfigDrawer != null) sideConfigDrawer.renderPopup(gfx, mouseX, mouseY);
    }

    /** Forward drawer handle/popup clicks first; fall through to default handling if no hit. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The drawer sees the click first so a click on its handle or popup is not also taken as a
        // slot click underneath.
        if (sideConfigDrawer != null
                && sideConfigDrawer.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (sideConfigDrawer != null
                && sideConfigDrawer.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Hint glyphs anchor at the inner content origin (slot + 2) and are
        // only drawn while the slot is empty.
        if (menu.slots.get(0).getItem().isEmpty())
            paintIngotGlyph(gfx, leftPos + INPUT_X + 2, topPos + SLOT_ROW_Y + 2);
        if (menu.slots.get(1).getItem().isEmpty())
            paintPlateGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + SLOT_ROW_Y + 2);
    }

    private static void paintIngotGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // 8×3 fill narrower at ends = ingot silhouette.
        gfx.fill(x + 2, y + 5, x + 10, y + 8, ICON_COLOR_INGOT);
        gfx.fill(x + 3, y + 4, x + 9,  y + 5, ICON_COLOR_INGOT);
        gfx.fill(x + 3, y + 8, x + 9,  y + 9, ICON_COLOR_INGOT);
    }

    private static void paintPlateGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 2, y + 5, x + 10, y + 8, ICON_COLOR_PLATE);
        gfx.fill(x + 3, y + 6, x + 9,  y + 7, 0xFFE8E8E8);
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int rpm = menu.currentRpm();
        // Research block takes the status slot first, then bogging, then the
        // idle / RPM label.
        Component label;
        int dotColor;
        // Only one status shows. A research block outranks bogging, and bogging outranks the
        // idle/RPM text.
        if (menu.researchBlocked()) {
            label = Component.translatable("sylenix.menu.trip_hammer.status.needs_research");
            dotColor = 0xFFB04A4A;   // muted red
        } else if (menu.bogging()) {
            label = Component.translatable("sylenix.menu.load.bogging");
            dotColor = 0xFFC65A2A;   // burnt orange — "excessive load"
        } else {
            // A non-positive RPM counts as idle, the same test stateDotColor and the status
            // tooltip use.
            label = rpm <= 0
                    ? Component.translatable("sylenix.menu.trip_hammer.status.idle")
                    : Component.translatable("sylenix.menu.status.rpm", rpm);
            dotColor = stateDotColor(theme);
        }
        int labelW = this.font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        // This leaves 7 px before the text: a 3 px dot and a 4 px gap.
        int dotX   = textX - 7;
        int dotY   = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** Dot color — accent (ready) / muted (idle) / blue (quench-active) / sepia (active-dry). */
    private int stateDotColor(MenuTheme theme) {
        int rpm      = menu.currentRpm();
        int progress = menu.progressTicks();
        int total    = menu.progressTotal();
        if (rpm <= 0) return theme.mutedColor();                          // dark / offline
        // Strict bounds: progress equal to total counts as ready, not striking, and zero progress
        // also counts as ready.
        if (total > 0 && progress > 0 && progress < total) {              // mid-crush
            return menu.wetActive() ? 0xFF3A7AC8 : 0xFFCC8030;           // cool / sepia
        }
        return theme.accentColor();                                       // ready
    }

    /** Per-slot tooltip (input/output empty, mode button). */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Slot-empty tooltips — mode-aware for the input slot. We compute a
        // content-space bounding box (16×16) to match vanilla's slot hit detection.
        if (hoveringRect(mouseX, mouseY, INPUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(0).getItem().isEmpty()) {
            String key = switch (currentMode()) {
                case CRUSH  -> "sylenix.menu.trip_hammer.slot_hint.input_crush";
                case PLATE  -> "sylenix.menu.trip_hammer.slot_hint.input_plate";
                case QUENCH -> "sylenix.menu.trip_hammer.slot_hint.input_quench";
            };
            gfx.setTooltipForNextFrame(this.font, Component.translatable(key), mouseX, mouseY);
            // Each branch returns, so at most one tooltip shows per frame. Slot hints win over the
            // mode button, and the mode button wins over the status row.
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUTPUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(
                    this.font,
                    Component.translatable("sylenix.menu.trip_hammer.slot_hint.output"),
                    mouseX, mouseY);
            return;
        }
        // Mode button hover tooltip.
        if (modeButton != null && modeButton.isHovered()) {
            String key = switch (currentMode()) {
                case CRUSH  -> "sylenix.menu.trip_hammer.mode_tooltip.crush";
                case PLATE  -> "sylenix.menu.trip_hammer.mode_tooltip.plate";
                case QUENCH -> "sylenix.menu.trip_hammer.mode_tooltip.quench";
            };
            gfx.setTooltipForNextFrame(this.font, Component.translatable(key), mouseX, mouseY);
            return;
        }
        // Otherwise fall back to the status-row tooltip.
        maybeRenderStatusTooltip(gfx, mouseX, mouseY);
    }

    /** Right-side status-row hover — RPM/state explanation tooltip. */
    private void maybeRenderStatusTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int hoverX0 = leftPos + imageWidth / 2;
        int hoverX1 = leftPos + imageWidth - 4;
        int hoverY0 = topPos + 4;
        int hoverY1 = topPos + 16;
        // Unlike hoveringRect, this box is inclusive on both edges. It covers the right half of
        // the header row, from x = width/2 to 4 px short of the right edge and y 4 to 16.
        if (mouseX < hoverX0 || mouseX > hoverX1
                || mouseY < hoverY0 || mouseY > hoverY1) return;
        int rpm      = menu.currentRpm();
        int progress = menu.progressTicks();
        int total    = menu.progressTotal();
        Component tip;
        if (rpm <= 0) {
            tip = Component.translatable("sylenix.menu.trip_hammer.tooltip.idle");
        } else if (total > 0 && progress > 0 && progress < total) {
            tip = menu.wetActive()
                    ? Component.translatable("sylenix.menu.trip_hammer.tooltip.striking_quench", rpm)
                    : Component.translatable("sylenix.menu.trip_hammer.tooltip.striking", rpm);
        } else {
            tip = Component.translatable("sylenix.menu.trip_hammer.tooltip.ready", rpm);
        }
        gfx.setTooltipForNextFrame(this.font, tip, mouseX, mouseY);
    }

    /**
     * x and y are relative to the panel origin. The test is half-open, so a 16-wide box at x
     * covers x to x+15.
     */
    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        return mouseX >= sx && mouseX < sx + w
                && mouseY >= sy && mouseY < sy + h;
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A zero or negative total draws an empty bar instead of dividing by zero. Otherwise the
        // ratio is clamped to 0..1: 30/120 gives 0.25 and 150/120 gives 1.
        if (total <= 0) return 0f;
        return Math.min(1f, Math.max(0f, menu.progressTicks() / (float) total));
    }
}
