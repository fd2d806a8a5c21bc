/*
 * Paints the client view of the ironworks menu with the current MenuTheme: a panel with five
 * material slots and their empty-slot glyphs, a progress bar, air-pressure and water gauges with
 * readouts, a status line, a forced-draft chip and the player inventory grid. Each frame,
 * extractRenderState reads live values from the menu and paints them before handing off to the
 * superclass. The one button sends click id 0 to the server through the game mode. renderChips
 * records the chip's screen rectangle in fields that maybeRenderSlotHint then hit-tests, so the
 * chip must be painted before hints are resolved in the same frame.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.IronworksMk1Menu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class IronworksMk1Screen extends AbstractContainerScreen<IronworksMk1Menu> {

    /**
     * The layout constants below are pixel offsets from leftPos and topPos, the panel's top-left
     * corner, except those that are widths or heights.
     */
    private static final int IMG_W = 248;
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y    = 18;

    private static final int COL_LABEL_Y    = 22;
    private static final int SLOT_ROW_Y     = 34;
    private static final int BAR_Y          = 44;
    private static final int SATCHEL_Y      = 116;
    private static final int INV_Y          = 127;
    private static final int HOTBAR_Y       = 185;

    private static final int MAT_COL_LEFT   = 18;
    private static final int MAT_COL_RIGHT  = 142;
    private static final int IRON_ORE_X     = 24;
    private static final int COKE_X         = 42;
    private static final int FLUX_X         = 60;
    private static final int BAR_X          = 80;
    private static final int BAR_W          = 24;
    private static final int BAR_H          = 6;
    private static final int STEEL_X        = 108;
    private static final int SLAG_X         = 126;

    private static final int BUTTON_X       = 52;
    private static final int BUTTON_Y       = 60;
    private static final int BUTTON_W       = 56;
    private static final int BUTTON_H       = 14;

    private static final int INST_COL_LEFT    = 154;
    private static final int INST_COL_RIGHT   = 238;
    private static final int GAUGE_W          = 12;
    private static final int GAUGE_H          = 32;

    private static final int INST_Y_SHIFT     = 8;
    private static final int ICON_Y           = 32;
    private static final int GAUGE_Y          = 42;
    private static final int READOUT_Y        = 76;
    private static final int PRESSURE_CENTER_X = 176;
    private static final int WATER_CENTER_X    = 216;

    /**
     * These are the gauge left edges. Adding half of GAUGE_W gives 176 and 216, the centre values
     * used for the readouts and icons.
     */
    private static final int PRESSURE_GAUGE_X = 170;
    private static final int WATER_GAUGE_X    = 210;

    private static final int DIVIDER_TOP    = 24;
    private static final int DIVIDER_BOTTOM = 76;
    /**
     * This evaluates to 148, six pixels left of the instruments column.
     */
    private static final int DIVIDER_X      = INST_COL_LEFT - 6;

    private static final int CHIP_Y         = 100;

    private static final int INV_X          = 43;

    /**
     * These set the gauges' display ranges only. Because fillFraction clamps, 300 centibar or more
     * shows as a full pressure bar and 1000 mB or more as a full water bar.
     */
    private static final int PRESSURE_GAUGE_CAP_CB = 300;
    private static final int WATER_GAUGE_CAP_MB    = 1000;

    private static final int ICON_COLOR_PRESS   = 0xFFB89A4A;
    private static final int ICON_COLOR_WATER   = 0xFF4A82B8;
    private static final int ICON_COLOR_ORE     = 0xFF6E4A2A;
    private static final int ICON_COLOR_COKE    = 0xFF2A2424;
    private static final int ICON_COLOR_FLUX    = 0xFFE8E0C0;
    private static final int ICON_COLOR_PRODUCT = 0xFFC0C8D0;
    private static final int ICON_COLOR_SLAG    = 0xFF5A3424;

    private Button onOffButton;
    /**
     * These are the screen-space bounds of the forced-draft chip as last painted by renderChips.
     * All start at zero, which makes an empty rectangle, so no chip tooltip can appear before the
     * first paint.
     */
    private int forcedDraftChipL, forcedDraftChipT, forcedDraftChipR, forcedDraftChipB;

    public IronworksMk1Screen(IronworksMk1Menu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Pushes the vanilla title and inventory labels far off the panel. extractRenderState
        // draws the title at its own position, and the inventory gets a centred divider label
        // instead.
        this.titleLabelY     = -1_000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // The click handler sends button id 0 for this container to the server via the game mode.
        // The label is only a snapshot here and is refreshed in containerTick.
        this.onOffButton = Button.builder(
                        onOffLabel(),
                        b -> this.minecraft.gameMode.handleInventoryButtonClick(
                                this.menu.containerId, 0))
                .bounds(this.leftPos + BUTTON_X, this.topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(onOffButton);
    }

    /**
     * Picks the on or off translation key from menu.isOn(), which is read on every call, so the
     * result follows whatever state the menu holds at that moment.
     */
    private Component onOffLabel() {
        return this.menu.isOn()
                ? Component.translatable("sylenix.menu.ironworks_mk1.on")
                : Component.translatable("sylenix.menu.ironworks_mk1.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-reads the label every tick so the button follows on/off changes. The null check
        // guards against a tick before init has assigned the button.
        if (onOffButton != null) onOffButton.setMessage(onOffLabel());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // The theme is fetched every frame, so a theme change shows on the next paint without
        // reopening the screen.
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + RULE_HEAD_Y, this.imageWidth - 16);

        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT,
                "sylenix.menu.ironworks_mk1.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT,
                "sylenix.menu.ironworks_mk1.column.instruments");

        // Keeps the muted colour's RGB but forces alpha to 0x80, about half opacity. For example,
        // 0xFF8A8A8A becomes 0x808A8A8A.
        int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(
                this.leftPos + DIVIDER_X,
                this.topPos  + DIVIDER_TOP,
                this.leftPos + DIVIDER_X + 1,
                this.topPos  + DIVIDER_BOTTOM,
                dividerColor);

        theme.paintSlotInset(gfx, this.leftPos + IRON_ORE_X, this.topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, this.leftPos + COKE_X,     this.topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, this.leftPos + FLUX_X,     this.topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, this.leftPos + STEEL_X,    this.topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, this.leftPos + SLAG_X,     this.topPos + SLOT_ROW_Y);
        // Glyphs are painted after the insets so they sit on top of the empty slot backgrounds.
        paintSlotGlyphs(gfx);

        // The player inventory is 3 rows of 9 at an 18 px pitch starting at x 43. The grid spans
        // 162 px and ends at 205, leaving 43 px on each side of the 248 px panel, and the rows
        // land at y 127, 145 and 163.
        for (int row = 0; row < 3; row++) {
            int y = this.topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, y);
            }
        }
        // The hotbar row sits at y 185, 4 px below the end of the last inventory row's 18 px cell
        // at 181.
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, this.topPos + HOTBAR_Y);
        }

        theme.paintHorizontalProgress(gfx, this.leftPos + BAR_X, this.topPos + BAR_Y,
                BAR_W, BAR_H, computeProgressFraction());

        // x is 170 + 6 - 2 = 174, so the 5-pixel dial spans 174 to 178, centred at 176 near the
        // middle of the 12 px gauge.
        paintDialIcon(gfx, this.leftPos + PRESSURE_GAUGE_X + GAUGE_W / 2 - 2,
                this.topPos + ICON_Y + 1, ICON_COLOR_PRESS);
        theme.paintVerticalProgress(gfx, this.leftPos + PRESSURE_GAUGE_X,
                this.topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(this.menu.airPressureCentibar(), PRESSURE_GAUGE_CAP_CB));
        // Centibar are divided by 100 and shown with one decimal, so 250 reads as 2.5 and 0 as
        // 0.0.
        Component pressReadout = Component.translatable(
                "sylenix.menu.ironworks_mk1.gauge.air.readout",
                String.format("%.1f", this.menu.airPressureCentibar() / 100.0));
        // Subtracting half the text width centres the readout on x 176, under the pressure gauge.
        int prw = this.font.width(pressReadout);
        gfx.text(this.font, pressReadout,
                this.leftPos + PRESSURE_CENTER_X - prw / 2,
                this.topPos + READOUT_Y, theme.mutedColor(), shadow);

        paintDropIcon(gfx, this.leftPos + WATER_GAUGE_X + GAUGE_W / 2 - 2,
                this.topPos + ICON_Y, ICON_COLOR_WATER);
        theme.paintVerticalProgress(gfx, this.leftPos + WATER_GAUGE_X,
                this.topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(this.menu.waterLevelMb(), WATER_GAUGE_CAP_MB));
        // The water level goes to the translation as a raw integer, with no scaling.
        Component waterReadout = Component.translatable(
                "sylenix.menu.ironworks_mk1.gauge.water.readout",
                this.menu.waterLevelMb());
        int wrw = this.font.width(waterReadout);
        gfx.text(this.font, waterReadout,
                this.leftPos + WATER_CENTER_X - wrw / 2,
                this.topPos + READOUT_Y, theme.mutedColor(), shadow);

        renderChips(gfx, theme);

        // In the divider row, two rules flank a centred label. With a 40 px label, totalW is 232
        // and each rule is (232 - 40 - 8) / 2 = 92 px. The left rule covers x 8 to 100, the right
        // one starts at 248 - 8 - 92 = 148, and the label sits at 104 to 144, leaving 4 px gaps on
        // both sides.
        Component divider = Component.translatable("sylenix.menu.ironworks_mk1.divider");
        int divW         = this.font.width(divider);
        int totalW       = this.imageWidth - 16;
        int eachRule     = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, this.leftPos + this.imageWidth - 8 - eachRule,
                this.topPos + SATCHEL_Y, eachRule);

        // The title sits top-left at y 6, on the same row as the status text that renderStatus
        // draws right-aligned.
        gfx.text(this.font, this.title, this.leftPos + 8, this.topPos + 6, theme.titleColor(), shadow);

        renderStatus(gfx, theme);

        // The label is raised 3 px above the rules' y so its text lines up vertically with the
        // rule lines beside it.
        gfx.text(this.font, divider, this.leftPos + (this.imageWidth - divW) / 2,
                this.topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // Hints are queued as a next-frame tooltip before the superclass call. This relies on
        // renderChips having already stored the chip bounds for this frame.
        maybeRenderSlotHint(gfx, mouseX, mouseY);
        // Runs last, so anything the superclass draws is layered over the themed background
        // painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Centres the label on the midpoint of the column span. The material column spans 18 to 142,
     * so its label is centred at x 80; the instruments column spans 154 to 238 and centres at 196.
     */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme,
                                  int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = this.font.width(label);
        int cx = (colLeft + colRight) / 2;
        gfx.text(this.font, label, this.leftPos + cx - w / 2, this.topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    /**
     * Slot indices 0 to 4 are taken as ore, coke, flux, steel and slag in that order, matching the
     * x positions used for the insets. A glyph is drawn only while its slot is empty, and slag
     * reuses the ore-lump shape in a darker colour.
     */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        if (this.menu.slots.get(0).getItem().isEmpty())
            paintOreLumpGlyph(gfx, this.leftPos + IRON_ORE_X + 2, this.topPos + SLOT_ROW_Y + 2, ICON_COLOR_ORE);
        if (this.menu.slots.get(1).getItem().isEmpty())
            paintCokeLumpGlyph(gfx, this.leftPos + COKE_X + 2, this.topPos + SLOT_ROW_Y + 2);
        if (this.menu.slots.get(2).getItem().isEmpty())
            paintFluxCrystalGlyph(gfx, this.leftPos + FLUX_X + 2, this.topPos + SLOT_ROW_Y + 2);
        if (this.menu.slots.get(3).getItem().isEmpty())
            paintIngotGlyph(gfx, this.leftPos + STEEL_X + 2, this.topPos + SLOT_ROW_Y + 2);
        if (this.menu.slots.get(4).getItem().isEmpty())
            paintOreLumpGlyph(gfx, this.leftPos + SLAG_X + 2, this.topPos + SLOT_ROW_Y + 2, ICON_COLOR_SLAG);
    }

    /**
     * Three stacked bands, 4, 6 and 8 px wide, overlap to form a lump that widens toward the
     * bottom, all in the given colour.
     */
    private static void paintOreLumpGlyph(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 4, y + 6, x + 8, y + 8,      color);
        gfx.fill(x + 3, y + 7, x + 9, y + 9,      color);
        gfx.fill(x + 2, y + 8, x + 10, y + 10,    color);
    }

    /**
     * Paints a dark body, then two lighter single-pixel flecks on top of it.
     */
    private static void paintCokeLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 5, x + 9, y + 10, ICON_COLOR_COKE);
        gfx.fill(x + 2, y + 7, x + 10, y + 9, ICON_COLOR_COKE);
        gfx.fill(x + 4, y + 6, x + 5, y + 7, 0xFF8A6A4A);
        gfx.fill(x + 7, y + 8, x + 8, y + 9, 0xFF8A6A4A);
    }

    /**
     * Paints a pale body with a narrower top, then a darker shade along the right of the top and
     * along the bottom edge.
     */
    private static void paintFluxCrystalGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 6, x + 9, y + 10, ICON_COLOR_FLUX);
        gfx.fill(x + 4, y + 4, x + 8, y + 7, ICON_COLOR_FLUX);
        gfx.fill(x + 8, y + 5, x + 9, y + 7, 0xFFB8B098);
        gfx.fill(x + 4, y + 9, x + 9, y + 10, 0xFFB8B098);
    }

    /**
     * Paints a body with one-pixel lips above and below, and the top lip ends up in a lighter tint
     * as a highlight.
     */
    private static void paintIngotGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 2, y + 6, x + 10, y + 9,      ICON_COLOR_PRODUCT);
        gfx.fill(x + 3, y + 5, x + 9, y + 6,       ICON_COLOR_PRODUCT);
        gfx.fill(x + 3, y + 9, x + 9, y + 10,      ICON_COLOR_PRODUCT);
        gfx.fill(x + 3, y + 5, x + 9, y + 6,       0xFFE8ECF0);
    }

    /**
     * The label is right-aligned 8 px inside the panel's right edge at y 100. It uses the accent
     * colour when the bellows are active and the muted colour otherwise.
     */
    private void renderChips(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // Forced Draft chip — tinted on when the bellows are moving air.
        boolean draftOn = this.menu.bellowsActiveCached();
        int chipY = this.topPos + CHIP_Y;
        int chipH = this.font.lineHeight;
        Component label = Component.translatable(draftOn
                ? "sylenix.menu.ironworks_mk1.chip.forced_draft.on"
                : "sylenix.menu.ironworks_mk1.chip.forced_draft.off");
        int w = this.font.width(label);
        int chipX = this.leftPos + this.imageWidth - 8 - w;
        gfx.text(this.font, label, chipX, chipY,
                draftOn ? theme.accentColor() : theme.mutedColor(), shadow);
        // The painted text box is saved so maybeRenderSlotHint can show the matching tooltip. Its
        // height is one font line.
        this.forcedDraftChipL = chipX;
        this.forcedDraftChipT = chipY;
        this.forcedDraftChipR = chipX + w;
        this.forcedDraftChipB = chipY + chipH;
    }

    /**
     * Draws a 5 by 5 ring of four one-pixel edges without corners, plus a centre dot.
     */
    private static void paintDialIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 1, y,     x + 4, y + 1, color);
        gfx.fill(x,     y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);
    }

    /**
     * Draws a drop 5 px wide and 7 tall that widens from a one-pixel tip to full width, then
     * narrows at the base.
     */
    private static void paintDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y,     x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x,     y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    /**
     * Branches are checked in order and the first match wins. Paused beats everything, then
     * missing research, then no air (only when the bellows are idle and pressure is zero or less),
     * then no water, then three recipe states, and finally no match.
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;

        if (!this.menu.isOn()) {
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.paused");
            dotColor = theme.mutedColor();
        } else if (this.menu.researchBlocked()) {
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (!this.menu.bellowsActiveCached() && this.menu.airPressureCentibar() <= 0) {
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.no_air");
            dotColor = 0xFFB04A4A;
        } else if (this.menu.waterLevelMb() <= 0) {
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.no_water");
            dotColor = 0xFF4A6FB0;
        } else if (this.menu.hasMatchedRecipe()
                && this.menu.progressTotal() > 0
                && this.menu.progressTicks() < this.menu.progressTotal()) {
            // Reached when a recipe matched and ticks are still below a positive total, for
            // example 30 of 120.
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.running");
            dotColor = 0xFF6CB85A;
        } else if (this.menu.hasMatchedRecipe()
                && this.menu.progressTotal() > 0
                && this.menu.progressTicks() >= this.menu.progressTotal()) {
            // Reached when ticks have reached or passed the total while a recipe is still matched,
            // for example 120 of 120.
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.output_full");
            dotColor = 0xFFB89A4A;
        } else if (this.menu.hasMatchedRecipe()) {
            // A matched recipe whose total is zero or less lands here.
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.idle");
            dotColor = theme.accentColor();
        } else {
            label    = Component.translatable("sylenix.menu.ironworks_mk1.status.no_match");
            dotColor = 0xFFB89A4A;
        }

        // The text is right-aligned 8 px inside the panel, and a 3 by 3 dot sits 7 px to its left,
        // leaving a 4 px gap. The dot's y of 9 is 2 px below the text's y of 7.
        int labelW = this.font.width(label);
        int rightX = this.leftPos + this.imageWidth - 8;
        int textX  = rightX - labelW;
        int dotX   = textX - 7;
        int dotY   = this.topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, this.topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Checks run in a fixed order and each hit returns, so at most one tooltip is queued per
     * frame. Slot hints appear only while the slot is empty.
     */
    private void maybeRenderSlotHint(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (hovering(mouseX, mouseY, IRON_ORE_X, SLOT_ROW_Y)
                && this.menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.ironworks_mk1.slot_hint.iron_ore"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, COKE_X, SLOT_ROW_Y)
                && this.menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.ironworks_mk1.slot_hint.coke"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, FLUX_X, SLOT_ROW_Y)
                && this.menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.ironworks_mk1.slot_hint.flux"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, STEEL_X, SLOT_ROW_Y)
                && this.menu.slots.get(3).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.ironworks_mk1.slot_hint.steel"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, SLAG_X, SLOT_ROW_Y)
                && this.menu.slots.get(4).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.ironworks_mk1.slot_hint.slag"), mouseX, mouseY);
            return;
        }
        // The air tooltip gets two arguments: the pressure as a decimal and the centibar
        // remainder. For example, 275 passes 2.75 and 75.
        if (hoveringRect(mouseX, mouseY, PRESSURE_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(this.font, Component.translatable(
                    "sylenix.menu.ironworks_mk1.gauge.air",
                    this.menu.airPressureCentibar() / 100.0,
                    this.menu.airPressureCentibar() % 100), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, WATER_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            // The water tooltip passes the current level and the fixed 1000 mB display cap.
            gfx.setTooltipForNextFrame(this.font, Component.translatable(
                    "sylenix.menu.ironworks_mk1.gauge.water",
                    this.menu.waterLevelMb(), WATER_GAUGE_CAP_MB), mouseX, mouseY);
            return;
        }
        // Uses the chip bounds that renderChips stored earlier in this frame. Unlike the other
        // checks, these are already in screen coordinates.
        if (mouseX >= forcedDraftChipL && mouseX < forcedDraftChipR
                && mouseY >= forcedDraftChipT && mouseY < forcedDraftChipB) {
            gfx.setTooltipForNextFrame(this.font, Component.translatable(
                    this.menu.bellowsActiveCached()
                            ? "sylenix.menu.ironworks_mk1.chip.forced_draft.tooltip.on"
                            : "sylenix.menu.ironworks_mk1.chip.forced_draft.tooltip.off"),
                    mouseX, mouseY);
        }
    }

    /**
     * The slot hit area is 16 by 16 from the slot's offset, two pixels less than the 18 px spacing
     * between the material slots.
     */
    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    /**
     * Offsets are converted to screen space, with the left and top edges inclusive and the right
     * and bottom exclusive. With leftPos 0, a 12 px gauge at x 170 accepts mouseX 170 to 181.
     */
    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = this.leftPos + x;
        int sy = this.topPos  + y;
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    /**
     * Clamps amount/capacity to the range 0 to 1. A capacity of zero or less returns 0 rather than
     * dividing, and negative amounts also give 0. For example, 450 centibar against 300 gives 1.5,
     * which is shown as 1.
     */
    private static float fillFraction(int amount, int capacity) {
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) amount / (float) capacity));
    }

    /**
     * Applies the same clamp to the crafting bar: 30 ticks of 120 gives 0.25, a non-positive total
     * gives 0, and ticks beyond the total are held at 1.
     */
    private float computeProgressFraction() {
        int total = this.menu.progressTotal();
        if (total <= 0) return 0f;
        return Math.min(1f, Math.max(0f, (float) this.menu.progressTicks() / (float) total));
    }
}
