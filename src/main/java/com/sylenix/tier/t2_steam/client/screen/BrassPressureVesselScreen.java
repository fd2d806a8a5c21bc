package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.core.client.TooltipModifierKeys;
import com.sylenix.tier.t2_steam.menu.BrassPressureVesselMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for the brass pressure vessel, drawn with the current
 * menu theme.
 *
 * <h2>Layout</h2>
 *
 * <pre>
 * y = 6        Title (the menu title passed to the screen).
 * y = 18       Rule under title.
 * x = 42       32 px-tall storage gauge, fluid-drop icon above it.
 * y = 76       Readout below the gauge; purge buttons on the same row.
 * x = 130      Centre column with three labels:
 *                  34  stored / 2000 mB
 *                  46  pressure / rating
 *                  58  temperature
 * y = 116      Section rule above the inventory.
 * y = 127      Inventory rows.
 * y = 185      Hotbar.
 * </pre>
 */
@SuppressWarnings({ "unused", "null" })
public class BrassPressureVesselScreen extends AbstractContainerScreen<BrassPressureVesselMenu> {
    // The 9 slot columns at 18 px each span 162 px from x 31 to 193, which leaves 31 px on each
    // side of the 224 px panel.
    private static final int IMG_W = 224;
    private static final int IMG_H = 206;
    private static final int RULE_HEAD_Y = 18;
    private static final int COL_LABEL_Y = 22;
    private static final int SATCHEL_Y = 116;
    private static final int INV_Y = 127;
    private static final int HOTBAR_Y = 185;
    private static final int INV_X = 31;
    private static final int GAUGE_W = 12;
    private static final int GAUGE_H = 32;
    private static final int INST_Y_SHIFT = 8;
    private static final int ICON_Y = 32;
    private static final int GAUGE_Y = 42;
    private static final int READOUT_Y = 76;
    // 48 is the middle of the 12 px gauge at x 42. The drop icon is drawn from 42 + 6 - 2 = 46, so
    // its 5 px width also centres on 48.
    private static final int TANK_CENTER_X = 48;
    private static final int TANK_X = 42;
    private static final int CENTRE_READOUT_X = 130;
    private static final int CENTRE_Y_TOP = 34;
    private static final int CENTRE_Y_PRESS = 46;
    private static final int CENTRE_Y_TEMP = 58;
    private static final int ICON_COLOR_FLUID = 0xFF4A82B8;
    private Button purgeAtmButton;
    private Button purgeBucketButton;

    public BrassPressureVesselScreen(BrassPressureVesselMenu menu,
                                      Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Move the vanilla labels off-screen — the themed chrome
        // handles title + divider + key-value readouts.
        this.titleLabelY = -1000;
        // Both labels go to y -1000, outside the panel, so the base screen's own labels never
        // overlap the themed header or divider.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // Purge-to-atmosphere button (button id 0) only fires while
        // shift is held; the purge-bucket button sends button id 1.
        // Both sit on the y = 76 row (gauge readout).
        this.purgeAtmButton = Button.builder(
                        Component.translatable("sylenix.menu.vessel.purge_atm"),
                        b -> {
                            // The shift check happens only here on the client. Without shift held,
                            // the click returns before anything is sent.
                            if (!TooltipModifierKeys.isShiftDown()) return;
                            // The menu gets only this id, so 0 for purge-to-atmosphere and 1 for
                            // purge-bucket must match what the menu does with each id.
                            this.minecraft.gameMode.handleInventoryButtonClick(
                                    this.menu.containerId, 0);
                        })
                .bounds(this.leftPos + 80, this.topPos + 76, 60, 14)
                .tooltip(Tooltip.create(Component.translatable(
                        "sylenix.menu.vessel.purge_atm_tooltip")))
                .build();
        // This button spans x 144–204, 4 px right of the atmosphere button's 80–140, and ends
        // inside the 216 px rule edge.
        this.purgeBucketButton = Button.builder(
                        Component.translatable("sylenix.menu.vessel.purge_bucket"),
                        b -> this.minecraft.gameMode.handleInventoryButtonClick(
                                this.menu.containerId, 1))
                .bounds(this.leftPos + 144, this.topPos + 76, 60, 14)
                .tooltip(Tooltip.create(Component.translatable(
                        "sylenix.menu.vessel.purge_bucket_tooltip")))
                .build();
        this.addRenderableWidget(this.purgeAtmButton);
        this.addRenderableWidget(this.purgeBucketButton);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // ---- Chrome -------------------------------------------------
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + RULE_HEAD_Y, this.imageWidth - 16);

        // ---- Slot insets --------------------------------------------
        for (int row = 0; row < 3; row++) {
            // The inventory rows start at y 127, 145 and 163. The last row ends at 181, so the
            // hotbar at 185 sits 4 px below it.
            int y = this.topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, this.topPos + HOTBAR_Y);
        }

        // ---- Structural icon above storage gauge --------------------
        paintFluidDropIcon(gfx,
                this.leftPos + TANK_X + GAUGE_W / 2 - 2,
                this.topPos + ICON_Y,
                ICON_COLOR_FLUID);

        // ---- Themed storage gauge (full at 2000 mB) -----------------
        float tankFrac = Math.min(1.0f,
                (float) this.menu.storedMB() / 2000.0f);
        // tankFrac is capped at 1, so a vessel above 2000 mB still shows a full column; 500 mB
        // gives 0.25. The 2000 here must match the 2000 passed to the stored label below.
        theme.paintVerticalProgress(gfx,
                this.leftPos + TANK_X, this.topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H, tankFrac);

        // Storage readout below the gauge.
        Component tankReadout = Component.translatable(
                "sylenix.menu.vessel.gauge.tank.readout",
                this.menu.storedMB());
        int trw = this.font.width(tankReadout);
        gfx.text(this.font, tankReadout,
                this.leftPos + TANK_CENTER_X - trw / 2,
                this.topPos + READOUT_Y,
                theme.mutedColor(), shadow);

        // ---- Centre column: stored, pressure, temperature -----------
        Component storedLabel = Component.translatable("sylenix.menu.vessel.stored",
                this.menu.storedMB(), 2000);
        gfx.text(this.font, storedLabel,
                this.leftPos + CENTRE_READOUT_X - this.font.width(storedLabel) / 2,
                this.topPos + CENTRE_Y_TOP,
                theme.titleColor(), shadow);

        // Pressure and rating arrive as integer tenths and are shown with one decimal, so 125
        // becomes "12.5".
        Component pressureLabel = Component.translatable("sylenix.menu.vessel.pressure",
                String.format("%.1f", this.menu.storedPressureTenths() / 10.0),
                String.format("%.1f", this.menu.ratingTenths() / 10.0));
        // The test is strictly greater, so pressure equal to the rating keeps the muted colour.
        // The status dot uses the same strict test for over-pressure.
        int pColour = (this.menu.storedPressureTenths() > this.menu.ratingTenths())
                ? 0xFFC65A2A  // amber when above rating
                : theme.mutedColor();
        gfx.text(this.font, pressureLabel,
                this.leftPos + CENTRE_READOUT_X - this.font.width(pressureLabel) / 2,
                this.topPos + CENTRE_Y_PRESS, pColour, shadow);

        Component tempLabel = Component.translatable("sylenix.menu.vessel.temperature",
                this.menu.storedTemperatureK());
        gfx.text(this.font, tempLabel,
                this.leftPos + CENTRE_READOUT_X - this.font.width(tempLabel) / 2,
                this.topPos + CENTRE_Y_TEMP, theme.mutedColor(), shadow);

        // ---- Section rule + divider --------------------------------
        Component inventory = Component.translatable("sylenix.menu.vessel.divider");
        int invW = this.font.width(inventory);
        int totalW = this.imageWidth - 16;
        // This splits the 208 px inner width around the label, leaving a 4 px gap on each side. A
        // 40 px label gives (208 - 40 - 8) / 2 = 80, so the rules run 8–88 and 136–216 and the
        // label sits at 92–132. An odd remainder loses one pixel.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, this.leftPos + this.imageWidth - 8 - eachRule, this.topPos + SATCHEL_Y, eachRule);

        // ---- Themed title (left) + status dot · label (right) -------
        // Four states:
        //   empty (storedMB == 0)         muted grey-out
        //   nominal (<= 75% of rating)    green
        //   high pressure (75-100%)       amber
        //   over-pressure (> 100%)        red
        gfx.text(this.font, this.title, this.leftPos + 8, this.topPos + 6,
                theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // Divider label centred over the rule.
        gfx.text(this.font, inventory, this.leftPos + (this.imageWidth - invW) / 2, this.topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // The base screen draws last, so anything it paints lands over the themed panel and slot
        // insets.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Status dot + label rendered right-aligned at the top-right
     * corner. Reads {@link BrassPressureVesselMenu#storedMB},
     * {@link BrassPressureVesselMenu#storedPressureTenths}, and
     * {@link BrassPressureVesselMenu#ratingTenths} each frame so
     * state transitions paint live.
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int pressure = this.menu.storedPressureTenths();
        int rating = this.menu.ratingTenths();

        Component label;
        int dotColor;
        // Empty is tested first, so a vessel holding 0 mB shows empty whatever pressure it
        // reports. Over-pressure is checked before the 75 % band so it wins once pressure passes
        // the rating.
        if (this.menu.storedMB() == 0) {
            label = Component.translatable("sylenix.menu.vessel.status.empty");
            dotColor = theme.mutedColor();
        } else if (pressure > rating) {
            label = Component.translatable("sylenix.menu.vessel.status.over_pressure");
            dotColor = 0xFFB04A4A;
        } else if (pressure > rating * 3 / 4) {
            label = Component.translatable("sylenix.menu.vessel.status.high_pressure");
            dotColor = 0xFFC65A2A;
        } else {
            label = Component.translatable("sylenix.menu.vessel.status.nominal");
            dotColor = 0xFF6CB85A;
        }
        int labelW = this.font.width(label);
        int rightX = this.leftPos + this.imageWidth - 8;
        int textX = rightX - labelW;
        // The label is right-aligned to x 216, 8 px in from the panel edge. The 3 px dot sits 4 px
        // left of the text, and dotY is 2 px lower than the text so the dot lines up with it.
        int dotX = textX - 7;
        int dotY = this.topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, this.topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Fluid-drop structural icon.
     *
     * <pre>
     * Layout (5 × 7 px at (x, y)):
     *
     *   .  .  #  .  .
     *   .  .  #  .  .
     *   .  #  #  #  .
     *   .  #  #  #  .
     *   #  #  #  #  #
     *   #  #  #  #  #
     *   .  #  #  #  .
     * </pre>
     */
    private static void paintFluidDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Droplet body — seven-row drop, point up.
        gfx.fill(x + 2, y,     x + 3, y + 2, color);
        // fill's far corner is exclusive, so this covers columns 1–3 on rows 2 and 3. Each call
        // paints two rows of the drop except the last.
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x,     y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }
}
