/*
 * Draws the themed panel for a salt-curing menu. The panel shows a stage or research status line,
 * a 40 px progress bar beside it, three machine slot insets, and the player inventory and hotbar
 * insets. All values are read from the menu on every frame, so nothing is cached between frames.
 * The base render runs last to draw slot contents over the insets.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.SaltCuringMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * SaltCuring panel.
 *
 * <p>Status line shows the curing stage (fresh / drying / cured) or that
 * research is needed; a horizontal progress bar tracks completion.
 *
 * <p>Chrome (panel fill, corner brackets, rules, slot insets) via
 * {@link MenuThemes}; progress bar drawn with {@link
 * GuiGraphicsExtractor#fill}.
 */
public class SaltCuringScreen
        extends AbstractContainerScreen<SaltCuringMenu> {

    public SaltCuringScreen(SaltCuringMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 162);
        // Moves the base title label off the panel, because the title is drawn by hand at y 6.
        this.titleLabelY     = -1000;
        // Puts the default inventory label far above the panel, keeping it off the panel.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY,
                                   float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Top rule (head/grid divider).
        theme.paintRule(gfx, leftPos + 8, topPos + 18, imageWidth - 16);

        gfx.text(font, this.title,
                leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        Component stageLabel;
        // The research message overrides the stage, so the stage is not shown while
        // needsResearch() is true.
        if (this.menu.needsResearch()) {
            stageLabel = Component.translatable(
                    "sylenix.menu.salt_curing.status.needs_research");
        } else {
            // Stage 1 reads drying and stage 2 reads cured; 0 and any other value, including
            // negatives, fall back to fresh.
            String key = switch (this.menu.stage()) {
                case 1 -> "sylenix.menu.salt_curing.status.drying";
                case 2 -> "sylenix.menu.salt_curing.status.cured";
                default -> "sylenix.menu.salt_curing.status.fresh";
            };
            stageLabel = Component.translatable(key);
        }
        gfx.text(font, stageLabel, leftPos + 8, topPos + 70, theme.titleColor(), shadow);

        int total = this.menu.progressTotal();
        if (total > 0) {
            // The tick count is clamped to total and scaled to 40 px with integer division: 150 of
            // 200 ticks gives 30 px, and 4 of 200 gives 0.
            int filled = 40 * Math.min(this.menu.progressTicks(), total) / total;
            gfx.fill(leftPos + 100, topPos + 70,
                    leftPos + 100 + 40, topPos + 78, 0xFF3D2E1E);
            // When the scaled width rounds to 0, only the dark track is drawn.
            if (filled > 0) {
                gfx.fill(leftPos + 100, topPos + 70,
                        leftPos + 100 + filled, topPos + 78, 0xFFCB9A4F);
            }
        }

        // Three machine slots share y 34, at x 29, 55 and 133.
        theme.paintSlotInset(gfx, leftPos + 29, topPos + 34);
        theme.paintSlotInset(gfx, leftPos + 55, topPos + 34);
        theme.paintSlotInset(gfx, leftPos + 133, topPos + 34);

        for (int row = 0; row < 3; row++) {
            int y = topPos + 84 + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + 8 + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + 8 + col * 18, topPos + 142);
        }

        // Drawn last so the menu's slot items appear over the insets painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
