/*
 * Asks the player to confirm removing the blueprint in one filing-cabinet slot. Confirm sends a
 * DELETE row action for the cabinet position and slot, then closes. Cancel and Escape close
 * without sending anything. Closing returns to the parent screen when there is one. Rendering dims
 * the whole screen, then draws the panel with the title, a body line naming displayTitle, and a
 * warning line.
 */
package com.sylenix.construction.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.construction.network.CabinetRowActionPayload;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

public class BlueprintDeleteConfirmScreen extends Screen {

    private static final int IMG_W = 240;
    /**
     * With height 96 the buttons start at topPos+64, below the body text at 34 and the warning at
     * 48.
     */
    private static final int IMG_H = 96;
    private static final int BTN_W = 80;
    private static final int BTN_H = 20;

    private final BlockPos cabinet;
    /**
     * Passed as-is in the delete payload; it is not checked here.
     */
    private final int slot;
    /**
     * Used only to fill the body text, never sent to the server.
     */
    private final String displayTitle;
    private final @Nullable Screen parent;

    private int leftPos;
    private int topPos;

    public BlueprintDeleteConfirmScreen(BlockPos cabinet, int slot, String displayTitle,
                                        @Nullable Screen parent) {
        super(Component.translatable("sylenix.menu.blueprint_filing_cabinet.delete.title"));
        this.cabinet = cabinet;
        this.slot = slot;
        this.displayTitle = displayTitle;
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - IMG_W) / 2;
        this.topPos = (this.height - IMG_H) / 2;

        int btnRowY = topPos + IMG_H - BTN_H - 12;
        int gap = 8;
        // Two 80 px buttons plus an 8 px gap give 168 px; centred, the first sits at leftPos+36
        // and the second at leftPos+124.
        int btnPairW = 2 * BTN_W + gap;
        int firstBtnX = leftPos + (IMG_W - btnPairW) / 2;

        Button cancel = Button.builder(
                        Component.translatable("sylenix.menu.blueprint_filing_cabinet.delete.cancel"),
                        b -> onClose())
                .bounds(firstBtnX, btnRowY, BTN_W, BTN_H)
                .build();
        addRenderableWidget(cancel);

        // Confirm sits to the right of cancel.
        Button confirm = Button.builder(
                        Component.translatable("sylenix.menu.blueprint_filing_cabinet.delete.confirm"),
                        b -> submit())
                .bounds(firstBtnX + BTN_W + gap, btnRowY, BTN_W, BTN_H)
                .build();
        addRenderableWidget(confirm);
    }

    /**
     * Returning false keeps the game running while the dialog is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // 256 = Escape
        if (event.key() == 256) {
            // Escape goes through onClose, so it returns to the parent just like cancel.
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Falls back to the base close when there is no parent or no client reference.
        if (parent != null && minecraft != null) {
            minecraft.setScreen(parent);
        } else {
            super.onClose();
        }
    }

    private void submit() {
        // DELETE needs no extra data, so both optional fields are empty; the screen closes at
        // once, without waiting for a reply.
        sendToServer(new CabinetRowActionPayload(
                cabinet, slot, CabinetRowActionPayload.Action.DELETE,
                Optional.empty(), Optional.empty()));
        onClose();
    }

    private static void sendToServer(CustomPacketPayload payload) {
        var conn = Minecraft.getInstance().getConnection();
        // With no connection nothing is sent, but submit still closes the screen.
        if (conn != null) conn.send(new ServerboundCustomPayloadPacket(payload));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // 0x80000000 is half-transparent black over the whole screen, dimming what is behind the
        // dialog.
        gfx.fill(0, 0, width, height, 0x80000000);

        theme.paintPanel(gfx, leftPos, topPos, IMG_W, IMG_H);
        theme.paintCornerBrackets(gfx, leftPos, topPos, IMG_W, IMG_H);

        // Reuses the title given to the constructor.
        Component title = getTitle();
        int titleW = font.width(title);
        gfx.text(font, title, leftPos + (IMG_W - titleW) / 2, topPos + 10,
                theme.titleColor(), shadow);
        theme.paintRule(gfx, leftPos + 8, topPos + 22, IMG_W - 2 * 8);

        Component body = Component.translatable(
                "sylenix.menu.blueprint_filing_cabinet.delete.body", displayTitle);
        int bodyW = font.width(body);
        gfx.text(font, body,
                leftPos + (IMG_W - bodyW) / 2,
                topPos + 34,
                theme.bodyColor(),
                shadow);

        Component warning = Component.translatable(
                "sylenix.menu.blueprint_filing_cabinet.delete.warning");
        int warnW = font.width(warning);
        gfx.text(font, warning,
                leftPos + (IMG_W - warnW) / 2,
                topPos + 48,
                theme.mutedColor(),
                shadow);

        // Called last, so the base screen's drawing lands over the panel and text.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
