package com.sylenix.client.gui.sideconfig;

import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * "Disabled" tray row — renders every endpoint that currently has no direction
 * ({@code null}) in a horizontal chip row. An empty tray shows a short placeholder text.
 *
 * <p>The tray lays out below the cube net; chips that do not fit the row width are not drawn.</p>
 */
public class SideConfigDisabledTray {

    /** Total tray height. */
    public static final int HEIGHT = 22;

    private final SideConfig config;
    private final Function<SideConfigEndpoint, String> labelFn;

    /** Top-left and width, set by the owner's layout. */
    private int x;
    private int y;
    private int width;

    public SideConfigDisabledTray(SideConfig config,
                                  Function<SideConfigEndpoint, String> labelFn) {
        this.config = config;
        this.labelFn = labelFn;
    }

    public void setBounds(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void render(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY) {
        // 1px divider above the tray for "section break" feel.
        gfx.fill(x, y, x + width, y + 1, 0xFF6A4418);
        gfx.text(font, Component.translatable("gui.sylenix.side_config.disabled_tray.label"),
                x + 2, y + 4, 0xFF7A6648, false);

        boolean any = false;
        int chipX = x + 2;
        // Chips sit 12px below the tray top, under the label line; chipAt tests the same vertical
        // band.
        int chipY = y + 12;
        for (SideConfigEndpoint endpoint : config.spec().endpoints()) {
            // A null direction marks the endpoint as disabled; every other endpoint is skipped.
            if (config.directionFor(endpoint) != null) continue; // not muted
            // This is set before the overflow check, so a tray that overflows still suppresses the
            // placeholder.
            any = true;
            // A chip must end at least 2px inside the right edge. Worked: with width 160, chips
            // start at x+2 and step 10px, so 15 fit and the last starts at x+142.
            if (chipX + SideConfigChipRenderer.SIZE > x + width - 2) break; // overflow guard
            SideConfigChipRenderer.draw(gfx, font, endpoint, chipX, chipY,
                    labelFn.apply(endpoint), false);
            chipX += SideConfigChipRenderer.SIZE + 2;
        }
        if (!any) {
            gfx.text(font, Component.translatable("gui.sylenix.side_config.disabled_tray.empty"),
                    x + 2, y + 12, 0xFF8B7E6A, false);
        }
    }

    public SideConfigEndpoint chipAt(double mouseX, double mouseY) {
        if (mouseY < y + 12 || mouseY >= y + 12 + SideConfigChipRenderer.SIZE) return null;
        int chipX = x + 2;
        // Walks the endpoints in spec order with the same 10px step as render, so the chip found
        // matches the one drawn at that spot.
        for (SideConfigEndpoint endpoint : config.spec().endpoints()) {
            if (config.directionFor(endpoint) != null) continue;
            if (chipX + SideConfigChipRenderer.SIZE > x + width - 2) break;
            if (mouseX >= chipX && mouseX < chipX + SideConfigChipRenderer.SIZE) {
                return endpoint;
            }
            chipX += SideConfigChipRenderer.SIZE + 2;
        }
        return null;
    }
}
