/*
 * Draws the Edge Runner container screen by hand each frame from the menu's synced values. It
 * paints the panel, slot insets, empty-slot glyphs, a progress bar, a wet chip, the rotational
 * load readout, a status label with a dot, and a divider over the player inventory. A side-config
 * drawer built in init sits beside the panel: its body is drawn before the slots and widgets, its
 * popup after them, and it gets the first chance to handle clicks and scrolls. renderWetChip
 * stores the chip's rectangle in fields, and maybeRenderTooltip reads them later in the same
 * frame, so hover tests use the bounds just drawn. At most one tooltip is set per frame, picked in
 * a fixed priority order.
 */
package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.gui.sideconfig.SideConfigDrawer;
import com.sylenix.client.gui.sideconfig.SideConfigToggleButton;
import com.sylenix.client.menu.RotationalLoadReadout;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t1_mechanical.block.EdgeRunnerBedEndpoints;
import com.sylenix.tier.t1_mechanical.menu.EdgeRunnerMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Edge Runner menu screen: input and output slots with a progress bar between them,
 * a wet-modifier chip, the rotational load readout, a divider row and the player inventory.
 */
public class EdgeRunnerScreen extends AbstractContainerScreen<EdgeRunnerMenu>
        implements SylenixExclusionHandler.JeiExclusionAware {

    /**
     * Side-configuration drawer; while open its bounds are reported as a JEI exclusion area.
     */
    private SideConfigDrawer sideConfigDrawer;

    /**
     * Returns an empty list before init has created the drawer or while the drawer is closed, so
     * JEI only avoids the drawer's area while it is showing.
     */
    @Override
    public List<Rect2i> additionalExclusionRects() {
        return sideConfigDrawer != null && sideConfigDrawer.isOpen()
                ? List.of(sideConfigDrawer.bounds())
                : List.of();
    }

    // Layout constants.
    private static final int IMG_W = 212;
    /**
     * The hotbar row starts at 185 and is 18 pixels tall, so it ends at 203, inside this 206-pixel
     * height.
     */
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y = 18;
    private static final int SLOT_ROW_Y = 34;

    /** Y of the wet-modifier chip. */
    private static final int CHIP_Y = 100;

    /** Y of the divider row above the player inventory. */
    private static final int SATCHEL_Y = 116;

    /** Player inventory grid. */
    private static final int INV_Y = 127;
    /**
     * Three 18-pixel inventory rows from 127 end at 181, leaving a 4-pixel gap before the hotbar.
     */
    private static final int HOTBAR_Y = 185;

    private static final int INPUT_X = 44;
    private static final int OUTPUT_X = 152;

    /** Horizontal progress bar geometry — between the input and output slots. */
    private static final int BAR_X = 64;
    private static final int BAR_Y = 44;
    /**
     * The bar spans x 64 to 148. That leaves a 4-pixel gap after the input inset, which ends at 60
     * (44 + 16), and before the output inset at 152.
     */
    private static final int BAR_W = 84;
    private static final int BAR_H = 6;

    /** Player inventory left x. */
    private static final int INV_X = 25;

    /** Colors of the empty-slot glyphs and the active wet chip. */
    private static final int ICON_COLOR_GRAIN = 0xFFD4B570;
    private static final int ICON_COLOR_FLOUR = 0xFFE8E0C8;
    private static final int ICON_COLOR_WET   = 0xFF3A7AC8;

    /** WET chip hover bounds — set during render, used by {@link #maybeRenderTooltip}. */
    private int wetChipL;
    /**
     * These bounds are half-open, in screen coordinates. They stay 0 until the first render, which
     * gives an empty hover area.
     */
    private int wetChipT;
    private int wetChipR;
    private int wetChipB;

    public EdgeRunnerScreen(EdgeRunnerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moving the base class labels far off-screen hides them, because the title and divider
        // are drawn by hand in extractRenderState.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // Init side-config drawer + toggle once per screen init.
        this.sideConfigDrawer = new SideConfigDrawer(
                EdgeRunnerBedEndpoints.spec(),
                menu::faceFor,
                menu,
                Component.translatable("sylenix.sideconfig.title")
        );
        // This must come after super.init(), which computes leftPos and topPos for the current
        // window size. init runs again on resize, so the drawer is rebuilt each time.
        this.sideConfigDrawer.layout(leftPos, topPos, imageWidth, imageHeight);

        // Orient the drawer by the block's facing, defaulting to NORTH.
        Direction edgeFacing = Direction.NORTH;
        // The facing is read from the client level at the menu's position. If there is no level,
        // or the block there has no horizontal FACING property, NORTH is kept.
        Minecraft edgeMc = Minecraft.getInstance();
        if (edgeMc.level != null) {
            BlockState bs = edgeMc.level.getBlockState(menu.blockPos());
            if (bs.hasProperty(HorizontalDirectionalBlock.FACING)) {
                edgeFacing = bs.getValue(HorizontalDirectionalBlock.FACING);
            }
        }
        this.sideConfigDrawer.setFacing(edgeFacing);

        // toggle button at top-right, just outside main panel's right edge.
        var toggle = new SideConfigToggleButton(
                leftPos + imageWidth + 4, topPos + 4,
                b -> sideConfigDrawer.toggle(),
                () -> sideConfigDrawer != null && sideConfigDrawer.isOpen());
        // The toggle's lambdas read the sideConfigDrawer field when they run, so they always act
        // on the drawer from the latest init.
        addRenderableWidget(toggle);
    }

    /**
     * Paint order sets what overlaps what. The panel, rules and insets come first, the divider
     * text is drawn after its rules so it sits on them, and super draws slots, items and widgets
     * above all of that.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // 1. Outer panel + brackets.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // 2. Top rule (just under the header strip).
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // 3. Slot row — input + output.
        theme.paintSlotInset(gfx, leftPos + INPUT_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + SLOT_ROW_Y);
        paintSlotGlyphs(gfx);

        // 4. Player inventory ribbon (3 rows × 9 + hotbar).
        for (int row = 0; row < 3; ++row) {
            // Slots repeat every 18 pixels both across and down the grid.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; ++col) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; ++col) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // 5. Horizontal progress bar between the slots.
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                computeProgressFraction());

        // 6. Wet-modifier chip.
        renderWetChip(gfx, theme);
        // 7. Rotational load readout.
        RotationalLoadReadout.draw(gfx, theme, font, leftPos + 44, topPos + 56, 124,
                menu.currentRpm(), menu.ratedRpm(), menu.wear(), menu.wearMax());

        // 8. Divider label flanked by two rules.
        Component div = Component.translatable("sylenix.menu.edge_runner.divider");
        int divW = font.width(div);
        int totalW = imageWidth - 16;
        // Worked example: imageWidth 212 gives totalW 196. A 40-pixel label gives eachRule (196 -
        // 40 - 8) / 2 = 74. The rules then span 8..82 and 130..204, and the label is centred at
        // 86..126, which leaves 4 pixels on each side.
        int eachRule = (totalW - divW - 8) / 2;

        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // 9. Header strings: title left + status right.
        gfx.text(this.font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // 10. Divider label, drawn over the rules.
        gfx.text(this.font, div, leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // Tooltip rendering.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // The drawer body is drawn before super, so slots and widgets appear above it. Its popup
        // is drawn after, so it covers everything.
        if (sideConfigDrawer != null) sideConfigDrawer.render(gfx, mouseX, mouseY);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        if (sideConfigDrawer != null) sideConfigDrawer.renderPopup(gfx, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // When the drawer handles the click, returning true stops it from reaching the slots or
        // widgets underneath.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only vertical scroll is passed to the drawer. If the drawer does not consume it, the
        // full event goes to the base class.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Paints placeholder glyphs in the input and output slots while they are empty.
     */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Menu slot 0 gets the grain glyph at the input inset and slot 1 gets the flour glyph at
        // the output inset. The +2 offset places each glyph inside its inset.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintGrainGlyph(gfx, leftPos + INPUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintFlourGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
    }

    private static void paintGrainGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Small grain-kernel shape.
        gfx.fill(x + 5, y + 3, x + 7, y + 4, ICON_COLOR_GRAIN);
        // The fills are half-open rectangles: a 4×4 body from x+4 to x+8, with 2-pixel-wide caps
        // one row above and below.
        gfx.fill(x + 4, y + 4, x + 8, y + 8, ICON_COLOR_GRAIN);
        gfx.fill(x + 5, y + 8, x + 7, y + 9, ICON_COLOR_GRAIN);
    }

    private static void paintFlourGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Small heap shape reading as powder.
        gfx.fill(x + 5, y + 5, x + 7, y + 6, ICON_COLOR_FLOUR);
        gfx.fill(x + 4, y + 6, x + 8, y + 7, ICON_COLOR_FLOUR);
        // The rows are 2, 4, 6 and 8 pixels wide, all centred on x+6, which builds a widening
        // heap.
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_FLOUR);
        gfx.fill(x + 2, y + 9, x + 10, y + 10, ICON_COLOR_FLOUR);
    }

    // Wet-modifier chip: right-aligned text line whose bounds drive the hover tooltip.
    private void renderWetChip(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        boolean wet = menu.wetActive();
        int chipY = topPos + CHIP_Y;
        int chipX = leftPos + imageWidth - 8;
        int chipH = font.lineHeight;

        Component label = Component.translatable(
                wet ? "sylenix.menu.edge_runner.chip.wet.on"
                    : "sylenix.menu.edge_runner.chip.wet.off");
        int w = font.width(label);
        // The label's right edge is pinned 8 pixels inside the panel, so it grows leftward as the
        // translated text gets longer.
        chipX -= w;
        gfx.text(font, label, chipX, chipY, wet ? ICON_COLOR_WET : theme.mutedColor(), shadow);
        wetChipL = chipX;
        wetChipT = chipY;
        wetChipR = chipX + w;
        // The hover box is exactly the text's width and one font line tall.
        wetChipB = chipY + chipH;
    }

    /**
     * Top-right status indicator — a right-anchored colored dot + plain-text status.
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int rpm = menu.currentRpm();
        Component label;
        int dotColor;
        // Bogging takes priority over the rpm status and uses a fixed dot color instead of
        // stateDotColor.
        if (menu.bogging()) {
            label = Component.translatable("sylenix.menu.load.bogging");
            dotColor = 0xFFC65A2A;
        } else {
            label = rpm <= 0
                    ? Component.translatable("sylenix.menu.edge_runner.status.idle")
                    : Component.translatable("sylenix.menu.status.rpm", rpm);
            dotColor = stateDotColor(theme);
        }

        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        // The 3-pixel dot sits 7 pixels left of the text, leaving a 4-pixel gap. For example, a
        // 50-pixel label puts the text at leftPos + 154 and the dot at leftPos + 147..150.
        int dotX   = textX - 7;
        int dotY   = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    private int stateDotColor(MenuTheme theme) {
        int rpm = menu.currentRpm();
        int progress = menu.progressTicks();
        int total = menu.progressTotal();
        // The dot is muted when stopped. While a recipe is mid-run (0 < progress < total) it uses
        // the wet color or a fixed color. Otherwise, including when progress equals total, it uses
        // the accent color.
        if (rpm <= 0) return theme.mutedColor();
        if (total > 0 && progress > 0 && progress < total) {
            return menu.wetActive()
                    ? ICON_COLOR_WET
                    : 0xFF4A7A3A;
        }
        return theme.accentColor();
    }

    /**
     * Hover tooltips for empty slots, the WET chip and the status indicator.
     */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The checks run in priority order: input hint, output hint, wet chip, then status. Each
        // early return ensures that only one tooltip is requested.
        if (hoveringRect(mouseX, mouseY, INPUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.edge_runner.slot_hint.input"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUTPUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.edge_runner.slot_hint.output"),
                    mouseX, mouseY);
            return;
        }
        // Uses the chip rectangle stored by renderWetChip earlier in this same frame.
        if (mouseX >= wetChipL && mouseX < wetChipR && mouseY >= wetChipT && mouseY < wetChipB) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(menu.wetActive()
                            ? "sylenix.menu.edge_runner.chip.wet.tooltip.on"
                            : "sylenix.menu.edge_runner.chip.wet.tooltip.off"),
                    mouseX, mouseY);
            return;
        }
        maybeRenderStatusTooltip(gfx, mouseX, mouseY);
    }

    private void maybeRenderStatusTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The status hover zone covers the right half of the header, from the panel centre to 4
        // pixels before the right edge, for y 4..16. Unlike hoveringRect, both ends are inclusive.
        int sw0 = leftPos + imageWidth / 2;
        int sw1 = leftPos + imageWidth - 4;
        int sh0 = topPos + 4;
        int sh1 = topPos + 16;
        if (mouseX < sw0 || mouseX > sw1 || mouseY < sh0 || mouseY > sh1) return;
        int rpm = menu.currentRpm();
        int progress = menu.progressTicks();
        int total = menu.progressTotal();
        Component tip;
        // This uses the same branch conditions as stateDotColor. Bogging is not checked here,
        // unlike renderStatus.
        if (rpm <= 0) {
            tip = Component.translatable("sylenix.menu.edge_runner.tooltip.idle");
        } else if (total > 0 && progress > 0 && progress < total) {
            tip = menu.wetActive()
                    ? Component.translatable("sylenix.menu.edge_runner.tooltip.crushing_wet", rpm)
                    : Component.translatable("sylenix.menu.edge_runner.tooltip.crushing", rpm);
        } else {
            tip = Component.translatable("sylenix.menu.edge_runner.tooltip.spinning", rpm);
        }
        gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
    }

    private boolean hoveringRect(int mx, int my, int rx, int ry, int rw, int rh) {
        int sx = leftPos + rx, sy = topPos + ry;
        // The offsets are relative to the panel and converted to screen coordinates. The test is
        // half-open, so a 16-pixel slot covers exactly 16 pixels.
        return mx >= sx && mx < sx + rw && my >= sy && my < sy + rh;
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A non-positive total returns 0 before dividing. Otherwise the ratio is clamped to [0,
        // 1]: for example, 30 of 120 ticks gives 0.25, and ticks past the total give 1.
        if (total <= 0) return 0f;
        return Math.min(1f, Math.max(0f, (float) menu.progressTicks() / (float) total));
    }
}
