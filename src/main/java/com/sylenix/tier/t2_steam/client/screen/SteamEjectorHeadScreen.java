/*
 * Draws the steam ejector head's container screen from the synced menu: a themed panel, pressure
 * and temperature bars, a centred active/idle line, a row of capsule slots with a count, value
 * labels, the title and a status pill in the top-right corner. extractRenderState paints its
 * layers in order and calls renderMagazineBar and renderStatusPill partway through. It calls super
 * last, so the base screen's own rendering lands on top. No state is kept between frames; every
 * value is re-read from the menu on each call.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.SteamEjectorHeadMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SteamEjectorHeadScreen extends AbstractContainerScreen<SteamEjectorHeadMenu> {

    /**
     * These are passed to super as the panel size. The status line centres on IMG_W directly,
     * while other code uses imageWidth, so the two must stay equal.
     */
    private static final int IMG_W = 224, IMG_H = 108;

    // Layout
    private static final int RULE_HEAD_Y = 18;

    /**
     * Both bars run from y 22 to 82, which keeps them clear of the label row at y 92.
     */
    private static final int PRESS_X = 30, PRESS_Y = 22, PRESS_W = 6, PRESS_H = 60;
    private static final int THERMO_X = 188, THERMO_Y = 22, THERMO_W = 6, THERMO_H = 60;

    /** Magazine pellet bar - centre row. */
    private static final int MAG_CX = 112, MAG_CY = 50;

    /**
     * Each slot takes a 4 px pitch. With maxPool 20, for example, the bar is 20 * 4 - 1 = 79 px
     * wide.
     */
    private static final int MAG_SLOT_W = 3, MAG_SLOT_H = 8, MAG_GAP = 1;

    /** Active / idle status line below the header rule. */
    private static final int STATUS_LINE_Y = 30;

    private static final int LABEL_Y  = 92;

    public SteamEjectorHeadScreen(SteamEjectorHeadMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moving the built-in title and inventory labels to -1000 keeps them off the panel, since
        // the title is drawn by hand further down.
        this.titleLabelY     = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(g, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // --- Pressure gauge bar (left) - input pressure relative to 3000 mbar ceiling.
        float pressFrac = clamp(menu.inputPressureMillibar() / 3000f);
        // Example: 1500 mbar gives 0.5, and anything above 3000 mbar is clamped to a full bar.
        theme.paintVerticalProgress(g, leftPos + PRESS_X, topPos + PRESS_Y, PRESS_W, PRESS_H, pressFrac);

        // --- Thermometer bar (right) - 300 K to 700 K.
        float tempFrac = clamp((menu.inputTemperatureK() - 300) / 400f);
        // Example: 500 K gives 200 / 400 = 0.5. Anything below 300 K goes negative and clamps to
        // an empty bar.
        theme.paintVerticalProgress(g, leftPos + THERMO_X, topPos + THERMO_Y, THERMO_W, THERMO_H, tempFrac);

        // --- Status line above the magazine bar.
        Component statusLine = menu.isPowered()
                ? Component.translatable("sylenix.menu.steam_ejector_head.active")
                : Component.translatable("sylenix.menu.steam_ejector_head.idle");
        // Width is measured so the line can be centred as (224 - width) / 2.
        int statusW = font.width(statusLine);
        g.text(font, statusLine,
                leftPos + (IMG_W - statusW) / 2, topPos + STATUS_LINE_Y,
                theme.titleColor(), shadow);

        // --- Magazine bar (centre): one pellet slot per unit of maxPool,
        // filled left-to-right with the current capsulePool value.
        renderMagazineBar(g, theme);

        // --- Labels.
        Component pressureLabel = Component.translatable(
                "sylenix.menu.steam_ejector_head.pressure_label",
                String.format("%.1f", menu.inputPressureMillibar() / 1000.0));
        // The pressure is shown in units of 1000 mbar with one decimal, so 2500 mbar prints 2.5.
        g.text(font, pressureLabel, leftPos + 8, topPos + LABEL_Y, theme.mutedColor(), shadow);

        Component tempLabel = Component.translatable(
                "sylenix.menu.steam_ejector_head.temperature_label",
                menu.inputTemperatureK());
        int tempW = font.width(tempLabel);
        // The temperature label is right-aligned so its end sits 8 px in from the panel's right
        // edge.
        g.text(font, tempLabel, leftPos + imageWidth - 8 - tempW, topPos + LABEL_Y,
                theme.mutedColor(), shadow);

        // --- Title.
        g.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // --- Status pill - top-right.
        renderStatusPill(g, theme);

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /**
     * Paints a horizontal row of {@code maxPool} rectangular "capsule slots"
     * centred at MAG_CX. The first {@code capsulePool} slots fill in the
     * accent colour; the rest use {@code mutedColor}. A caption underneath
     * shows the filled / total count.
     */
    private void renderMagazineBar(GuiGraphicsExtractor g, MenuTheme theme) {
        int total = menu.maxPool();
        int filled = menu.capsulePool();
        // Gaps only fall between slots, so one trailing gap is removed. A maxPool of 0 gives -1,
        // and the loop then draws nothing.
        int barWidth = total * (MAG_SLOT_W + MAG_GAP) - MAG_GAP;
        // Subtracting half the width centres the bar on MAG_CX. A 79 px bar starts at leftPos +
        // 112 - 39.
        int x0 = leftPos + MAG_CX - barWidth / 2;
        int y0 = topPos + MAG_CY;
        int filledColor = theme.accentColor();
        int emptyColor  = theme.mutedColor();

        for (int i = 0; i < total; i++) {
            int sx = x0 + i * (MAG_SLOT_W + MAG_GAP);
            // If capsulePool exceeds maxPool, every slot is filled; if it is 0 or negative, none
            // are.
            int color = (i < filled) ? filledColor : emptyColor;
            g.fill(sx, y0, sx + MAG_SLOT_W, y0 + MAG_SLOT_H, color);
        }

        Component countLabel = Component.translatable(
                "sylenix.menu.steam_ejector_head.capsule_label",
                filled, total);
        int cw = font.width(countLabel);
        g.text(font, countLabel,
                leftPos + MAG_CX - cw / 2, y0 + MAG_SLOT_H + 3,
                theme.mutedColor(), theme.dropShadow());
    }

    /** Status pill - top-right corner: powered, no steam, no capsules or idle. */
    private void renderStatusPill(GuiGraphicsExtractor g, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;
        // Order sets priority: powered beats everything, and low steam is reported before an empty
        // magazine. Steam counts as low when either pressure is under 800 mbar or temperature is
        // under 380 K.
        if (menu.isPowered()) {
            label = Component.translatable("sylenix.menu.steam_ejector_head.status.powered");
            dotColor = 0xFFC65A2A;
        } else if (menu.inputPressureMillibar() < 800 || menu.inputTemperatureK() < 380) {
            label = Component.translatable("sylenix.menu.steam_ejector_head.status.no_steam");
            dotColor = 0xFF4A82B8;
        } else if (menu.capsulePool() == 0) {
            label = Component.translatable("sylenix.menu.steam_ejector_head.status.no_capsules");
            dotColor = 0xFFB89A4A;
        } else {
            label = Component.translatable("sylenix.menu.steam_ejector_head.status.idle");
            dotColor = theme.mutedColor();
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        // The 3 px dot sits 7 px left of the right-aligned text, leaving a 4 px gap before it.
        int dotX   = textX - 7;
        int dotY   = topPos + 9;
        g.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        g.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
}
