package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.menu.RotationalLoadReadout;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.SawMillMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Client screen for the {@link SawMillMenu}. The left column carries the
 * workpiece (a log, top) and the saw blade (below it); the right column
 * carries the plank output (top) and the sawdust by-product (bottom).
 *
 * <h3>Slot rendering</h3>
 * The four machine slots are painted in code (recessed inset wells plus a
 * subtle slot-glyph guide when empty), the player inventory below uses inset
 * wells, and a single horizontal saw-cut progress bar sits between the input
 * and output columns.
 *
 * <h3>Yield preview tooltip</h3>
 * Hovering over the input slot shows the plank-yield forecast for the
 * inserted blade. The yield is picked from {@link SawMillMenu#currentRpm()}
 * plus a registry check on the inserted blade so the player can read the
 * cost-to-yield curve directly without memorising the RPM thresholds.
 *
 * <h3>Slot map</h3>
 * <ul>
 *   <li>{@code 0} = input (log)</li>
 *   <li>{@code 1} = blade</li>
 *   <li>{@code 2} = output (planks)</li>
 *   <li>{@code 3} = output-dust (sawdust)</li>
 * </ul>
 */
public class SawMillScreen extends AbstractContainerScreen<SawMillMenu> {

    /**
     * 224 wide leaves a 31 px margin on both sides of the 9 × 18 = 162 px inventory grid starting
     * at INV_X.
     */
    private static final int IMG_W = 224;
    private static final int IMG_H = 206;

    // Title + section labels.
    private static final int RULE_HEAD_Y = 18;
    private static final int SATCHEL_Y = 116;
    /**
     * The three inventory rows sit at 127, 145 and 163. The hotbar at 185 leaves a 4 px gap below
     * the last row.
     */
    private static final int INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    // Input row geometry. Input slot at x=44, blade slot at x=44 below it
    // (same column — the log sits on top, the blade beneath it). Outputs
    // share a column on the right.
    private static final int INPUT_X = 44;
    private static final int INPUT_Y = 34;
    private static final int BLADE_X = 44;
    private static final int BLADE_Y = 58;
    private static final int OUT_PLANK_X = 164;
    private static final int OUT_PLANK_Y = 34;
    private static final int OUT_DUST_X = 164;
    private static final int OUT_DUST_Y = 58;

    // Progress bar — horizontal, between input column and output column.
    private static final int BAR_X = 64;
    private static final int BAR_Y = 46;
    private static final int BAR_W = 96;
    private static final int BAR_H = 6;

    private static final int INV_X = 31;

    // Slot-glyph colors (low-contrast guides, not full icons).
    private static final int ICON_COLOR_LOG = 0xFF8B6A4A;
    private static final int ICON_COLOR_BLADE = 0xFFBEBEBE;
    private static final int ICON_COLOR_PLANK = 0xFFD4B570;
    private static final int ICON_COLOR_SAWDUST = 0xFFC4A560;

    public SawMillScreen(SawMillMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Move the title/inventory labels offscreen — we draw our own.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Title rule under the heading.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Saw-mill cabinet has four slots: input + blade on the left in
        // a tight column, plank + dust on the right in a parallel column.
        theme.paintSlotInset(gfx, leftPos + INPUT_X, topPos + INPUT_Y);
        theme.paintSlotInset(gfx, leftPos + BLADE_X, topPos + BLADE_Y);
        theme.paintSlotInset(gfx, leftPos + OUT_PLANK_X, topPos + OUT_PLANK_Y);
        theme.paintSlotInset(gfx, leftPos + OUT_DUST_X, topPos + OUT_DUST_Y);

        // Slot-glyph guides — pale stamped icons underneath empty wells.
        // Glyphs vanish on insert.
        paintSlotGlyphs(gfx);

        // Player inventory + hotbar inset.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Saw-cut progress bar between input column and output column.
        theme.paintHorizontalProgress(gfx,
                leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                computeProgressFraction());

        // Rotational-load readout — drawn beneath the saw-cut bar so the
        // player can read RPM / wear / bogging at the mill.
        RotationalLoadReadout.draw(gfx, theme, font,
                leftPos + BAR_X, topPos + BAR_Y + 16, BAR_W,
                menu.currentRpm(), menu.ratedRpm(),
                menu.wear(), menu.wearMax());

        // Player labels.
        Component satchelLabel = Component.translatable("sylenix.menu.saw_mill.divider");
        // Centre a short rule using the divider as an anchor so the
        // labels don't fight the heading rule for visual weight.
        int divW = font.width(satchelLabel);
        int totalW = imageWidth - 16;
        // The two rules share what is left after the label and a 4 px gap on each side. For a 40
        // px label: (208 - 40 - 8) / 2 = 80, giving rules at 8..88 and 136..216 around the label
        // at 92..132.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // The label is drawn 3 px above the rule line so the text straddles it.
        gfx.text(font, satchelLabel, leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        maybeRenderTooltip(gfx, mouseX, mouseY);
        // Slots and their items are drawn after the painted wells and glyphs, so an inserted item
        // covers its guide glyph.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Pale stamped guide glyphs for the four machine slots when empty. */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Input — log.
        if (menu.slots.get(0).getItem().isEmpty()) {
            // Glyphs are offset 2 px into the well. Their fills start 2 px further in, so they sit
            // inside the 16 px slot.
            paintLogGlyph(gfx, leftPos + INPUT_X + 2, topPos + INPUT_Y + 2);
        }
        // Blade — saw blade silhouette.
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintBladeGlyph(gfx, leftPos + BLADE_X + 2, topPos + BLADE_Y + 2);
        }
        // Output — plank.
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintPlankGlyph(gfx, leftPos + OUT_PLANK_X + 2, topPos + OUT_PLANK_Y + 2);
        }
        // Output-dust — sawdust pile.
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintSawdustGlyph(gfx, leftPos + OUT_DUST_X + 2, topPos + OUT_DUST_Y + 2);
        }
    }

    private static void paintLogGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Log silhouette — a brown block with a lighter grain line across it.
        gfx.fill(x + 2, y + 4, x + 10, y + 9, ICON_COLOR_LOG);
        gfx.fill(x + 3, y + 6, x + 9, y + 7,  0xFFA68666);
    }

    private static void paintBladeGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Horizontal blade with three teeth at the bottom — a
        // pale-iron silhouette that reads as a saw to the player.
        gfx.fill(x + 2, y + 6, x + 10, y + 8, ICON_COLOR_BLADE);
        gfx.fill(x + 3, y + 8, x + 4, y + 9,  ICON_COLOR_BLADE);
        gfx.fill(x + 6, y + 8, x + 7, y + 9,  ICON_COLOR_BLADE);
        gfx.fill(x + 9, y + 8, x + 10, y + 9, ICON_COLOR_BLADE);
    }

    private static void paintPlankGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Single rectangular plank with a darker lower band — pale wood tones.
        gfx.fill(x + 2, y + 5, x + 10, y + 7, ICON_COLOR_PLANK);
        gfx.fill(x + 2, y + 7, x + 10, y + 8, 0xFFB89A60);
    }

    private static void paintSawdustGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Scattered dots over a low base line in wood tones — pale dust
        // that reads as "by-product" rather than a primary output.
        gfx.fill(x + 3, y + 8, x + 4, y + 9,  ICON_COLOR_SAWDUST);
        gfx.fill(x + 5, y + 7, x + 6, y + 8,  ICON_COLOR_SAWDUST);
        gfx.fill(x + 7, y + 8, x + 8, y + 9,  ICON_COLOR_SAWDUST);
        gfx.fill(x + 2, y + 9, x + 10, y + 10, ICON_COLOR_SAWDUST);
        gfx.fill(x + 6, y + 6, x + 7, y + 7,  ICON_COLOR_SAWDUST);
        gfx.fill(x + 9, y + 7, x + 10, y + 8, ICON_COLOR_SAWDUST);
    }

    /**
     * Render the status pip in the top-right corner: bogging (cycling
     * under load), cutting (currently cycling), no blade, no input,
     * low RPM, or spinning (ready, drawn in the theme accent).
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int rpm = menu.currentRpm();
        int progress = menu.progressTicks();
        int total = menu.progressTotal();

        // The indices follow the slot map: 1 is the blade, 0 is the input.
        boolean hasBlade = !menu.slots.get(1).getItem().isEmpty();
        boolean hasInput = !menu.slots.get(0).getItem().isEmpty();

        Component label;
        int dotColor;
        // An active cycle outranks every missing-item state. Bogging must be tested before cutting
        // because both share the same progress test. A progress of exactly 0 or exactly total
        // counts as idle, not cutting.
        if (total > 0 && progress > 0 && progress < total && menu.bogging()) {
            label = Component.translatable("sylenix.menu.load.bogging");
            dotColor = 0xFFC65A2A;
        } else if (total > 0 && progress > 0 && progress < total) {
            label = Component.translatable("sylenix.menu.saw_mill.status.cutting", rpm);
            dotColor = 0xFF4A7A3A;
        } else if (!hasBlade) {
            label = Component.translatable("sylenix.menu.saw_mill.status.no_blade");
            dotColor = 0xFFC65A2A;
        } else if (!hasInput) {
            label = Component.translatable("sylenix.menu.saw_mill.status.no_input");
            dotColor = 0xFFB89A4A;
        } else if (rpm < 8) {
            label = Component.translatable("sylenix.menu.saw_mill.status.low_rpm");
            dotColor = 0xFFB89A4A;
        } else {
            label = Component.translatable("sylenix.menu.saw_mill.status.spinning", rpm);
            dotColor = theme.accentColor();
        }

        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The dot is 3 px wide with a 4 px gap before the label, both right-aligned 8 px inside
        // the panel edge.
        int dotX = textX - 7;
        int dotY = topPos + 9;

        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Per-slot tooltip dispatcher. Hovering the input slot shows the
     * plank-yield forecast for the installed blade at the current RPM;
     * the blade and output slots show a hint while they are empty.
     */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The input slot shows its yield forecast whether or not a log is present. The other three
        // slots show a hint only while they are empty.
        if (hoveringRect(mouseX, mouseY, INPUT_X, INPUT_Y, 16, 16)) {
            ItemStack blade = menu.slots.get(1).getItem();
            Component line = yieldTooltipFor(blade, menu.currentRpm());
            gfx.setTooltipForNextFrame(font, line, mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, BLADE_X, BLADE_Y, 16, 16)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.saw_mill.slot_hint.blade"), mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, OUT_PLANK_X, OUT_PLANK_Y, 16, 16)
                && menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.saw_mill.slot_hint.plank"), mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, OUT_DUST_X, OUT_DUST_Y, 16, 16)
                && menu.slots.get(3).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, Component.translatable("sylenix.menu.saw_mill.slot_hint.sawdust"), mouseX, mouseY);
        }
    }

    /**
     * Compose the yield-preview tooltip for whatever blade is currently
     * inserted. Tier-fixed blades (Fine / Rip) advertise their fixed
     * yield; any other blade reports the RPM-derived yield so the player
     * can see the bonus kick over.
     */
    private Component yieldTooltipFor(ItemStack blade, int rpm) {
        if (blade.isEmpty()) {
            return Component.translatable("sylenix.menu.saw_mill.yield_tooltip.no_blade");
        }
        Item item = blade.getItem();
        // Fixed-yield blades are matched by item identity before any RPM check, so their tooltip
        // ignores the current speed.
        if (item == Tier1Mechanical.FINE_BLADE.get()) {
            return Component.translatable("sylenix.menu.saw_mill.yield_tooltip.fixed_fine");
        }
        if (item == Tier1Mechanical.RIP_BLADE.get()) {
            return Component.translatable("sylenix.menu.saw_mill.yield_tooltip.fixed_rip");
        }
        // Standard blade — RPM-derived yield.
        if (rpm >= 32) {
            return Component.translatable("sylenix.menu.saw_mill.yield_tooltip.plus_two");
        }
        if (rpm >= 16) {
            return Component.translatable("sylenix.menu.saw_mill.yield_tooltip.plus_one");
        }
        return Component.translatable("sylenix.menu.saw_mill.yield_tooltip.base");
    }

    /** True if the cursor sits inside a w x h rect at the given local offset. */
    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // The range is half-open, so a 16 px rect covers sx..sx+15 and neighbouring rects never
        // both match.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A zero or negative total would divide by zero, so the bar shows empty. Otherwise the
        // fraction is clamped to 0..1, e.g. 30/120 gives 0.25 and an overshoot gives a full bar.
        if (total <= 0) return 0.0f;
        int progress = menu.progressTicks();
        return Math.min(1.0f, Math.max(0.0f, (float) progress / (float) total));
    }
}
