package com.sylenix.notepad.locate;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Locate-tool screen: ghost slot at top, radius-button row,
 * "Scan" button, scrollable result list. Slot positions:
 * <ul>
 *   <li>Ghost slot at (84, 24)</li>
 *   <li>Radius buttons at y=60 with 5 tiles spaced 34 px apart starting x=8</li>
 *   <li>Scan button at (8, 80)</li>
 *   <li>Result rows starting at y=110</li>
 * </ul>
 */
public class LocateScreen extends AbstractContainerScreen<LocateMenu> {
    private static final int IMG_W = 200;
    private static final int IMG_H = 220;

    /** Parchment style layout constants. */
    private static final int TITLE_Y = 6;
    private static final int RULE_HEAD_Y = 18;
    private static final int GHOST_LABEL_Y = 26;
    private static final int RADIUS_LABEL_Y = 50;
    private static final int RADIUS_BTN_Y = 60;
    private static final int RADIUS_BTN_W = 32;
    private static final int RADIUS_BTN_H = 14;
    private static final int SCAN_BTN_Y = 80;
    private static final int RESULTS_LABEL_Y = 100;
    private static final int RESULTS_LIST_Y = 110;
    private static final int RESULTS_ROW_H = 12;
    private static final int RESULTS_VISIBLE = 6;
    private static final int INV_RULE_Y = 118;

    /**
     * Each button sends its index, not the radius, as the menu button id.
     */
    private final int[] radii = {8, 16, 32, 64, 128};
    private int scrollIndex = 0;
    /** Stamp of the last result we already paged from, so we don't
     *  re-snapshot the rows every frame. */
    private long lastSeenStamp = 0L;
    private List<LocateResult> rows = List.of();

    public LocateScreen(LocateMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the default title off-screen because the title is painted by hand.
        this.titleLabelY = -1000;       // title is painted by hand in extractRenderState
        this.inventoryLabelY = -1000; // inventory label is replaced by the section rule
    }

    @Override
    protected void init() {
        super.init();
        // Radius buttons.
        for (int i = 0; i < radii.length; i++) {
            final int idx = i;
            Button b = Button.builder(
                    Component.literal(String.valueOf(radii[i])),
                    btn -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, idx))
                .bounds(leftPos + 8 + i * (RADIUS_BTN_W + 2), topPos + RADIUS_BTN_Y, RADIUS_BTN_W, RADIUS_BTN_H)
                .build();
            addRenderableWidget(b);
        }
        Button scan = Button.builder(
                Component.translatable("sylenix.notepad.locate.scan"),
                btn -> sendScanRequest())
            .bounds(leftPos + 8, topPos + SCAN_BTN_Y, 64, RADIUS_BTN_H)
            .build();
        addRenderableWidget(scan);
        Button cancel = Button.builder(
                Component.translatable("sylenix.notepad.locate.cancel"),
                btn -> onClose())
            .bounds(leftPos + 80, topPos + SCAN_BTN_Y, 64, RADIUS_BTN_H)
            .build();
        addRenderableWidget(cancel);
    }

    private void sendScanRequest() {
        ItemStack target = menu.getTarget();
        // Sends a copy with the menu's radius. The server clamps the radius again.
        if (target.isEmpty() || target.is(net.minecraft.world.item.Items.AIR)) return;
        var conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        conn.send(new net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket(
            new LocateScanRequestPayload(target.copy(), menu.radius())
        ));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        long stamp = ClientLocateState.resultStamp();
        // A new stamp means new results arrived; scrolling resets to the top.
        if (stamp != lastSeenStamp) {
            lastSeenStamp = stamp;
            rows = ClientLocateState.lastResults();
            scrollIndex = 0;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // If the cursor is over the result-list strip, scroll that.
        if (mouseY >= topPos + RESULTS_LIST_Y && mouseY <= topPos + RESULTS_LIST_Y + RESULTS_VISIBLE * RESULTS_ROW_H
            && rows.size() > RESULTS_VISIBLE) {
            int max = rows.size() - RESULTS_VISIBLE;
            // Positive scrollY moves up one row. The index stays in [0, size-6]; with 16 rows the
            // maximum is 10.
            scrollIndex = Math.max(0, Math.min(max, scrollIndex - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Click on a result row copies a /tp command to the clipboard + (if
        // in creative) issues it.
        // A click on an inventory slot goes to the slot, not to the result row beneath it.
        if (hoveredSlot == null && mouseX >= leftPos + 8 && mouseX <= leftPos + IMG_W - 8) {
            // Bounded by the remaining rows so the loop never reads past the list.
            for (int i = 0; i < Math.min(RESULTS_VISIBLE, rows.size() - scrollIndex); i++) {
                int rowY = topPos + RESULTS_LIST_Y + i * RESULTS_ROW_H;
                // Both bounds are inclusive, so a shared edge hits the upper row first.
                if (mouseY >= rowY && mouseY <= rowY + RESULTS_ROW_H) {
                    LocateResult r = rows.get(scrollIndex + i);
                    // Copy the canonical /tp command and, if the player
                    // is in creative, fire it directly via the connection.
                    String cmd = "/tp @s " + r.pos().getX() + " " + r.pos().getY() + " " + r.pos().getZ();
                    Minecraft mc = Minecraft.getInstance();
                    mc.keyboardHandler.setClipboard(cmd);
                    // Outside creative, the command is only copied to the clipboard.
                    if (mc.player != null && mc.player.isCreative() && mc.player.connection != null) {
                        // substring(1) drops the leading slash, which sendCommand does not take.
                        mc.player.connection.sendCommand(cmd.substring(1));
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Title — hand-painted.
        gfx.text(font, title, leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);

        // Ghost-slot label.
        Component ghostLabel = Component.translatable("sylenix.notepad.locate.target");
        gfx.text(font, ghostLabel, leftPos + 8, topPos + GHOST_LABEL_Y, theme.mutedColor(), shadow);
        // Ghost slot at (84, 24) framed by paintSlotInset.
        theme.paintSlotInset(gfx, leftPos + 84, topPos + 24);

        // Radius label (above the button row).
        Component radLabel = Component.translatable("sylenix.notepad.locate.radius",
            menu.radius());
        gfx.text(font, radLabel, leftPos + 8, topPos + RADIUS_LABEL_Y, theme.mutedColor(), shadow);

        // Result list label.
        Component resLabel = Component.translatable("sylenix.notepad.locate.results",
            rows.size());
        gfx.text(font, resLabel, leftPos + 8, topPos + RESULTS_LABEL_Y, theme.mutedColor(), shadow);

        // Result rows — flat text list + scroll indicator.
        for (int i = 0; i < Math.min(RESULTS_VISIBLE, rows.size() - scrollIndex); i++) {
            LocateResult r = rows.get(scrollIndex + i);
            int rowY = topPos + RESULTS_LIST_Y + i * RESULTS_ROW_H;
            String text = String.format(
                "%d × at (%d, %d, %d) — %.0fm",
                r.count(),
                r.pos().getX(), r.pos().getY(), r.pos().getZ(),
                r.distance());
            gfx.text(font, Component.literal(text),
                leftPos + 12, rowY + 2, theme.titleColor(), shadow);
        }

        // Scroll indicator on the result list.
        if (rows.size() > RESULTS_VISIBLE) {
            int trackH = RESULTS_VISIBLE * RESULTS_ROW_H;
            // With 16 rows, the thumb is 72*6/16 = 27 px tall; at index 10 its top sits at
            // (72-27)*10/10 = 45.
            int thumbH = Math.max(8, trackH * RESULTS_VISIBLE / rows.size());
            int trackTop = topPos + RESULTS_LIST_Y;
            int thumbTop = trackTop + (trackH - thumbH) * scrollIndex / Math.max(1, rows.size() - RESULTS_VISIBLE);
            int thumbX = leftPos + IMG_W - 12;
            gfx.fill(thumbX, thumbTop, thumbX + 4, thumbTop + thumbH,
                0xFFCB9A4F);
        }

        // Section rules (replacing the inventory-label under the
        // 3-row + hotbar block). Splits left/right to leave the label
        // centered.
        Component invLabel = Component.translatable("sylenix.notepad.locate.inventory_section");
        int invLabelW = font.width(invLabel);
        int totalW = imageWidth - 16;
        // Each side rule gets half of the width left after the label and an 8-px gap. With a 60-px
        // label that is (184-60-8)/2 = 58.
        int eachInvRule = (totalW - invLabelW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + INV_RULE_Y, eachInvRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachInvRule, topPos + INV_RULE_Y, eachInvRule);
        gfx.text(font, invLabel, leftPos + (imageWidth - invLabelW) / 2, topPos + INV_RULE_Y - 3,
            theme.mutedColor(), shadow);

        // Player-inventory slots — 3 rows @ (8, 124) + hotbar @ (8, 182).
        int invX = 8, invY = 124, hotbarY = 182;
        // Rows are on an 18-px pitch at y=124, 142 and 160, with the hotbar at 182.
        for (int row = 0; row < 3; row++) {
            int y = topPos + invY + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + invX + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + invX + col * 18, topPos + hotbarY);
        }
        // Called after the hand-painted panel so that slot contents and widgets draw on top of it.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
