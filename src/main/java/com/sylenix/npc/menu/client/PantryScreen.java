/*
 * Paints the themed pantry container screen: panel and corner brackets, a title with a tag-filter
 * label right-aligned beside it, a 9x3 storage grid, a centred divider label between two rules,
 * then three player inventory rows and the hotbar. Only backgrounds and labels are drawn here;
 * super.extractRenderState runs last, so the container's slots and items draw over the insets.
 */
package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.menu.PantryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Render-only Pantry screen. Top band holds the title and a tag-filter
 * label at the top-right; bulk storage follows directly.
 *
 * <p>Grid: 9x3 @ origin (19, 26).
 */
public class PantryScreen extends AbstractContainerScreen<PantryMenu> {

    private static final int IMG_W = 200;
    private static final int IMG_H = 174;

    private static final int RULE_HEAD_Y  = 22;
    private static final int PANTRY_GRID_Y = 26;
    private static final int DIVIDER_Y    = 84;
    /**
     * One x origin serves every grid: 9 columns of 18 pixels span 19 to 181, leaving 19 pixels on
     * each side of the 200-wide panel.
     */
    private static final int INV_X        = 19;
    private static final int INV_Y        = 92;
    private static final int HOTBAR_Y     = 150;

    public PantryScreen(PantryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moving both built-in labels to y −1000 keeps them out of view, because the title and
        // divider are painted by this screen.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(g, leftPos, topPos, imageWidth, imageHeight);

        g.text(font, title, leftPos + 8, topPos + 14, theme.titleColor(), shadow);
        Component pill = Component.translatable("sylenix.menu.pantry.tag_filter");
        int pillW = font.width(pill);
        // Right-aligned to an 8-pixel margin: x = leftPos + 200 − label width − 8.
        g.text(font, pill, leftPos + imageWidth - pillW - 8, topPos + 14,
                theme.mutedColor(), shadow);
        theme.paintRule(g, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        for (int row = 0; row < 3; row++) {
            int y = topPos + PANTRY_GRID_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(g, leftPos + INV_X + col * 18, y);
            }
        }

        Component invDiv = Component.translatable("sylenix.menu.pantry.divider");
        int invW = font.width(invDiv);
        int totalW = imageWidth - 16;
        // Each rule gets half of what the label leaves over. A 40-wide label gives (184 − 40 − 8)
        // / 2 = 68, so the rules run 8–76 and 124–192 and the label sits at 80–120 with 4 pixels
        // either side.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(g, leftPos + 8, topPos + DIVIDER_Y, eachRule);
        theme.paintRule(g, leftPos + imageWidth - 8 - eachRule, topPos + DIVIDER_Y, eachRule);
        g.text(font, invDiv, leftPos + (imageWidth - invW) / 2,
                topPos + DIVIDER_Y - 3, theme.mutedColor(), shadow);

        // Inventory rows sit at 92, 110 and 128. The hotbar at 150 starts 4 pixels after the third
        // row ends at 146.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(g, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(g, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        super.extractRenderState(g, mx, my, partialTick);
    }
}
