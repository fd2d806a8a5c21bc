/*
 * Client screen for the disassembly menu. It draws a fixed 200x96 panel in the current menu theme,
 * with a centred title and body line, and two buttons that send the menu's button ids to the
 * server. Confirm only sends its id and waits for the server to close the container. Cancel sends
 * its id and then closes the screen locally.
 */
package com.sylenix.multiblock.disassembly;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MultiblockDisassemblyScreen extends AbstractContainerScreen<MultiblockDisassemblyMenu> {

    private static final int IMG_W = 200;
    private static final int IMG_H = 96;
    private static final int BTN_W = 80;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 8;

    public MultiblockDisassemblyScreen(MultiblockDisassemblyMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the default title label off the panel; the title is drawn centred in
        // extractRenderState instead.
        this.titleLabelY = -1000;
        // Pushes the inventory label far above the panel so it never shows.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // The two buttons plus the gap span 168 px. On the 200 px panel the left button starts 16
        // px in and the right one at 104 px, and the row sits at topPos + 66, which is 10 px above
        // the panel's bottom.
        int totalW = BTN_W * 2 + BTN_GAP;
        int btnY = topPos + IMG_H - BTN_H - 10;
        int leftBtnX = leftPos + (IMG_W - totalW) / 2;
        int rightBtnX = leftBtnX + BTN_W + BTN_GAP;

        // handleInventoryButtonClick makes the server call clickMenuButton with this id; the
        // screen stays open until the server closes the container.
        Button confirmBtn = Button.builder(
                        Component.translatable("menu.sylenix.multiblock_disassembly.confirm"),
                        b -> Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, MultiblockDisassemblyMenu.BUTTON_CONFIRM_DISASSEMBLE))
                .bounds(leftBtnX, btnY, BTN_W, BTN_H).build();
        addRenderableWidget(confirmBtn);

        Button cancelBtn = Button.builder(
                        Component.translatable("menu.sylenix.multiblock_disassembly.cancel"),
                        b -> {
                            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, MultiblockDisassemblyMenu.BUTTON_CANCEL);
                            // Closes locally right after sending, since the server does nothing
                            // for cancel.
                            onClose();
                        })
                .bounds(rightBtnX, btnY, BTN_W, BTN_H).build();
        addRenderableWidget(cancelBtn);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        // The panel and brackets are painted first so the text and widgets drawn afterwards appear
        // on top of them.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        Component title = Component.translatable("menu.sylenix.multiblock_disassembly.title");
        int titleW = font.width(title);
        // The title is centred horizontally 10 px below the panel top, with the rule at +22 and
        // the body line at +32 below it.
        gfx.text(font, title, leftPos + (imageWidth - titleW) / 2, topPos + 10, theme.titleColor(), shadow);

        theme.paintRule(gfx, leftPos + 8, topPos + 22, imageWidth - 16);

        Component body = Component.translatable("menu.sylenix.multiblock_disassembly.body");
        int bodyW = font.width(body);
        gfx.text(font, body, leftPos + (imageWidth - bodyW) / 2, topPos + 32, theme.bodyColor(), shadow);

        // Runs last so the buttons are layered over the themed panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
