/*
 * Draws the flour mill's container screen: a themed frame, a materials column with input and
 * output slots, an instruments column with an RPM gauge, a grind progress bar, a load readout, and
 * the player inventory grid. Every value shown is read from the menu on each frame (rpm, rated
 * rpm, wear, progress ticks and total, research and bogging flags), so the screen keeps no state
 * of its own beyond layout constants. Custom painting happens first and the inherited render runs
 * last. Tooltips and the header status are picked by fixed priority chains.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.RotationalLoadReadout;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.FlourMillMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Client view of the {@link FlourMillMenu}.
 */
public class FlourMillScreen extends AbstractContainerScreen<FlourMillMenu> {

    private static final int IMG_W = 248;
    private static final int IMG_H = 186;

    private static final int TITLE_Y = 6;
    private static final int RULE_HEAD_Y = 18;

    private static final int COL_LABEL_Y = RULE_HEAD_Y + 4;
    // Material column label centers over x=18..98, instruments over x=116..230.
    // Divider at x=108, 1px between them.
    private static final int MAT_COL_LEFT = 8 + 10;
    private static final int MAT_COL_RIGHT = 8 + 90;
    private static final int ITEM_IN_X = 8 + 16;        // 24
    private static final int ITEM_OUT_X = 8 + 72;       // 80

    private static final int SLOT_ROW_Y = COL_LABEL_Y + 12;  // 34
    private static final int BAR_X = ITEM_IN_X + 20;         // 44 — between input and output slots
    private static final int BAR_Y = 44;
    private static final int BAR_W = 32;
    private static final int BAR_H = 6;

    private static final int INST_COL_LEFT = 116;
    /**
     * Right edge of the instruments column; together with INST_COL_LEFT it sets both the label
     * centre ((116 + 230) / 2 = 173) and the gauge position.
     */
    private static final int INST_COL_RIGHT = 232 - 2;
    private static final int INST_Y_SHIFT = 8;

    /**
     * Centres the 12px gauge in the column: 116 + (230 - 116 - 12) / 2 = 116 + 51 = 167, so the
     * gauge spans x 167..179 with its centre at 173.
     */
    private static final int RPM_GAUGE_X = INST_COL_LEFT + (INST_COL_RIGHT - INST_COL_LEFT - 12) / 2;
    private static final int GAUGE_W = 12;
    private static final int GAUGE_H = 32;
    private static final int ICON_Y = SLOT_ROW_Y - 2;
    /**
     * ICON_Y is 32 and GAUGE_Y is 42, so the 5px shaft icon sits just above the 32px gauge, which
     * ends at 74, two pixels above READOUT_Y.
     */
    private static final int GAUGE_Y = ICON_Y + 10;
    private static final int READOUT_Y = 76;
    private static final int DIVIDER_TOP = SLOT_ROW_Y - 10;
    private static final int DIVIDER_BOTTOM = READOUT_Y;
    private static final int DIVIDER_X = 108;

    private static final int INV_X = 43;
    private static final int SATCHEL_Y = 96;
    private static final int INV_Y = SATCHEL_Y + 11;
    /**
     * INV_Y is 107 and HOTBAR_Y is 107 + 54 + 4 = 165, which leaves a 4px gap above the hotbar;
     * its insets end near the 186px panel bottom.
     */
    private static final int HOTBAR_Y = INV_Y + 3 * 18 + 4;
    /**
     * RPM at which the gauge reads full; higher speeds are clamped to a full bar by fillFraction.
     */
    private static final int RPM_GAUGE_CAP = 60;

    private static final int ICON_COLOR_RPM = 0xFFB89A4A;
    private static final int ICON_COLOR_GRAIN = 0xFFC8A847;
    private static final int ICON_COLOR_FLOUR = 0xFFE8D8B0;

    public FlourMillScreen(FlourMillMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Both inherited label positions are moved far outside the panel, so the default title and
        // inventory labels do not draw over the custom header and divider text.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // 1. Frame.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // 3. Column layout — centered eyebrow text over each column, then a 1px
        // muted vertical divider running under both columns.
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, "sylenix.menu.flour_mill.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, "sylenix.menu.flour_mill.column.instruments");
        // Keeps the RGB of the theme's muted color and forces the alpha byte to 0x80, so the
        // divider is a half-transparent version of the label color.
        int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP, leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM, dividerColor);

        // 4. Slots — recessed insets; empty-slot glyphs are drawn under the
        // slot so the player understands what each holds.
        theme.paintSlotInset(gfx, leftPos + ITEM_IN_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + ITEM_OUT_X, topPos + SLOT_ROW_Y);
        // Runs after the insets are painted, so the hint glyphs land on top of the recessed slot
        // backgrounds.
        paintSlotGlyphs(gfx);

        // 5. Player inventory (standard 3x9).
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // 6. Instruments — shaft icon, RPM gauge and readout.
        paintShaftIcon(gfx, leftPos + RPM_GAUGE_X + GAUGE_W / 2 - 2, topPos + ICON_Y + 1, ICON_COLOR_RPM);
        theme.paintVerticalProgress(gfx, leftPos + RPM_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.rpm(), RPM_GAUGE_CAP));
        Component rpmReadout = Component.translatable("sylenix.menu.flour_mill.gauge.rpm.readout", menu.rpm());
        int rpmW = font.width(rpmReadout);
        // Centres the readout under the gauge; a 20px-wide string starts at 173 - 10 = 163
        // relative to the panel.
        gfx.text(font, rpmReadout, leftPos + RPM_GAUGE_X + GAUGE_W / 2 - rpmW / 2,
                topPos + READOUT_Y, theme.mutedColor(), shadow);

        // 6. Grind progress (between the input and output slots).
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                computeProgressFraction());

        // 6b. Rotational load readout.
        RotationalLoadReadout.draw(gfx, theme, font, leftPos + 16, topPos + 54, 86,
                menu.rpm(), menu.ratedRpm(), menu.wear(), menu.wearMax());

        // 7. Divider between player inventory and instrument panel above (centered label).
        Component divider = Component.translatable("sylenix.menu.flour_mill.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // Splits the remaining width into two equal rules with a 4px gap on each side of the
        // label. With a 40px label: (232 - 40 - 8) / 2 = 92, so the rules cover 8..100 and
        // 148..240 and the label sits at 104..144.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);
        gfx.text(font, divider, leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // 8. Title.
        gfx.text(font, this.title, leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);

        renderStatus(gfx, theme);
        // The tooltip is queued before the inherited render runs.
        maybeRenderTooltip(gfx, mouseX, mouseY);
        // Called last, so anything the inherited screen draws is layered over the painted frame
        // and insets.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme, int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        // The label is centred on the column midpoint, using integer halves of both the span and
        // the text width.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y, theme.mutedColor(), shadow);
    }

    /** Empty-slot glyphs that give the player a hint of what to put where. */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Slot 0 gets the grain hint and slot 1 the flour hint; each glyph is drawn only while its
        // slot is empty, offset 2px into the inset.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintGrainGlyph(gfx, leftPos + ITEM_IN_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintFlourPileGlyph(gfx, leftPos + ITEM_OUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
    }

    /** 12x12 stalk of grain — vertical stem with laterally-tapering ears. */
    private static void paintGrainGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // The stem is 2px wide at x+5..x+7, with two pairs of 2x2 ears on either side at two
        // heights.
        gfx.fill(x + 5, y + 2, x + 7, y + 10, ICON_COLOR_GRAIN); // stem
        gfx.fill(x + 3, y + 3, x + 5, y + 5, ICON_COLOR_GRAIN);
        gfx.fill(x + 7, y + 3, x + 9, y + 5, ICON_COLOR_GRAIN);
        gfx.fill(x + 3, y + 6, x + 5, y + 8, ICON_COLOR_GRAIN);
        gfx.fill(x + 7, y + 6, x + 9, y + 8, ICON_COLOR_GRAIN);
    }

    /** Fine powder pile — rising tiers of pale flour. */
    private static void paintFlourPileGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 4, x + 7, y + 5, ICON_COLOR_FLOUR);  // peak
        gfx.fill(x + 4, y + 5, x + 8, y + 7, ICON_COLOR_FLOUR);  // upper tier
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_FLOUR);  // mid tier
        gfx.fill(x + 2, y + 9, x + 10, y + 10, ICON_COLOR_FLOUR); // base
    }

    /** Shaft icon (RPM). */
    private static void paintShaftIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // These five fills draw a 5x5 ring (top, left, right and bottom edges) with a short bar
        // inside it.
        gfx.fill(x + 1, y, x + 4, y + 1, color);
        gfx.fill(x, y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        gfx.fill(x + 2, y + 2, x + 4, y + 3, color);
    }

    /** Status label with a colored dot, right-aligned in the header. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        boolean inputEmpty = menu.slots.get(0).getItem().isEmpty();
        int rpm = menu.rpm();
        int progress = menu.progressTicks();
        int total = menu.progressTotal();

        Component label;
        int dotColor;
        // The checks run in priority order and the first match wins. The total == 0 check comes
        // before progress >= total, so a recipe-less input reads as no_match rather than as
        // blocked (0 >= 0).
        if (menu.researchBlocked()) {
            label = Component.translatable("sylenix.menu.flour_mill.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (inputEmpty) {
            label = Component.translatable("sylenix.menu.flour_mill.status.idle");
            dotColor = theme.mutedColor();
        } else if (total == 0) {
            label = Component.translatable("sylenix.menu.flour_mill.status.no_match");
            dotColor = theme.mutedColor();
        } else if (rpm < 12) {
            label = Component.translatable("sylenix.menu.flour_mill.status.no_rpm");
            dotColor = 0xFFB04A4A;
        } else if (progress >= total) {
            label = Component.translatable("sylenix.menu.flour_mill.status.blocked");
            dotColor = 0xFFC65A2A;
        } else if (menu.bogging()) {
            label = Component.translatable("sylenix.menu.load.bogging");
            dotColor = 0xFFC65A2A;
        } else {
            label = Component.translatable("sylenix.menu.flour_mill.status.running");
            dotColor = 0xFF6CB85A;
        }

        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The 3x3 dot sits 7px left of the right-aligned label text, leaving a 4px gap; the label
        // right edge is held at imageWidth - 8.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The hints are checked in order and the first match returns. Slot hints appear only while
        // the hovered slot is empty, so a filled slot falls through and can show its normal item
        // tooltip instead.
        if (hovering(mouseX, mouseY, ITEM_IN_X, SLOT_ROW_Y) && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.flour_mill.slot_hint.grain_in"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, ITEM_OUT_X, SLOT_ROW_Y) && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.flour_mill.slot_hint.flour_out"), mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, RPM_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.flour_mill.gauge.rpm",
                            menu.rpm(), 12),
                    mouseX, mouseY);
        }
    }

    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        // Checks a 16x16 item area at panel-relative slot coordinates.
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // Uses a half-open rectangle in screen space: x + w and y + h are excluded, so adjacent
        // areas never both match.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private static float fillFraction(int amount, int capacity) {
        // A non-positive capacity yields an empty bar and avoids a division by zero. Otherwise the
        // ratio is clamped, e.g. rpm 30 of 60 gives 0.5 and rpm 90 gives 1.0.
        if (capacity <= 0) return 0.0f;
        return Math.max(0.0f, Math.min(1.0f, (float) amount / (float) capacity));
    }

    /**
     * Grind progress fraction, clamped to [0, 1].
     */
    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A zero or negative total (no matching recipe) shows an empty bar. Otherwise float
        // division is used, e.g. 50 of 200 ticks gives 0.25, and overshoot clamps to 1.
        if (total <= 0) return 0.0f;
        return Math.min(1.0f, Math.max(0.0f, (float) menu.progressTicks() / total));
    }
}
