/*
 * Draws the pay-the-worker panel over a PayWorkerMenu: the worker's identity and wage-slot status,
 * three need bars, a pay-due line, the wage slot with the class's expected wage, and the player
 * inventory grid. Every value comes from the menu's worker, that worker's client-synced need
 * fields and slot 0 of the menu, and all of it is read again on each frame. extractRenderState
 * paints the theme background and text first and calls the container screen's own rendering last,
 * so slot items appear on top of the painted slot trays and the coin glyph.
 */
package com.sylenix.npc.menu.client;

import com.sylenix.Config;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.api.ItemRequirement;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.entity.Needs;
import com.sylenix.npc.entity.WorkerBrain;
import com.sylenix.npc.menu.PayWorkerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import java.util.Locale;

/**
 * The pay-the-worker screen (200×206 panel). Shows:
 *
 * <ul>
 *   <li>An identity strip with the worker's portrait, name and class, plus a
 *       status line for the wage slot.</li>
 *   <li>Three need-bars (hunger, sleep, wages) and a textual pay-due line,
 *       all fed from the worker's synced fields.</li>
 *   <li>A single wage slot with the class's expected wage spelled out
 *       beneath it, followed by the player inventory.</li>
 * </ul>
 */
public class PayWorkerScreen extends AbstractContainerScreen<PayWorkerMenu> {
    /**
     * Panel size in GUI pixels; every layout offset below is relative to leftPos/topPos.
     */
    private static final int IMG_W   = 200;
    private static final int IMG_H   = 206;

    private static final int IDENTITY_X = 8;
    private static final int IDENTITY_Y = 6;
    private static final int PORTRAIT_W = 28;
    private static final int PORTRAIT_H = 32;
    private static final int NAME_X     = IDENTITY_X + PORTRAIT_W + 4;
    /**
     * Worked out: 6 + 32 + 2 = 40, so the rule sits just under the portrait. The need rows follow
     * at 46, 58 and 70, the pay line at 82, the wage slot at 90, the caption at 112, the divider
     * at 126, the inventory at 134 and the hotbar at 192.
     */
    private static final int RULE_HEAD_Y = IDENTITY_Y + PORTRAIT_H + 2;

    private static final int NEED_HUNGER_Y = RULE_HEAD_Y + 6;
    private static final int NEED_SLEEP_Y  = NEED_HUNGER_Y + 12;
    private static final int NEED_WAGES_Y  = NEED_SLEEP_Y + 12;
    private static final int PAY_LINE_Y    = NEED_WAGES_Y + 12;
    /**
     * Centres the 16-px wage slot horizontally: (200 - 16) / 2 = 92.
     */
    private static final int WAGE_SLOT_X   = (IMG_W - 16) / 2;
    private static final int WAGE_SLOT_Y   = PAY_LINE_Y + 8;
    private static final int EXPECTED_Y    = WAGE_SLOT_Y + 22;
    private static final int DIVIDER_Y     = EXPECTED_Y + 14;
    /**
     * Nine 18-px columns take 162 px, so starting at 19 leaves 19 px on each side of a 200-px
     * panel.
     */
    private static final int INV_X         = 19;
    private static final int INV_Y         = DIVIDER_Y + 8;
    /**
     * Three inventory rows of 18 px (54) plus a 4-px gap separate the hotbar from the main grid.
     */
    private static final int HOTBAR_Y      = INV_Y + 58;

    /**
     * Fill colours for the need bars; NEED_OK and NEED_LOW also serve as the ready and rejected
     * dot colours in renderStatus.
     */
    private static final int NEED_OK    = 0xFF6CB85A;
    private static final int NEED_WARN  = 0xFFD0A030;
    private static final int NEED_LOW   = 0xFFB04A4A;

    /**
     * Scale passed to the entity renderer for the portrait; the 28×32 box set by
     * PORTRAIT_W/PORTRAIT_H bounds it.
     */
    private static final int PORTRAIT_SIZE = 18;

    /** Gold-coin colour pair for the wage glyph drawn in the empty slot. */
    private static final int ICON_COLOR_COIN    = 0xFFC8A848;
    private static final int ICON_COLOR_COIN_HI = 0xFFE8D078;

    public PayWorkerScreen(PayWorkerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the inherited title and inventory labels far off-panel, because this screen paints
        // its own header and divider text.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Panel and brackets go first so that everything after them, including the slot items
        // drawn by super, lands on top.
        theme.paintPanel(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(g, leftPos, topPos, imageWidth, imageHeight);

        paintIdentityStrip(g, theme, shadow, mouseX, mouseY);

        renderStatus(g, theme);

        // Rule under identity strip.
        theme.paintRule(g, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        paintNeeds(g, theme, shadow);

        // Wage slot + expected-wage caption.
        paintWageSlot(g, theme, shadow);

        paintInventory(g, theme, shadow);

        // Only queues the tooltip for the next frame, so calling it before super's slot rendering
        // doesn't hide it.
        maybeRenderSlotTooltip(g, mouseX, mouseY);

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void paintIdentityStrip(GuiGraphicsExtractor g, MenuTheme theme, boolean shadow, int mouseX, int mouseY) {
        SylenixWorker worker = menu.worker();
        int px0 = leftPos + IDENTITY_X;
        int py0 = topPos  + IDENTITY_Y;
        int px1 = px0 + PORTRAIT_W;
        int py1 = py0 + PORTRAIT_H;
        // A live worker is drawn as a mouse-following model. A null or dead worker gets a flat
        // rule-coloured box of the same size, so the text beside it doesn't shift.
        if (worker != null && worker.isAlive()) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    g, px0, py0, px1, py1, PORTRAIT_SIZE, 0.0625f, mouseX, mouseY, worker);
        } else {
            g.fill(px0, py0, px1, py1, theme.ruleColor());
        }

        int textX = leftPos + NAME_X;
        Component eyebrow = Component.translatable("sylenix.menu.pay_worker.eyebrow");
        g.text(font, eyebrow, textX, topPos + IDENTITY_Y, theme.mutedColor(), shadow);

        Component name = (worker == null)
                ? Component.translatable("sylenix.menu.pay_worker.status.no_worker")
                : Component.literal(worker.getName().getString());
        g.text(font, name, textX, topPos + IDENTITY_Y + 10, theme.titleColor(), shadow);

        if (worker != null) {
            // Locale.ROOT keeps the lower-casing of the enum name independent of the user's
            // locale, so the translation key stays stable.
            Component classLabel = Component.translatable(
                    "sylenix.menu.job_office.class." + worker.workerClass().name().toLowerCase(Locale.ROOT));
            g.text(font, classLabel, textX, topPos + IDENTITY_Y + 20, theme.mutedColor(), shadow);
        }
    }

    /** Three text-and-bar pairs for hunger, sleep, wage, plus the pay-due line. */
    private void paintNeeds(GuiGraphicsExtractor g, MenuTheme theme, boolean shadow) {
        SylenixWorker w = menu.worker();
        // Without a worker no bars or pay line are drawn. The identity strip and status line show
        // the no-worker text instead.
        if (w == null) return;

        paintNeedBar(g, theme, shadow,
                Component.translatable("sylenix.menu.pay_worker.need.hunger"),
                w.clientFood(), NEED_HUNGER_Y);
        paintNeedBar(g, theme, shadow,
                Component.translatable("sylenix.menu.pay_worker.need.sleep"),
                w.clientSleep(), NEED_SLEEP_Y);
        // Wages bar: how recently the worker was paid.
        paintNeedBar(g, theme, shadow,
                Component.translatable("sylenix.menu.pay_worker.need.wages"),
                w.clientWages(), NEED_WAGES_Y);

        // Wage line: days-since + days-until in one row, or an overdue /
        // disabled notice instead.
        double severity = Config.NPC_NEEDS_SEVERITY.get();
        int wages = w.clientWages();
        // Both day counts are derived from the synced wages value and the configured severity;
        // until is measured against WorkerBrain.WAGES_THRESHOLD.
        int since = Needs.daysSincePaid(wages, severity);
        int until = Needs.daysUntilUnpaid(wages, WorkerBrain.WAGES_THRESHOLD, severity);
        Component payLine;
        // A negative since selects the disabled notice. Otherwise until at or below zero selects
        // the overdue form, which shows only the days since payment, and the remaining case shows
        // both counts.
        if (since < 0) {
            payLine = Component.translatable("sylenix.menu.pay_worker.pay.disabled");
        } else if (until <= 0) {
            payLine = Component.translatable("sylenix.menu.pay_worker.pay.overdue", since);
        } else {
            payLine = Component.translatable("sylenix.menu.pay_worker.pay.line", since, until);
        }
        int payW = font.width(payLine);
        // Centred by measuring the rendered width: (200 - payW) / 2 from the panel's left edge.
        g.text(font, payLine, leftPos + (imageWidth - payW) / 2,
                topPos + PAY_LINE_Y, theme.mutedColor(), shadow);
    }

    private void paintNeedBar(GuiGraphicsExtractor g, MenuTheme theme, boolean shadow,
                              Component label, int value, int yRel) {
        // Clamps to 0–100 so an out-of-range synced value can neither overflow the bar nor go
        // negative; the percentage text shows the clamped value too.
        int v = Math.max(0, Math.min(100, value));
        int y = topPos + yRel;
        int barX0 = leftPos + 52;
        int barX1 = leftPos + 168;
        int barY  = y + 1;
        int barH  = 5;

        g.text(font, label, leftPos + 8, y, theme.bodyColor(), shadow);

        g.fill(barX0, barY, barX1, barY + barH, theme.ruleColor());

        // The bar is 168 - 52 = 116 px wide; a value of 50 gives 116 * 50 / 100 = 58 px. Integer
        // division means a value of 0 draws only the background track.
        int fillW = (barX1 - barX0) * v / 100;
        if (fillW > 0) {
            // Above 60 is OK, 31–60 is warning and 30 or below is low; for example 60 shows the
            // warning colour.
            int color = (v > 60) ? NEED_OK : (v > 30) ? NEED_WARN : NEED_LOW;
            g.fill(barX0, barY, barX0 + fillW, barY + barH, color);
        }
        g.text(font, Component.literal(v + "%"), barX1 + 4, y,
                theme.mutedColor(), shadow);
    }

    /** Wage slot tray + a small gold-coin marker in the empty slot,
     *  plus the class's expected wage line beneath. */
    private void paintWageSlot(GuiGraphicsExtractor g, MenuTheme theme, boolean shadow) {
        theme.paintSlotInset(g, leftPos + WAGE_SLOT_X, topPos + WAGE_SLOT_Y);
        // Coin glyph only while the slot is empty; once a wage item is in
        // the slot, the item itself is shown instead.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintCoinGlyph(g, leftPos + WAGE_SLOT_X + 2, topPos + WAGE_SLOT_Y + 2);
        }

        Component expectedLabel = expectedWageLabel();
        int ewW = font.width(expectedLabel);
        g.text(font, expectedLabel, leftPos + (imageWidth - ewW) / 2,
                topPos + EXPECTED_Y, theme.bodyColor(), shadow);
    }

    private void paintInventory(GuiGraphicsExtractor g, MenuTheme theme, boolean shadow) {
        Component invDiv = Component.translatable("sylenix.menu.pay_worker.divider");
        int invW = font.width(invDiv);
        int totalW = imageWidth - 16;
        // Splits the space around the centred divider label into two equal rules. With invW = 40:
        // (184 - 40 - 8) / 2 = 68, so the rules cover 8–76 and 124–192 and the text sits at
        // 80–120, leaving 4 px gaps.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(g, leftPos + 8, topPos + DIVIDER_Y, eachRule);
        theme.paintRule(g, leftPos + imageWidth - 8 - eachRule, topPos + DIVIDER_Y, eachRule);
        g.text(font, invDiv, leftPos + (imageWidth - invW) / 2,
                topPos + DIVIDER_Y - 3, theme.mutedColor(), shadow);

        // Trays for the 3×9 main inventory, 18 px apart; the hotbar row follows separately at
        // HOTBAR_Y.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(g, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(g, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }
    }

    private void renderStatus(GuiGraphicsExtractor g, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        SylenixWorker w = menu.worker();
        ItemStack wage = menu.slots.get(0).getItem();

        Component label;
        int dotColor;
        // Checks are ordered: no worker, then empty slot, then whether PayWorkerMenu.acceptsAsWage
        // takes the stack. So the accept test only ever runs with a worker and a non-empty stack.
        if (w == null) {
            label = Component.translatable("sylenix.menu.pay_worker.status.no_worker");
            dotColor = theme.mutedColor();
        } else if (wage.isEmpty()) {
            label = Component.translatable("sylenix.menu.pay_worker.status.awaiting");
            dotColor = theme.mutedColor();
        } else if (PayWorkerMenu.acceptsAsWage(w, wage)) {
            label = Component.translatable("sylenix.menu.pay_worker.status.ready");
            dotColor = NEED_OK;
        } else {
            label = Component.translatable("sylenix.menu.pay_worker.status.rejected");
            dotColor = NEED_LOW;
        }

        int labelW = font.width(label);
        // Right-aligns the label against an 8-px margin. The 3×3 dot sits 7 px left of the text
        // start, which leaves a 4-px gap.
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        int dotX   = textX - 7;
        int dotY   = topPos + 9;
        g.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        g.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** A small gold-coin glyph drawn inside the wage slot — present
     *  while the wage slot is empty as a "goes here" pictograph. */
    private static void paintCoinGlyph(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x + 4, y + 3,  x + 8, y + 4,  ICON_COLOR_COIN);
        g.fill(x + 3, y + 4,  x + 9, y + 9,  ICON_COLOR_COIN);
        g.fill(x + 4, y + 9,  x + 8, y + 10, ICON_COLOR_COIN);
        g.fill(x + 4, y + 4,  x + 6, y + 5,  ICON_COLOR_COIN_HI);
    }

    private void maybeRenderSlotTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int sx = leftPos + WAGE_SLOT_X;
        int sy = topPos + WAGE_SLOT_Y;
        // The hit box matches the 16×16 slot area at WAGE_SLOT_X/Y, and the hint appears only
        // while the slot is empty.
        if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16
                && menu.slots.get(0).getItem().isEmpty()) {
            g.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.pay_worker.slot_hint.wage"),
                    mouseX, mouseY);
        }
    }

    private Component expectedWageLabel() {
        SylenixWorker w = menu.worker();
        if (w == null) {
            return Component.translatable("sylenix.menu.pay_worker.no_worker");
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Joins each expected entry as count, "× " and item name, separated by commas, for example
        // "2× Bread, 1× Iron Ingot". With no entries only the prefix is shown.
        for (ItemRequirement.Entry e : w.workerClass().wageExpected().entries()) {
            if (!first) sb.append(", ");
            first = false;
            ItemStack proto = new ItemStack(e.item(), e.count());
            sb.append(e.count()).append("× ").append(proto.getHoverName().getString());
        }
        // copy() gives a mutable component so the literal list can be appended to the translated
        // prefix.
        return Component.translatable("sylenix.menu.pay_worker.expected_prefix")
                .copy().append(Component.literal(sb.toString()));
    }
}
