package com.sylenix.economy.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.economy.menu.MintMenu;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Mint GUI.
 * <p>
 * Every surface is painted through the {@link MenuTheme} abstraction, so the
 * screen itself knows nothing about the active skin.
 * <p>
 * The GOLD IN and COIN OUT slots paint a ghosted ingot/coin glyph while EMPTY
 * so the two slots read as distinct functions; once a slot holds an item the
 * glyph drops and only the item shows. The status line is a labeled word
 * paired with a small colored dot, so state never depends on hue alone.
 *
 * @see MintMenu
 */
public class MintScreen extends AbstractContainerScreen<MintMenu> {

    /**
     * IMG_W and IMG_H become imageWidth/imageHeight in the super call; every offset below is
     * relative to leftPos/topPos inside this 208x186 panel.
     */
    private static final int IMG_W = 208;
    private static final int IMG_H = 186;

    private static final int RULE_HEAD_Y   = 18;
    private static final int SLOT_ROW_Y    = 34;
    /**
     * The bar sits in the gap between the slots: the GOLD IN slot ends at 84, the bar spans
     * 92..116 and COIN OUT starts at 122. BAR_Y is SLOT_ROW_Y + 5, so the 6px bar spans 39..45 and
     * sits centred on the 16px slot.
     */
    private static final int BAR_X = 92;
    private static final int BAR_Y = 39;
    private static final int BAR_W = 24;
    private static final int BAR_H = 6;

    private static final int BUTTON_W = 56;
    private static final int BUTTON_H = 16;
    /**
     * 76 + 56/2 = 104 = IMG_W/2, so the button is horizontally centred.
     */
    private static final int BUTTON_X = 76;
    private static final int BUTTON_Y = 60;

    private static final int SATCHEL_Y = 91;

    /**
     * Nine 18px cells span 162px, so 23 + 162 + 23 = 208 centres the grid in the panel.
     */
    private static final int INV_X  = 23;
    private static final int INV_Y  = 102;
    /**
     * 102 + 3*18 = 156, so the hotbar sits 4px below the last inventory row.
     */
    private static final int HOTBAR_Y = 160;

    // Ghost-glyph tints, shown only while the slot is empty.
    private static final int ICON_COLOR_INGOT = 0xFFC9A24A;
    private static final int ICON_COLOR_COIN  = 0xFFE8C84A;
    private static final int ICON_COLOR_COIN_STAMP = 0xFF9C7A2A; // darker stamp on the blank

    // Status-dot accents; the status TEXT carries the meaning, the dot makes it scannable.
    private static final int STATUS_RED    = 0xFFB04A4A;   // no gold
    private static final int STATUS_GREEN  = 0xFF6CB85A;   // striking
    private static final int STATUS_ORANGE = 0xFFC65A2A;   // blocked / output full

    public MintScreen(MintMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Both vanilla labels are pushed out of view. The title is painted by the theme further
        // down, and no player-inventory label is shown.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // Sends button id 0 to the server menu as the strike request; the button itself changes
        // nothing on the client.
        this.addRenderableWidget(Button.builder(
                        Component.translatable("sylenix.menu.mint.strike"),
                        b -> minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0))
                .bounds(this.leftPos + BUTTON_X, this.topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Painting order matters: the panel goes first and every later fill draws over it.
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Rule under the title strip.
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + RULE_HEAD_Y, this.imageWidth - 16);

        // === Slot framing — both slots get the theme's inset treatment. ===
        theme.paintSlotInset(gfx, this.leftPos + 68, this.topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, this.leftPos + 122, this.topPos + SLOT_ROW_Y);

        // Ghost glyphs — ONLY while the slot is empty, painted 2px inside the slot.
        if (goldInStack().isEmpty()) {
            paintIngotGlyph(gfx, this.leftPos + 68 + 2, this.topPos + SLOT_ROW_Y + 2);
        }
        if (coinOutStack().isEmpty()) {
            paintCoinGlyph(gfx, this.leftPos + 122 + 2, this.topPos + SLOT_ROW_Y + 2);
        }

        // === Strike progress bar — driven by the synced progress values. ===
        int total = menu.progressTotal();
        // With total 0 the fraction is 0, which avoids a divide by zero. Otherwise it is clamped
        // to 0..1; for example, progress 30 of 120 gives 0.25, which fills 6 of the 24px.
        float frac = total > 0 ? Math.max(0f, Math.min(1f, (float) menu.progress() / total)) : 0f;
        theme.paintHorizontalProgress(gfx, this.leftPos + BAR_X, this.topPos + BAR_Y, BAR_W, BAR_H, frac);

        // === Player inventory + hotbar — inset cells. ===
        for (int row = 0; row < 3; row++) {
            int y = this.topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, this.topPos + HOTBAR_Y);
        }

        // === Inventory divider — two rules with a centered label between them. ===
        Component satchelLabel = Component.translatable("sylenix.menu.mint.divider");
        int labelW = this.font.width(satchelLabel);
        int totalW = this.imageWidth - 16;
        // There is a 4px gap each side of the label. Example: a 40px label gives (192 - 40 - 8) /
        // 2 = 72px per rule. Integer division can leave a 1px slack on the right.
        int leftW  = (totalW - labelW - 8) / 2;
        int rightW = leftW;
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + SATCHEL_Y, leftW);
        theme.paintRule(gfx, this.leftPos + this.imageWidth - 8 - rightW, this.topPos + SATCHEL_Y, rightW);
        gfx.text(this.font, satchelLabel,
                this.leftPos + (this.imageWidth - labelW) / 2, this.topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // === Title — read from the theme so restyling the chrome restyles the text. ===
        gfx.text(this.font, this.title, this.leftPos + 8, this.topPos + 6, theme.titleColor(), shadow);

        // === Status: a labeled word plus a colored dot. ===
        renderStatus(gfx, theme);
        maybeRenderTooltip(gfx, mouseX, mouseY);
        // The super call runs last, so slot items and the strike button draw over the painted
        // panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component s; int dotColor;
        // The order sets priority: a running strike shows "running" even if the input is empty,
        // and a missing ingot outranks a blocked output.
        if (isStriking())       { s = Component.translatable("sylenix.menu.mint.status.running");     dotColor = STATUS_GREEN; }
        else if (!hasGold())    { s = Component.translatable("sylenix.menu.mint.status.no_resource"); dotColor = STATUS_RED; }
        else if (outputBlocked()) { s = Component.translatable("sylenix.menu.mint.status.blocked");    dotColor = STATUS_ORANGE; }
        else                    { s = Component.translatable("sylenix.menu.mint.status.idle");         dotColor = theme.accentColor(); }
        // Right-anchored so the dot + word align flush to the right edge.
        int textW = this.font.width(s);
        // The text is right-aligned 8px inside the panel edge, mirroring the title's 8px left
        // inset.
        int rightX = this.leftPos + this.imageWidth - 8;
        int textX  = rightX - textW;
        // The dot is 3px wide, so this leaves a 4px gap before the text.
        int dotX   = textX - 7;             // dot sits just left of the text
        int dotY   = this.topPos + 9;
        gfx.fill(dotX,    dotY,    dotX + 3, dotY + 3, dotColor);
        gfx.text(this.font, s, textX, this.topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Ingot glyph painted into an empty GOLD IN slot. Built from three stacked
     * fills — the narrow top, the waist, the wider base. The origin is passed
     * in 2px inside the slot.
     */
    private static void paintIngotGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 5, x + 8,  y + 6, ICON_COLOR_INGOT);   // narrow top
        gfx.fill(x + 3, y + 6, x + 9,  y + 8, ICON_COLOR_INGOT);   // waist
        gfx.fill(x + 2, y + 8, x + 10, y + 9, ICON_COLOR_INGOT);   // widest base
    }

    /**
     * Coin glyph painted into an empty COIN OUT slot — a top/mid/base shape
     * with a darker center stamp.
     */
    private static void paintCoinGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 3, x + 8, y + 4, ICON_COLOR_COIN);     // top
        gfx.fill(x + 3, y + 4, x + 9, y + 8, ICON_COLOR_COIN);     // mid (wider)
        gfx.fill(x + 4, y + 8, x + 8, y + 9, ICON_COLOR_COIN);     // base
        gfx.fill(x + 5, y + 5, x + 7, y + 7, ICON_COLOR_COIN_STAMP); // center stamp
    }

    /** Two-slot hover tooltips — one per slot's role (only while the slot is empty). */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The return means at most one slot hint is set per frame. The hint only appears while the
        // hovered slot is empty.
        if (hovering(mouseX, mouseY, 68, SLOT_ROW_Y) && goldInStack().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.mint.slot_hint.gold_in"), mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, 122, SLOT_ROW_Y) && coinOutStack().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.mint.slot_hint.coin_out"), mouseX, mouseY);
        }
    }

    /**
     * This matches a 16x16 item cell; the right and bottom edges are exclusive.
     */
    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        int sx = this.leftPos + slotX;
        int sy = this.topPos + slotY;
        return mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
    }

    /**
     * Slot 0 is read as GOLD IN and slot 1 as COIN OUT, so this relies on MintMenu adding slots in
     * that order.
     */
    private ItemStack goldInStack() { return this.menu.slots.get(0).getItem(); }

    private ItemStack coinOutStack() { return this.menu.slots.get(1).getItem(); }

    /**
     * A total of 0 reads as idle. Progress equal to the total counts as finished, not striking.
     */
    private boolean isStriking() {
        return menu.progressTotal() > 0 && menu.progress() < menu.progressTotal();
    }

    private boolean hasGold() {
        ItemStack in = goldInStack();
        // Only gold ingots count as input; any other item shows the "no gold" status.
        return in.is(Items.GOLD_INGOT) && in.getCount() >= 1;
    }

    /**
     * An empty output is never blocked. A foreign item always blocks, and a coin stack blocks when
     * it lacks room for 8 more. Example: with a max of 64, 57 blocks (65 > 64) but 56 does not.
     */
    private boolean outputBlocked() {
        ItemStack out = coinOutStack();
        if (out.isEmpty()) return false;
        if (!out.is(Tier2Steam.SOVEREIGN.get())) return true;
        return out.getCount() + 8 > out.getMaxStackSize();
    }
}
