/*
 * Shows the menu's row list five rows at a time, using a fixed pool of five buy buttons that are
 * re-pointed at whichever rows the scroll offset exposes. applyRowButtons runs on init, on every
 * scroll and on every frame, so button visibility and enablement follow the menu's current rows,
 * coin balance and the selected quantity. A buy click sends an OrderItemPayload with the region,
 * the row's item and the quantity over the client connection; no balance change happens locally.
 * Each frame paints the panel, labels, a countdown to the next in-game day boundary, row text and
 * tags, and the scrollbar, and then super draws the widgets.
 */
package com.sylenix.economy.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.client.menu.widget.ThemedButton;
import com.sylenix.economy.menu.MerchantShopMenu;
import com.sylenix.economy.network.OrderItemPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Client screen for the merchant shop — region-stock browser with
 * 5-row scroll slice.
 *
 * Layout (260×206):
 *   — title row (region labels) at y=8.
 *   — balance + rotation pill at y=18.
 *   — header rule at y=40.
 *   — 5 visible item rows starting at y=44, row_height=24.
 *   — per-row: 16×16 icon, item name, per-stack price, action button.
 *   — quantity selector button at top-right (cycles 1 → 8 → 16 → 64).
 *
 * Each row shows its buy price with locked, bonus and deal tags.
 *
 * Input:
 *   — mouse-wheel scrolls
 *   — qty button cycles stack-size for next order
 *   — per-row action button sends an order packet to the server
 */
public class MerchantShopScreen extends AbstractContainerScreen<MerchantShopMenu> {

    /**
     * Passed to super as imageWidth and imageHeight; BUY_BTN_X and the scrollbar track are
     * measured back from the right edge of this width.
     */
    private static final int IMG_W = 260;
    private static final int IMG_H = 206;

    private static final int LIST_X = 8;
    private static final int LIST_FIRST_Y = 44;
    private static final int ROW_H = 24;
    /**
     * Five rows of 24 pixels span y 44 to 164 of the panel, and that 120-pixel height is also the
     * scrollbar track.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int ICON_X = LIST_X + 4;
    private static final int NAME_X = LIST_X + 26;
    private static final int PRICE_X = LIST_X + 142;
    private static final int BUY_BTN_X = IMG_W - 56;
    private static final int BUY_BTN_W = 44;
    private static final int BUY_BTN_H = 18;
    private static final int SCROLLBAR_W = 3;

    /**
     * qtyIdx indexes this array and wraps with a modulo, giving 1 → 8 → 16 → 64 → 1.
     */
    private static final int[] QTY_CYCLE = {1, 8, 16, 64};

    /**
     * Visible slot i shows row scrollIndex + i.
     */
    private int scrollIndex; // index of first visible row
    private int qtyIdx;
    private ThemedButton qtyButton;
    /**
     * Button i always maps to visible slot i.
     */
    private final List<ThemedButton> buyButtons = new ArrayList<>();

    public MerchantShopScreen(MerchantShopMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        /* custom HUD owns the top band. */
        this.titleLabelY = -1000;
        /* pull the player-inventory labels offscreen too. */
        this.inventoryLabelY = -1000;
    }

    private int qty() { return QTY_CYCLE[qtyIdx]; }

    @Override
    protected void init() {
        super.init();
        // Cleared so the list holds only the five buttons made by this init call.
        buyButtons.clear();

        /* qty cycle button top-right. */
        qtyButton = new ThemedButton(
                this.leftPos + IMG_W - 56, this.topPos + 6, 44, 14,
                qtyLabel(),
                b -> {
                    // The buy buttons pick up the new quantity on the next applyRowButtons call,
                    // which runs every frame.
                    qtyIdx = (qtyIdx + 1) % QTY_CYCLE.length;
                    qtyButton.setMessage(qtyLabel());
                });
        addRenderableWidget(qtyButton);

        /* one buy button per visible row. */
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            final int slot = i;
            ThemedButton buy = new ThemedButton(
                    this.leftPos + BUY_BTN_X,
                    this.topPos + LIST_FIRST_Y + i * ROW_H + 2,
                    BUY_BTN_W, BUY_BTN_H,
                    Component.translatable("sylenix.menu.merchant_shop.buy"),
                    b -> actionRow(slot));
            buyButtons.add(buy);
            addRenderableWidget(buy);
        }
        applyRowButtons();
    }

    private Component qtyLabel() {
        return Component.translatable("sylenix.menu.merchant_shop.qty", qty());
    }

    private void actionRow(int visibleSlot) {
        // With 3 rows and no scroll, slot 4 maps to index 4 and the click is ignored; with 7 rows
        // scrolled by 2, slot 4 maps to index 6, which is valid.
        int rowIdx = scrollIndex + visibleSlot;
        List<MerchantShopMenu.Row> rows = menu.rows();
        if (rowIdx < 0 || rowIdx >= rows.size()) return;
        MerchantShopMenu.Row row = rows.get(rowIdx);
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        if (row.locked()) return;     /* silent block — locked rows do nothing. */
        // Only the region, item id and selected quantity are sent; the balance check lives only in
        // the button's active flag.
        conn.send(new ServerboundCustomPayloadPacket(
                new OrderItemPayload(menu.region(), row.item(), qty())));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                  double xDelta, double yDelta) {
        // With 12 rows the maximum is 7, so scrollIndex stays within 0 to 7; with five rows or
        // fewer the event is not consumed.
        int max = Math.max(0, menu.rows().size() - VISIBLE_ROWS);
        if (max <= 0) return false;
        // Moves one row per wheel event regardless of delta size; a positive yDelta (wheel up)
        // moves toward the top.
        scrollIndex += (yDelta > 0) ? -1 : 1;
        if (scrollIndex < 0) scrollIndex = 0;
        if (scrollIndex > max) scrollIndex = max;
        applyRowButtons();
        return true;
    }

    private void applyRowButtons() {
        List<MerchantShopMenu.Row> rows = menu.rows();
        int balance = menu.coinBalance();
        for (int i = 0; i < buyButtons.size(); i++) {
            ThemedButton btn = buyButtons.get(i);
            int rowIdx = scrollIndex + i;
            if (rowIdx >= rows.size()) {
                btn.visible = false;
            } else {
                MerchantShopMenu.Row row = rows.get(rowIdx);
                btn.setPosition(
                        this.leftPos + BUY_BTN_X,
                        this.topPos + LIST_FIRST_Y + i * ROW_H + 2);
                btn.visible = true;
                btn.setMessage(Component.translatable("sylenix.menu.merchant_shop.buy"));
                // Enabled only for unlocked rows the balance covers at the current quantity; for
                // example, price 3 at quantity 16 needs 48 coins.
                btn.active = !row.locked() && balance >= row.buyPrice() * qty();
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        // Recomputed every frame so the buttons follow changes to rows or balance even without a
        // scroll or init.
        applyRowButtons();
        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        /* title — region label. */
        Component regionTitle = Component.translatable(
                "sylenix.merchant.region." + menu.region().getPath());
        gfx.text(this.font, regionTitle,
                this.leftPos + LIST_X, this.topPos + 8, theme.titleColor(), shadow);

        /* balance + rotation pill. */
        Component balance = Component.translatable(
                "sylenix.menu.merchant_shop.balance", menu.coinBalance());
        gfx.text(this.font, balance,
                this.leftPos + LIST_X, this.topPos + 18, theme.mutedColor(), shadow);

        ClientLevel cl = Minecraft.getInstance().level;
        if (cl != null) {
            // Takes the time within the 24000-tick day and divides the remaining ticks by 1200
            // (one minute at 20 ticks per second), floored and shown as at least 1; for example, t
            // = 18000 gives 5.
            long t = Math.floorMod(cl.getOverworldClockTime(), 24000L);
            long mins = Math.max(1, (24000L - t) / 1200L);
            Component rot = Component.translatable(
                    "sylenix.menu.merchant_shop.rotation", mins);
            gfx.text(this.font, rot,
                    this.leftPos + 150, this.topPos + 18, theme.mutedColor(), shadow);
        }
        theme.paintRule(gfx, this.leftPos + LIST_X, this.topPos + 40,
                this.imageWidth - (LIST_X * 2));

        // Rows are drawn by hand here; the ThemedButtons are drawn by super.
        List<MerchantShopMenu.Row> rows = menu.rows();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int rowIdx = scrollIndex + i;
            // Stops at the end of the list, leaving the lower slots blank.
            if (rowIdx >= rows.size()) break;
            MerchantShopMenu.Row row = rows.get(rowIdx);
            int rowY = this.topPos + LIST_FIRST_Y + i * ROW_H;

            /* icon */
            ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.getValue(row.item()));
            // The icon stack also supplies the displayed name through its item's description id.
            gfx.item(icon, this.leftPos + ICON_X, rowY + 2);

            int nameColor = row.locked() ? theme.mutedColor() : theme.bodyColor();
            Component name = Component.translatable(icon.getItem().getDescriptionId());
            gfx.text(this.font, name,
                    this.leftPos + NAME_X, rowY + 6, nameColor, shadow);

            Component price = Component.translatable(
                    "sylenix.menu.merchant_shop.price",
                    row.buyPrice());
            gfx.text(this.font, price,
                    this.leftPos + PRICE_X, rowY + 6, theme.bodyColor(), shadow);

            /* discount / locked tag */
            if (row.locked()) {
                // Locked takes precedence over bonus on this tag line; the deal tag sits
                // separately under the price, so it can appear alongside either one.
                gfx.text(this.font,
                        Component.translatable("sylenix.menu.merchant_shop.locked"),
                        this.leftPos + NAME_X, rowY + ROW_H - 9, theme.mutedColor(), shadow);
            } else if (row.bonus()) {
                gfx.text(this.font,
                        Component.translatable("sylenix.menu.merchant_shop.bonus"),
                        this.leftPos + NAME_X, rowY + ROW_H - 9, 0xFFE0_C040, shadow);
            }
            if (row.buyDeal()) {
                gfx.text(this.font,
                        Component.translatable("sylenix.menu.merchant_shop.deal"),
                        this.leftPos + PRICE_X, rowY + ROW_H - 9, 0xFF4C_AF50, shadow);
            }
        }

        /* scrollbar. */
        paintScrollbar(gfx, theme, rows.size());
        // Called after the hand-drawn rows, so the buttons are painted over them.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintScrollbar(GuiGraphicsExtractor gfx, MenuTheme theme, int totalRows) {
        // No scrollbar is drawn when every row fits.
        if (totalRows <= VISIBLE_ROWS) return;
        int trackX = this.leftPos + IMG_W - 8 - SCROLLBAR_W;
        int trackTop = this.topPos + LIST_FIRST_Y;
        int trackH = VISIBLE_ROWS * ROW_H;
        int maxScroll = totalRows - VISIBLE_ROWS;
        // The thumb covers the visible fraction of the 120-pixel track, with a minimum of 8; for
        // example, 10 rows give 60, and at scrollIndex 5 of a maximum 5 the thumb sits at trackTop
        // + 60.
        int thumbH = Math.max(8, (trackH * VISIBLE_ROWS) / totalRows);
        int thumbY = trackTop + (maxScroll <= 0 ? 0 :
                (trackH - thumbH) * scrollIndex / maxScroll);
        gfx.fill(trackX, trackTop, trackX + SCROLLBAR_W, trackTop + trackH, theme.ruleColor());
        gfx.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, theme.accentColor());
    }
}
