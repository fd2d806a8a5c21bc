package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.fluid.network.NetworkStatus;
import com.sylenix.tier.t2_steam.menu.BrassReciprocatingPumpMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for the reciprocating pump, drawn with the current
 * menu theme.
 *
 * <h2>Layout</h2>
 *
 * <pre>
 * y = 6        Header (translatable "sylenix.menu.pump.short_title").
 * y = 18       Rule under title.
 * x = 42       Boost icon at y = 32, 32 px-tall boost gauge at y = 42.
 * y = 76       Boost readout + on/off button (off to the right).
 * x = 130      Centre column with three labels:
 *                  34  rpm
 *                  50  network pressure
 *                  62  network temperature
 * y = 116      Section rule above the inventory.
 * y = 127      Inventory rows.
 * y = 185      Hotbar.
 * </pre>
 */
@SuppressWarnings({ "unused", "null" })
public class BrassReciprocatingPumpScreen extends AbstractContainerScreen<BrassReciprocatingPumpMenu> {
    // This uses the same 224 × 206 panel and 31 px inventory inset as the vessel screen, so the
    // two screens line up.
    private static final int IMG_W = 224;
    private static final int IMG_H = 206;
    private static final int RULE_HEAD_Y = 18;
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
    private static final int BOOST_CENTER_X = 48;
    private static final int BOOST_X = 42;
    private static final int CENTRE_READOUT_X = 130;
    // The 40 px button spans x 168–208, which stays inside the header rule's 216 px right end.
    private static final int BUTTON_X_OFFSET = 168;
    private static final int BUTTON_Y = 76;
    private static final int ICON_COLOR_BOOST = 0xFFB89A4A;
    private Button onOffButton;

    public BrassReciprocatingPumpScreen(BrassReciprocatingPumpMenu menu,
                                         Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Move the vanilla labels off-screen — the rule + divider
        // carry the section break.
        this.titleLabelY = -1000;
        // Both labels go to y -1000, above the panel, so neither vanilla label shows.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // The label reflects the state when init runs; containerTick keeps it current after that.
        this.onOffButton = Button.builder(onOffLabel(),
                        b -> this.minecraft.gameMode.handleInventoryButtonClick(
                                this.menu.containerId, 0))
                .bounds(this.leftPos + BUTTON_X_OFFSET, this.topPos + BUTTON_Y,
                        40, 14)
                .build();
        this.addRenderableWidget(this.onOffButton);
    }

    private Component onOffLabel() {
        return this.menu.isOn()
                ? Component.translatable("sylenix.menu.pump.on")
                : Component.translatable("sylenix.menu.pump.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Live-react to on/off toggle without screen rebuild.
        if (this.onOffButton != null) {
            // The label is rebuilt every tick from isOn(), so a toggle confirmed by the menu shows
            // without reopening the screen.
            this.onOffButton.setMessage(onOffLabel());
        }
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
            int y = this.topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, this.topPos + HOTBAR_Y);
        }

        // ---- Structural icon above boost gauge ----------------------
        paintBoostIcon(gfx,
                this.leftPos + BOOST_X + GAUGE_W / 2 - 2,
                this.topPos + ICON_Y,
                ICON_COLOR_BOOST);

        // ---- Themed boost gauge -------------------------------------
        // Full scale is 15 tenths (1.5); higher boost clamps to
        // 100 % rather than overflowing the column.
        float boostFrac = Math.min(1.0f, (float) this.menu.boostTenths()
                / 15.0f);
        // Full scale is 15 tenths. Boost of 9 gives 0.6, and 20 is capped to a full column by the
        // min above.
        theme.paintVerticalProgress(gfx,
                this.leftPos + BOOST_X, this.topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H, boostFrac);

        // Boost readout below the gauge.
        Component boostReadout = Component.translatable(
                "sylenix.menu.pump.gauge.boost.readout",
                String.format("%.1f", this.menu.boostTenths() / 10.0));
        int brw = this.font.width(boostReadout);
        gfx.text(this.font, boostReadout,
                this.leftPos + BOOST_CENTER_X - brw / 2,
                this.topPos + READOUT_Y,
                theme.mutedColor(), shadow);

        // ---- Centre column: rpm, pressure, temperature --------------
        Component rpmLabel = Component.translatable("sylenix.menu.pump.rpm",
                this.menu.rpm());
        gfx.text(this.font, rpmLabel,
                this.leftPos + CENTRE_READOUT_X - this.font.width(rpmLabel) / 2,
                this.topPos + 34, theme.titleColor(), shadow);

        Component pressureLabel = Component.translatable(
                "sylenix.menu.pump.network_pressure",
                String.format("%.1f", this.menu.networkPressureTenths() / 10.0));
        gfx.text(this.font, pressureLabel,
                this.leftPos + CENTRE_READOUT_X - this.font.width(pressureLabel) / 2,
                this.topPos + 50, theme.mutedColor(), shadow);

        Component tempLabel = Component.translatable(
                "sylenix.menu.pump.network_temperature",
                this.menu.networkTemperatureK());
        gfx.text(this.font, tempLabel,
                this.leftPos + CENTRE_READOUT_X - this.font.width(tempLabel) / 2,
                this.topPos + 62, theme.mutedColor(), shadow);

        // ---- Section rule + divider label --------------------------
        Component inventory = Component.translatable("sylenix.menu.pump.divider");
        int invW = this.font.width(inventory);
        int totalW = this.imageWidth - 16;
        // This uses the same split as the vessel divider. The inner width is 208 px, and each rule
        // is (208 - label - 8) / 2, which leaves 4 px beside the centred label.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, this.leftPos + this.imageWidth - 8 - eachRule, this.topPos + SATCHEL_Y, eachRule);

        // ---- Themed title (left) + computed status dot (right) -----
        Component header = Component.translatable("sylenix.menu.pump.short_title");
        gfx.text(this.font, header, this.leftPos + 8, this.topPos + 6,
                theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // Divider label centred over the rule.
        gfx.text(this.font, inventory, this.leftPos + (this.imageWidth - invW) / 2, this.topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // The base screen draws after the themed chrome so its output sits on top.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Computed-state status dot + label, right-aligned at the
     * top-right. Reads multiple sync fields per frame:
     *
     * <ul>
     *   <li>not on → grey · off</li>
     *   <li>rpm &lt; 8 → red · stalled</li>
     *   <li>rpm ≥ 8 + ruptured / mismatch / lift fault → amber ·
     *       blocked</li>
     *   <li>rpm ≥ 8 + boost == 0 → blue · idle</li>
     *   <li>rpm ≥ 8 + boost &gt; 0 → brass · pumping (boost)</li>
     * </ul>
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;
        // The order sets priority. Off beats everything, stalled beats any network fault, and a
        // network fault beats the boost check, so a blocked pump never shows idle or pumping.
        if (!this.menu.isOn()) {
            label = Component.translatable("sylenix.menu.pump.status.off");
            dotColor = theme.mutedColor();
        } else if (this.menu.rpm() < 8) {
            label = Component.translatable("sylenix.menu.pump.status.stalled");
            dotColor = 0xFFB85A4A;
        } else if (this.menu.networkStatus() == NetworkStatus.RUPTURED
                || this.menu.networkStatus() == NetworkStatus.FLUID_MISMATCH
                || this.menu.networkStatus() == NetworkStatus.INSUFFICIENT_LIFT) {
            label = Component.translatable("sylenix.menu.pump.status.blocked");
            dotColor = 0xFFC65A2A;
        } else if (this.menu.boostTenths() == 0) {
            label = Component.translatable("sylenix.menu.pump.status.idle");
            dotColor = 0xFF4A82B8;
        } else {
            // Boost arrives in tenths and is shown with one decimal, so 12 reads "1.2".
            label = Component.translatable("sylenix.menu.pump.status.pumping",
                    String.format("%.1f", this.menu.boostTenths() / 10.0));
            dotColor = 0xFFB89A4A;
        }
        int labelW = this.font.width(label);
        int rightX = this.leftPos + this.imageWidth - 8;
        int textX = rightX - labelW;
        // The label is right-aligned to 8 px inside the panel edge, with the 3 px dot 4 px to its
        // left.
        int dotX = textX - 7;
        int dotY = this.topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, label, textX, this.topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Piston-pump structural icon: a 5 × 5 ring with open corners
     * and a centre dot.
     */
    private static void paintBoostIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Ring outline (corners left open).
        gfx.fill(x + 1, y,     x + 4, y + 1, color);
        // The left and right sides run rows 1–3 only, which leaves the four corner pixels of the 5
        // × 5 ring unpainted.
        gfx.fill(x,     y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        // Centre dot.
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);
    }
}
