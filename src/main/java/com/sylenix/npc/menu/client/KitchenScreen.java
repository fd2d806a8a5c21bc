package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.menu.KitchenMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Render-only Kitchen screen. Layout:
 * <ul>
 *   <li>Top band: 3x3 slot grid starting at y=30.</li>
 *   <li>Status row (y=88) reads the status of {@link KitchenMenu#be()}
 *       and falls back to "idle" when there is none.</li>
 *   <li>Inventory divider (y=98), 27-slot player inventory (y=106..142)
 *       and hotbar (y=164).</li>
 * </ul>
 */
public class KitchenScreen extends AbstractContainerScreen<KitchenMenu> {

    private static final int IMG_W = 176;
    private static final int IMG_H = 190;

    private static final int RULE_HEAD_Y = 22;
    private static final int STATUS_Y    = 88;
    private static final int DIVIDER_Y   = 98;

    public KitchenScreen(KitchenMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // The title is drawn by hand at y=14, so the built-in title label is moved far off-screen.
        this.titleLabelY = -1000;       // we paint title manually
        // Placed far above the panel so the built-in "Inventory" label never shows. The themed divider
        // replaces it.
        this.inventoryLabelY = -1000; // skip vanilla "Inventory" label
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(g, leftPos, topPos, imageWidth, imageHeight);

        g.text(font, title, leftPos + 8, topPos + 14, theme.titleColor(), shadow);
        theme.paintRule(g, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Slot insets for the 3x3 kitchen grid.
        for (int row = 0; row < 3; row++) {
            // Kitchen grid rows sit at 30, 48 and 66, ending at 84, just above STATUS_Y.
            int y = topPos + 30 + row * 18;
            for (int col = 0; col < 3; col++) {
                // The 3x3 grid is 54px wide, and (176 - 54) / 2 = 61 centres it.
                theme.paintSlotInset(g, leftPos + 61 + col * 18, y);
            }
        }

        // Status row, centred in the title colour.
        Component status = statusLabel();
        int sw = font.width(status);
        g.text(font, status, leftPos + (imageWidth - sw) / 2,
                topPos + STATUS_Y, theme.titleColor(), shadow);

        // Inventory divider + slot rows.
        Component invDiv = Component.translatable("sylenix.menu.kitchen.inventory");
        int invW = font.width(invDiv);
        int totalW = imageWidth - 16;
        // Two rules share the width left beside the label. With a 50px label, (160 - 50 - 8) / 2 =
        // 51px each, leaving a 4px gap on each side of the text.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(g, leftPos + 8, topPos + DIVIDER_Y, eachRule);
        theme.paintRule(g, leftPos + imageWidth - 8 - eachRule, topPos + DIVIDER_Y, eachRule);
        g.text(font, invDiv, leftPos + (imageWidth - invW) / 2,
                topPos + DIVIDER_Y - 3, theme.mutedColor(), shadow);

        for (int row = 0; row < 3; row++) {
            // Inventory rows at 106, 124 and 142. The x origin 7 with nine 18px slots leaves a 7px
            // margin on both sides of the 176 width.
            int y = topPos + 106 + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(g, leftPos + 7 + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(g, leftPos + 7 + col * 18, topPos + 164);
        }

        // Called last so slots and items are drawn over the theme background and insets.
        super.extractRenderState(g, mx, my, partialTick);
    }

    private Component statusLabel() {
        // A null block entity maps to the "idle" key. Otherwise the lowercased status name selects
        // the key, so every status constant needs a matching translation.
        String key = menu.be() != null
                ? menu.be().status().name().toLowerCase(Locale.ROOT)
                : "idle";
        return Component.translatable("sylenix.menu.kitchen.status." + key);
    }
}
