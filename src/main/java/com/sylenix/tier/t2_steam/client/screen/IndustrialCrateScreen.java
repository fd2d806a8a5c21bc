package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.IndustrialCrateMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for the Industrial Crate. Layout: title, header rule,
 * [6 rows × 9 storage slots], filter section rule + label, filter ghost
 * grid (3 × 3 = 9 slots), inventory section rule + label, [3 × 9 player
 * slots], [9 hotbar slots]. The filter on/off toggle is rendered inline
 * in the title strip rather than as a separate button column.
 *
 * Panel size is 184 × 282 px.
 */
public class IndustrialCrateScreen extends AbstractContainerScreen<IndustrialCrateMenu> {

    /**
     * Panel size; the constructor passes it as imageWidth/imageHeight, and the centring and rule
     * maths below read those fields.
     */
    private static final int IMG_W         = 184;
    private static final int IMG_H         = 282;
    private static final int TITLE_Y       = 6;
    private static final int RULE_HEAD_Y   = 18;
    /**
     * 11 px margins on both sides: 11 + 9 × 18 = 173, leaving 11 of 184.
     */
    private static final int MAIN_GRID_X   = 11;
    private static final int MAIN_GRID_Y   = 22;
    private static final int FILTER_RULE_Y = 134;
    private static final int FILTER_GRID_X = 65;
    /**
     * 65 centres the 54 px wide filter grid: (184 - 54) / 2 = 65.
     */
    private static final int FILTER_GRID_Y = 140;
    private static final int INV_RULE_Y    = 200;
    private static final int INV_X         = 11;
    private static final int INV_Y         = 204;
    /**
     * Sections must not overlap: storage ends at 22 + 6 × 18 = 130, filter at 194, inventory at
     * 258, hotbar at 280, inside the 282 height.
     */
    private static final int HOTBAR_Y      = 262;

    /// Vanilla-style toggle button: drawn inline in the title strip,
    /// next to the thing it acts on.
    private static final int   BUTTON_X = 152;
    private static final int   BUTTON_Y = 4;
    private static final int   BUTTON_W = 28;
    private static final int   BUTTON_H = 14;

    private Button filterToggle;

    public IndustrialCrateScreen(IndustrialCrateMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Push the vanilla title and inventory labels off-screen; the
        // title is drawn by extractRenderState instead.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // The click only sends button id 0 for this container and does not change the label;
        // containerTick updates it once the menu state changes.
        this.filterToggle = Button.builder(filterLabel(), b ->
                        minecraft.gameMode
                                .handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(this.filterToggle);
    }

    private Component filterLabel() {
        return menu.isFilterEnabled()
                ? Component.translatable("sylenix.menu.industrial_crate.filter_on")
                : Component.translatable("sylenix.menu.industrial_crate.filter_off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-reading the menu state every tick keeps the label matching it. The null check skips
        // any tick before init has built the button.
        if (filterToggle != null) filterToggle.setMessage(filterLabel());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Panel chrome, rule under title, slot insets, section labels,
        // dim overlay when filter is bypassed, vanilla super render last
        // so hover highlight + item icons land on top.
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8,
                topPos + RULE_HEAD_Y,
                imageWidth - 16);

        for (int row = 0; row < 6; row++) {
            // Slots use an 18 px pitch, matching the vanilla slot spacing.
            int slotY = topPos + MAIN_GRID_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                int sx = leftPos + MAIN_GRID_X + col * 18;
                theme.paintSlotInset(gfx, sx, slotY);
            }
        }

        // "Filter" section: rule on each side + centered muted label
        // between them.
        Component filterLabel = Component.translatable(
                "sylenix.menu.industrial_crate.filter_section");
        int filterLabelW = font.width(filterLabel);
        int totalW = imageWidth - 16;
        // Leaves a 4 px gap on each side of the label. For example, with a 40 px label: (168 - 40
        // - 8) / 2 = 60, so the rules cover 8–68 and 116–176 and the label covers 72–112. An odd
        // remainder is lost to integer division.
        int eachRule = (totalW - filterLabelW - 8) / 2;
        int labelY = topPos + FILTER_RULE_Y;
        theme.paintRule(gfx, leftPos + 8, labelY, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule,
                labelY, eachRule);
        // Drawn 3 px above the rule's y so the text sits across the line.
        gfx.text(font, filterLabel,
                leftPos + (imageWidth - filterLabelW) / 2,
                labelY - 3,
                theme.mutedColor(), shadow);

        // Filter ghost-slot grid.
        boolean filterEnabled = menu.isFilterEnabled();
        // Half-alpha black dims the filter slots while the filter is off; a zero value means no
        // fill.
        int dimOverlay = filterEnabled ? 0x00000000 : 0x80000000;
        for (int row = 0; row < 3; row++) {
            int slotY = topPos + FILTER_GRID_Y + row * 18;
            for (int col = 0; col < 3; col++) {
                int sx = leftPos + FILTER_GRID_X + col * 18;
                theme.paintSlotInset(gfx, sx, slotY);
                if (dimOverlay != 0x00000000) {
                    // Inset 1 px so the 16 × 16 fill stays inside the 18 px slot border.
                    gfx.fill(sx + 1, slotY + 1, sx + 17, slotY + 17, dimOverlay);
                }
            }
        }

        // "Inventory" section: rule on each side + muted label that
        // separates them.
        Component invLabel = Component.translatable(
                "sylenix.menu.industrial_crate.inventory_section");
        int invLabelW = font.width(invLabel);
        int eachInvRule = (totalW - invLabelW - 8) / 2;
        int invLabelY = topPos + INV_RULE_Y;
        theme.paintRule(gfx, leftPos + 8, invLabelY, eachInvRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachInvRule,
                invLabelY, eachInvRule);
        gfx.text(font, invLabel,
                leftPos + (imageWidth - invLabelW) / 2,
                invLabelY - 3,
                theme.mutedColor(), shadow);

        // Player inventory (3 rows + hotbar).
        for (int row = 0; row < 3; row++) {
            int slotYp = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, slotYp);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Title (left) + status chip (left of the toggle button).
        gfx.text(font, title, leftPos + 8,
                topPos + TITLE_Y, theme.titleColor(), shadow);

        // Tiny inline status beside the toggle so the user can read
        // the on/off state without parsing the toggle text alone.
        Component status = Component.translatable(menu.isFilterEnabled()
                ? "sylenix.menu.industrial_crate.status.filter_active"
                : "sylenix.menu.industrial_crate.status.open");
        int statusW = font.width(status);
        // Right-aligned 2 px left of the button, on the title's line, so it stays inside the title
        // strip above the header rule.
        int statusX = leftPos + BUTTON_X - statusW - 2;
        int statusY = topPos + TITLE_Y;
        gfx.text(font, status, statusX, statusY, theme.mutedColor(), shadow);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
