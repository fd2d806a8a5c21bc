package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.gui.sideconfig.SideConfigDrawer;
import com.sylenix.client.gui.sideconfig.SideConfigToggleButton;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.compat.jei.handler.SylenixExclusionHandler;
import com.sylenix.tier.t2_steam.block.CalcinerEndpoints;
import com.sylenix.tier.t2_steam.menu.CalcinerMenu;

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
 * Calciner GUI: a three-column body (Material / Gas Cylinders / Instruments), an ON/OFF button,
 * a thin progress bar, two coupled-body chips (Forced Draft / Venting), a one-line state
 * indicator in the status strip, and the side-config drawer with its toggle button.
 */
public class CalcinerScreen extends AbstractContainerScreen<CalcinerMenu>
        implements SylenixExclusionHandler.JeiExclusionAware {

    // Panel geometry. Coordinates are panel-local; absolute = leftPos + value.
    private static final int IMG_W = 272;
    private static final int IMG_H = 206;

    // Column header y and column x-spans.
    private static final int COL_LABEL_Y = 22;
    private static final int MAT_COL_LEFT = 18, MAT_COL_RIGHT = 98;
    private static final int GAS_COL_LEFT = 110, GAS_COL_RIGHT = 184;
    private static final int INST_COL_LEFT = 196, INST_COL_RIGHT = 270;

    // Slot row, gauge and readout positions.
    private static final int SLOT_ROW_Y = 34;
    private static final int ITEM_IN_X = 24, ITEM_OUT_X = 80;
    private static final int GAS_IN_X = 128, GAS_OUT_X = 150;
    private static final int PRESSURE_GAUGE_X = 201, WATER_GAUGE_X = 240;
    private static final int INST_Y_SHIFT = 8;
    private static final int GAUGE_Y = 42, GAUGE_W = 12, GAUGE_H = 32;
    private static final int ICON_Y = 32;
    private static final int READOUT_Y = 76;

    // Coupled-body chip row.
    private static final int CHIP_Y = 100;

    // Column dividers.
    private static final int DIVIDER_TOP = 24, DIVIDER_BOTTOM = 76;
    private static final int DIVIDER_X_1 = 104;
    private static final int DIVIDER_X_2 = 190;

    private static final int BAR_X = 44;
    private static final int BAR_Y = 44;
    private static final int BAR_W = 32, BAR_H = 6;          // 6-px stepless fill

    private static final int BUTTON_X = MAT_COL_LEFT + 12, BUTTON_Y = 58, BUTTON_W = 56, BUTTON_H = 14;

    // Header rule, inventory divider rule, player inventory and hotbar.
    private static final int INV_X = 55, RULE_HEAD_Y = 18, SATCHEL_Y = 116, INV_Y = 127, HOTBAR_Y = 185;

    // Pressure gauge ceiling, in centibar.
    private static final int PRESSURE_GAUGE_CAP_CB = 300;

    // Glyph and icon colours (opaque ARGB).
    private static final int ICON_COLOR_PRESS = 0xFFB89A4A;
    private static final int ICON_COLOR_WATER = 0xFF4A82B8;
    private static final int ICON_COLOR_GAS_IN = 0xFF4A82B8;  // inbound
    private static final int ICON_COLOR_GAS_OUT = 0xFFB89A4A; // outbound
    private static final int ICON_COLOR_ORE = 0xFF6E4A2A;
    private static final int ICON_COLOR_PRODUCT = 0xFFE0D8A0;
    private static final int ICON_COLOR_VENT = 0xFFB89A4A;

    /** The ON/OFF cycle button -- drives {@code minecraft.gameMode.handleInventoryButtonClick}. */
    private Button onOffButton;

    // Exposes the open side-config drawer's bounds as a JEI exclusion area.
    private SideConfigDrawer sideConfigDrawer;
    /**
     * The list is empty while the drawer is closed or before init(), so JEI only avoids the drawer
     * area while it is open.
     */
    @Override public List<Rect2i> additionalExclusionRects() {
        return (sideConfigDrawer != null && sideConfigDrawer.isOpen()) ? List.of(sideConfigDrawer.bounds()) : List.of();
    }

    // Hit boxes of the two chips, for their tooltips.
    private int forcedDraftChipL, forcedDraftChipT, forcedDraftChipR, forcedDraftChipB;
    private int ventingChipL, ventingChipT, ventingChipR, ventingChipB;

    public CalcinerScreen(CalcinerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Pushing the label far above the panel hides the default title.
        this.titleLabelY = -1000;                    // the title is drawn in the status strip instead
        // Placing the label far above the panel keeps the default inventory caption out of
        // view.
        this.inventoryLabelY = -1000;    // no "Inventory" chrome
    }

    @Override
    protected void init() {
        super.init();
        // ON/OFF button -- sends button-id 0 to the menu.
        onOffButton = Button.builder(onOffLabel(),
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(onOffButton);

        // The side-I/O drawer and its toggle button.
        sideConfigDrawer = new SideConfigDrawer(
                CalcinerEndpoints.spec(), menu::faceFor, menu,
                Component.translatable("sylenix.sideconfig.title"));
        // This uses leftPos and topPos, which super.init() has just computed, so it must stay
        // after that call.
        sideConfigDrawer.layout(leftPos, topPos, imageWidth, imageHeight);
        SideConfigToggleButton sc =
                new SideConfigToggleButton(
                        leftPos + imageWidth + 4, topPos + 4,
                        b -> sideConfigDrawer.toggle(), () -> sideConfigDrawer != null && sideConfigDrawer.isOpen());
        addRenderableWidget(sc);
    }

    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.calciner.on")
                : Component.translatable("sylenix.menu.calciner.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Button label flips on the next server sync -- no need to rebuild the widget.
        if (onOffButton != null) onOffButton.setMessage(onOffLabel());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();

        // Panel chrome and corner brackets.
        boolean shadow = theme.dropShadow();
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Hairline beneath the status strip region.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Column headers + thin vertical dividers between columns.
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, COL_LABEL_Y, "sylenix.menu.calciner.column.material");
        paintColumnLabel(gfx, theme, GAS_COL_LEFT, GAS_COL_RIGHT, COL_LABEL_Y, "sylenix.menu.calciner.column.gas_cylinders");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, COL_LABEL_Y, "sylenix.menu.calciner.column.instruments");
        // This keeps the muted colour's RGB and forces alpha to 0x80 for a half-transparent line,
        // e.g. 0xFF888888 becomes 0x80888888.
        int divColour = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(leftPos + DIVIDER_X_1, topPos + DIVIDER_TOP, leftPos + DIVIDER_X_1 + 1, topPos + DIVIDER_BOTTOM, divColour);
        gfx.fill(leftPos + DIVIDER_X_2, topPos + DIVIDER_TOP, leftPos + DIVIDER_X_2 + 1, topPos + DIVIDER_BOTTOM, divColour);

        // Four recessed slot insets + their per-column glyphs.
        theme.paintSlotInset(gfx, leftPos + ITEM_IN_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + ITEM_OUT_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + GAS_IN_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + GAS_OUT_X, topPos + SLOT_ROW_Y);
        paintSlotGlyphs(gfx);

        // Player inventory (3 rows) and hotbar insets.
        for (int row = 0; row < 3; row++) {
            // Rows sit 18 px apart, so the third row starts at 127 + 36 = 163 and ends at 181,
            // leaving 4 px before the hotbar at 185.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Instruments column -- two slim vertical bars (steam pressure / water) + readouts
        // + per-gauge glyphs.
        paintPressureIcon(gfx, leftPos + PRESSURE_GAUGE_X + GAUGE_W / 2 - 2, topPos + ICON_Y + 1, ICON_COLOR_PRESS);
        paintWaterDropIcon(gfx, leftPos + WATER_GAUGE_X + GAUGE_W / 2 - 2, topPos + ICON_Y, ICON_COLOR_WATER);

        theme.paintVerticalProgress(gfx, leftPos + PRESSURE_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.steamPressureCentibar(), PRESSURE_GAUGE_CAP_CB));
        theme.paintVerticalProgress(gfx, leftPos + WATER_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.waterMb(), 1000));

        Component pressVal = Component.translatable("sylenix.menu.calciner.gauge.pressure.readout",
                String.format("%.1f", menu.steamPressureCentibar() / 100.0));
        int pressValW = font.width(pressVal);
        gfx.text(font, pressVal, leftPos + PRESSURE_GAUGE_X + GAUGE_W / 2 - pressValW / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);
        Component waterVal = Component.translatable("sylenix.menu.calciner.gauge.water.readout", menu.waterMb());
        int waterValW = font.width(waterVal);
        gfx.text(font, waterVal, leftPos + WATER_GAUGE_X + GAUGE_W / 2 - waterValW / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);

        // Thin horizontal progress bar.
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H, computeProgressFraction());

        // Coupled-body chip row (under the value readout, above the divider rule).
        renderChips(gfx, theme);

        // Inventory divider: a centred caption between two rule segments.
        Component divider = Component.translatable("sylenix.menu.calciner.divider");
        int divW = font.width(divider);
        // Paint the rule as two segments broken by a small text gap ("[───── INVENTORY ─────]").
        int totalW = imageWidth - 16;
        // With totalW = 272 - 16 = 256 and a caption 50 px wide, each segment is (256 - 50 - 8) /
        // 2 = 99 px, which leaves a 4-px gap on each side of the caption. An odd remainder is
        // dropped by the integer division.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // Title on the left of the status strip, state indicator on the right.
        gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // The inventory caption sits on the rule.
        gfx.text(font, divider, leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // Only the first matching hover area gets a tooltip, because each branch returns. Slot
        // hints show only while the slot is empty, so a filled slot keeps its item tooltip.
        maybeRenderTooltip(gfx, mouseX, mouseY);
        if (sideConfigDrawer != null) {
            // Keep the drawer's faces aligned with the block's current facing.
            Minecraft mc = Minecraft.getInstance();
            // The client level can be null, for example while disconnecting, and then the drawer
            // keeps its last facing.
            if (mc.level != null) {
                BlockState st =
                        mc.level.getBlockState(menu.blockPos());
                // The block at the menu position may no longer have a FACING property, for example
                // after it was broken while the screen is open. Reading a missing property from a
                // BlockState throws, so the facing is simply left as it was.
                if (st.hasProperty(HorizontalDirectionalBlock.FACING)) {
                    sideConfigDrawer.setFacing(st.getValue(
                            HorizontalDirectionalBlock.FACING));
                }
            }
            sideConfigDrawer.render(gfx, mouseX, mouseY);
        }
        // The drawer is painted before super and its popup after, so slots and widgets cover the
        // drawer body but the popup stays on top of everything.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        if (sideConfigDrawer != null) sideConfigDrawer.renderPopup(gfx, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The side-config drawer gets the click first.
        if (sideConfigDrawer != null && sideConfigDrawer.mouseClicked(event.x(), event.y(), event.button())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (sideConfigDrawer != null && sideConfigDrawer.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // -- Column title ---------------------------------------------------------------------

    /** Centred label over a column's x-span, in the muted tone. */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme, int colLeft, int colRight, int labelY, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        // The column centre for Material, for example, is (18 + 98) / 2 = 58.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + labelY, theme.mutedColor(), shadow);
    }

    // -- Slot glyphs ----------------------------------------------------------------------

    /** Paints the per-column slot glyph for each of the four Calciner slots. */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // item_in (slot 0) -- umber ore lump; hidden once the slot fills.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintOreLumpGlyph(gfx, leftPos + ITEM_IN_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        // item_out (slot 1) -- crystal; hidden once the slot fills.
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintCrystalGlyph(gfx, leftPos + ITEM_OUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        // gas_in_cylinder (slot 2) -- cylinder outline + inbound arrow; hidden when filled.
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintCylinderGlyph(gfx, leftPos + GAS_IN_X + 2, topPos + SLOT_ROW_Y + 2, /*inbound=*/true);
        }
        // gas_out_cylinder (slot 3) -- cylinder outline + outbound arrow; hidden when filled.
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintCylinderGlyph(gfx, leftPos + GAS_OUT_X + 2, topPos + SLOT_ROW_Y + 2, /*inbound=*/false);
        }
    }

    /** Umber lump -- raw-ore stand-in. */
    private static void paintOreLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 6, x + 8, y + 8, ICON_COLOR_ORE);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_ORE);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, ICON_COLOR_ORE);
    }

    /** Diamond -- calcined-product stand-in. */
    private static void paintCrystalGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 3, x + 7, y + 4, ICON_COLOR_PRODUCT);
        gfx.fill(x + 4, y + 4, x + 8, y + 5, ICON_COLOR_PRODUCT);
        gfx.fill(x + 3, y + 5, x + 9, y + 7, ICON_COLOR_PRODUCT);
        gfx.fill(x + 4, y + 7, x + 8, y + 8, ICON_COLOR_PRODUCT);
        gfx.fill(x + 5, y + 8, x + 7, y + 9, ICON_COLOR_PRODUCT);
    }

    /** Cylinder outline + small arrow wedge marking the flow direction. */
    private static void paintCylinderGlyph(GuiGraphicsExtractor gfx, int x, int y, boolean inbound) {
        // Vertical cylinder (4 wide × 8 tall with caps) centred on the slot.
        gfx.fill(x + 4, y + 3, x + 8, y + 9, 0xFF888888);
        gfx.fill(x + 4, y + 2, x + 8, y + 3, 0xFF555555); // cap top
        gfx.fill(x + 4, y + 9, x + 8, y + 10, 0xFF555555); // cap bottom
        // Arrow wedge right of the cylinder, in the flow's colour; flipped vertically for outbound.
        int arrowColour = inbound ? ICON_COLOR_GAS_IN : ICON_COLOR_GAS_OUT;
        // Inbound and outbound wedges are vertical mirrors of each other. Both span x + 9 to x +
        // 12 and y + 4 to y + 7.
        if (inbound) {
            gfx.fill(x + 9, y + 4, x + 12, y + 5, arrowColour);
            gfx.fill(x + 10, y + 5, x + 12, y + 6, arrowColour);
            gfx.fill(x + 11, y + 6, x + 12, y + 7, arrowColour);
        } else {
            gfx.fill(x + 11, y + 4, x + 12, y + 5, arrowColour);
            gfx.fill(x + 10, y + 5, x + 12, y + 6, arrowColour);
            gfx.fill(x + 9, y + 6, x + 12, y + 7, arrowColour);
        }
    }

    /** Ring with a centre dot -- pressure glyph. */
    private static void paintPressureIcon(GuiGraphicsExtractor gfx, int x, int y, int colour) {
        gfx.fill(x + 1, y, x + 4, y + 1, colour);
        gfx.fill(x, y + 1, x + 1, y + 4, colour);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, colour);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, colour);
        gfx.fill(x + 2, y + 2, x + 3, y + 3, colour);
    }

    /** Teardrop -- water stand-in. */
    private static void paintWaterDropIcon(GuiGraphicsExtractor gfx, int x, int y, int colour) {
        gfx.fill(x + 2, y, x + 3, y + 2, colour);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, colour);
        gfx.fill(x, y + 4, x + 5, y + 6, colour);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, colour);
    }

    // -- Coupled-body chip row ------------------------------------------------------------

    /**
     * Renders the two coupled-body chips, right-aligned above the inventory divider. Venting
     * lights in the vent colour while active; Forced Draft lights in the theme accent when
     * available, in a warning colour on diagnostic code 1, and stays muted otherwise.
     */
    private void renderChips(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        boolean fd = menu.forcedDraftAvailable();
        boolean vent = menu.ventActive();
        int chipY = topPos + CHIP_Y;

        // Chips are laid out right to left. Each chip's width is subtracted before it is drawn, so
        // the Venting chip's right edge lands 8 px inside the panel edge.
        int fx = leftPos + imageWidth - 8; // anchor right-aligned chips from the inset edge inward

        // Right-most chip (Venting).
        Component ventChip = Component.translatable(vent
                ? "sylenix.menu.calciner.chip.venting.on"
                : "sylenix.menu.calciner.chip.venting.off");
        int vw = font.width(ventChip);
        fx -= vw;
        int ventColour = vent ? ICON_COLOR_VENT : theme.mutedColor();
        gfx.text(font, ventChip, fx, chipY, ventColour, shadow);
        // These hit boxes are written during rendering and read by maybeRenderTooltip later in the
        // same frame, so renderChips must run before the tooltip pass. Until the first render they
        // are all 0, which gives an empty box that no mouse position can match.
        ventingChipL = fx; ventingChipT = chipY; ventingChipR = fx + vw; ventingChipB = chipY + font.lineHeight;
        fx -= 8; // inter-chip gap

        // Left chip (Forced Draft).
        Component fdChip = Component.translatable(fd
                ? "sylenix.menu.calciner.chip.forced_draft.on"
                : "sylenix.menu.calciner.chip.forced_draft.off");
        int fw = font.width(fdChip);
        fx -= fw;
        int fdColour = fd ? theme.accentColor()
                : (menu.diagnosticCode() == 1 ? 0xFFB04A4A : theme.mutedColor());
        gfx.text(font, fdChip, fx, chipY, fdColour, shadow);
        forcedDraftChipL = fx; forcedDraftChipT = chipY; forcedDraftChipR = fx + fw; forcedDraftChipB = chipY + font.lineHeight;
    }

    // -- Status strip ---------------------------------------------------------------------

    /** Paints the one-line state indicator: a coloured dot plus a muted label, right-aligned in the status strip. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColour;
        // Branches are checked in order and the first match wins: "paused" beats everything, low
        // steam beats any recipe state, and venting, diagnostic 2 and diagnostic 1 are only
        // reported when no recipe is matched.
        if (!menu.isOn()) {
            label = Component.translatable("sylenix.menu.calciner.status.paused");
            dotColour = theme.mutedColor();
        } else if (menu.steamPressureCentibar() < 150) {
            label = Component.translatable("sylenix.menu.calciner.status.no_steam");
            dotColour = 0xFFB04A4A;
        } else if (menu.hasMatchedRecipe()
                && menu.progressTotal() > 0 && menu.progressTicks() < menu.progressTotal()) {
            label = Component.translatable("sylenix.menu.calciner.status.running");
            dotColour = 0xFF6CB85A;
        } else if (menu.hasMatchedRecipe()) {
            label = Component.translatable("sylenix.menu.calciner.status.idle");
            dotColour = theme.accentColor();
        } else if (menu.ventActive()) {
            label = Component.translatable("sylenix.menu.calciner.status.gout_blocked");
            dotColour = 0xFFB89A4A;
        } else if (menu.diagnosticCode() == 2) {
            label = Component.translatable("sylenix.menu.calciner.status.needs_research");
            dotColour = 0xFFB04A4A;
        } else if (menu.diagnosticCode() == 1) {
            label = Component.translatable("sylenix.menu.calciner.status.needs_bellows");
            dotColour = 0xFFB04A4A;
        } else {
            label = Component.translatable("sylenix.menu.calciner.status.no_match");
            dotColour = theme.mutedColor();
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The dot is 3 px wide and starts 7 px left of the text, which leaves a 4-px gap before
        // the label.
        int dotX = textX - 7;
        // The dot sits 2 px below the text baseline y (9 vs 7), which puts it roughly mid-line.
        int dotY = topPos + 9;
        // The dot is filled in the state colour, but the label always uses the muted tone.
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColour);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    // -- Tooltips -------------------------------------------------------------------------

    /** Tooltip on hover over a slot/gauge/chip. */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (hovering(mouseX, mouseY, ITEM_IN_X, SLOT_ROW_Y) && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.calciner.slot_hint.item_in"),
                    mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, GAS_IN_X, SLOT_ROW_Y) && menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.calciner.slot_hint.gas_in"),
                    mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, GAS_OUT_X, SLOT_ROW_Y) && menu.slots.get(3).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.calciner.slot_hint.gas_out"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, PRESSURE_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            // The key receives the pressure twice: as bar (257 → 2.57) and as the remainder in
            // centibar (257 → 57).
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.calciner.gauge.pressure",
                    menu.steamPressureCentibar() / 100.0, menu.steamPressureCentibar() % 100),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, WATER_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, Component.translatable(
                    "sylenix.menu.calciner.gauge.water", menu.waterMb(), 1000),
                    mouseX, mouseY);
            return;
        }
        // The bounds are half-open (right and bottom edge excluded), the same rule as
        // hoveringRect.
        if (mouseX >= forcedDraftChipL && mouseX < forcedDraftChipR
                && mouseY >= forcedDraftChipT && mouseY < forcedDraftChipB) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(menu.forcedDraftAvailable()
                            ? "sylenix.menu.calciner.chip.forced_draft.tooltip.on"
                            : "sylenix.menu.calciner.chip.forced_draft.tooltip.off"),
                    mouseX, mouseY);
            return;
        }
        if (mouseX >= ventingChipL && mouseX < ventingChipR
                && mouseY >= ventingChipT && mouseY < ventingChipB) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(menu.ventActive()
                            ? "sylenix.menu.calciner.chip.venting.tooltip.on"
                            : "sylenix.menu.calciner.chip.venting.tooltip.off"),
                    mouseX, mouseY);
        }
    }

    /** Cursor-in-slot hit test over the 16×16 slot area. */
    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        // The 16×16 area is measured from the slot inset's top-left corner, given in panel-local
        // coordinates.
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x, sy = topPos + y;
        // The test is half-open: the right and bottom edges fall outside the area.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    // -- Values ---------------------------------------------------------------------------

    private static float fillFraction(int amount, int capacity) {
        // A non-positive capacity yields an empty gauge instead of dividing by zero. Overfull
        // amounts clamp to 1 (450 of 300 → 1.0), and negative amounts clamp to 0.
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) amount / capacity));
    }

    private float computeProgressFraction() {
        int max = menu.progressTotal();
        // A total of 0 or less means there is no cycle to show, so the bar stays empty rather than
        // dividing by zero.
        if (max <= 0) return 0f;
        return Math.min(1f, Math.max(0f, (float) menu.progressTicks() / max));
    }

}
