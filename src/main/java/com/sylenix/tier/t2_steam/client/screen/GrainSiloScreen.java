/*
 * Renders the grain silo screen: a header with a fill status, a capacity line and bar built from
 * the menu's used and total stack counts and segment count, a row of up to five top contents, and
 * the player inventory grid. Contents come from the silo controller block entity found at the
 * menu's position in the client level, not from the menu. Everything is recomputed each frame, and
 * the inherited render runs after the custom painting.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.block.GrainSiloControllerBlockEntity;
import com.sylenix.tier.t2_steam.menu.GrainSiloMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GrainSiloScreen extends AbstractContainerScreen<GrainSiloMenu> {

    private static final int IMG_W = 184;
    private static final int IMG_H = 168;

    private static final int TITLE_Y = 6;
    private static final int RULE_HEAD_Y = 18;
    private static final int CAP_LABEL_Y = RULE_HEAD_Y + 8;
    private static final int CAP_BAR_Y = RULE_HEAD_Y + 20;
    private static final int CAP_BAR_X = 8;
    private static final int CAP_BAR_W = IMG_W - 16;
    private static final int CAP_BAR_H = 8;

    private static final int CONTENTS_LABEL_Y = CAP_BAR_Y + CAP_BAR_H + 8;
    private static final int CONTENTS_ICON_Y = CONTENTS_LABEL_Y + 10;
    /**
     * The rows stack downward from the header rule: capacity label at 26, bar at 38, contents
     * label at 54, icons at 64, inventory rule at 86, inventory at 90 and hotbar at 148.
     */
    private static final int INV_RULE_Y = CONTENTS_ICON_Y + 22;

    /**
     * An x of 11 centres the nine 18px columns (162px) in the 184px panel, leaving 11px on each
     * side.
     */
    private static final int INV_X = 8 + 3;
    private static final int INV_Y = INV_RULE_Y + 4;
    private static final int HOTBAR_Y = INV_Y + 3 * 18 + 4;

    private static final int FILL_BAR_FG = 0xFFCB9A4F;
    private static final int FILL_BAR_BG = 0xFF3D2E1E;

    public GrainSiloScreen(GrainSiloMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        gfx.text(font, title, leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        int used = menu.usedStacks();
        int total = menu.totalStacks();
        Component capLabel = Component.translatable(
                "sylenix.menu.grain_silo.capacity", used, total, menu.segmentCount());
        gfx.text(font, capLabel, leftPos + 8, topPos + CAP_LABEL_Y, theme.mutedColor(), shadow);

        // Capacity bar — recessed track, filled progress on top.
        int barX = leftPos + CAP_BAR_X;
        int barY = topPos + CAP_BAR_Y;
        gfx.fill(barX, barY, barX + CAP_BAR_W, barY + CAP_BAR_H, FILL_BAR_BG);
        // The guard skips the fill when total is zero, avoiding a division by zero; the grey track
        // still draws.
        if (total > 0) {
            // Multiplying before dividing keeps integer precision, e.g. 168 * 12 / 48 = 42px. The
            // clamp holds the fill inside the track if used exceeds total.
            int filledW = Math.max(0, Math.min(CAP_BAR_W, CAP_BAR_W * used / total));
            gfx.fill(barX, barY, barX + filledW, barY + CAP_BAR_H, FILL_BAR_FG);
        }

        // Top contents — up to five quick glance slots.
        Component contentsLabel = Component.translatable("sylenix.menu.grain_silo.contents");
        gfx.text(font, contentsLabel, leftPos + 8, topPos + CONTENTS_LABEL_Y, theme.mutedColor(), shadow);
        List<ItemStack> top = topContents();
        // At most five entries are drawn whatever topContents returns, spaced 32px apart so they
        // cover x 8..152. Each item sits 1px inside its inset.
        for (int i = 0; i < top.size() && i < 5; i++) {
            int x = leftPos + 8 + i * 32;
            int y = topPos + CONTENTS_ICON_Y;
            theme.paintSlotInset(gfx, x, y);
            gfx.item(top.get(i), x + 1, y + 1);
            gfx.itemDecorations(font, top.get(i), x + 1, y + 1);
        }

        // Player inventory.
        Component invLabel = Component.translatable("sylenix.menu.grain_silo.inventory_section");
        int invLabelW = font.width(invLabel);
        int totalW = imageWidth - 16;
        // Two equal rules leave a 4px gap on each side of the centred label. A 60px label gives
        // (168 - 60 - 8) / 2 = 50.
        int eachInvRule = (totalW - invLabelW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + INV_RULE_Y, eachInvRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachInvRule, topPos + INV_RULE_Y, eachInvRule);
        gfx.text(font, invLabel, leftPos + (imageWidth - invLabelW) / 2, topPos + INV_RULE_Y - 3, theme.mutedColor(), shadow);

        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Called last, so anything the inherited screen draws is layered over the custom frame and
        // insets.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int used = menu.usedStacks();
        int total = menu.totalStacks();

        Component label;
        int dotColor;
        // The order matters: an empty silo shows as empty even when total is 0. Any nonzero use
        // with total at or below it shows as full.
        if (used == 0) {
            label = Component.translatable("sylenix.menu.grain_silo.status.empty");
            dotColor = theme.mutedColor();
        } else if (used >= total) {
            label = Component.translatable("sylenix.menu.grain_silo.status.full");
            dotColor = 0xFFB04A4A;
        } else if (used * 4 >= total * 3) {
            label = Component.translatable("sylenix.menu.grain_silo.status.nearly_full");
            dotColor = 0xFFC65A2A;
        } else {
            label = Component.translatable("sylenix.menu.grain_silo.status.partial");
            dotColor = theme.accentColor();
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The dot sits 7px left of the right-aligned label, leaving a 4px gap.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Pull the top-5 contents from the silo controller block entity in the
     * client level; empty when there is no level or no controller at the menu's position.
     */
    private List<ItemStack> topContents() {
        Minecraft mc = Minecraft.getInstance();
        // There is no client level, for example while the world is not loaded, so an empty list is
        // returned and no contents are drawn.
        if (mc.level == null) return List.of();
        BlockEntity be = mc.level.getBlockEntity(menu.blockPos());
        if (be instanceof GrainSiloControllerBlockEntity silo) {
            // Asks the controller for five entries, matching the five-slot limit in the render
            // loop.
            return silo.topContents(5);
        }
        return List.of();
    }
}
