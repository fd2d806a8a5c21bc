/*
 * Shows a small gearbox panel with a status line and one button that switches between speed-up and
 * torque-up. A click sends inventory button id 0 through the client game mode, and the menu's mode
 * changes on the other side. containerTick then relabels the button from menu.mode() each tick, so
 * the label follows the synced mode rather than the click itself.
 */
package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.block.GearboxMode;
import com.sylenix.tier.t1_mechanical.menu.GearboxMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class GearboxScreen extends AbstractDrivetrainScreen<GearboxMenu> {

    private Button toggleButton;

    public GearboxScreen(GearboxMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 80);
    }

    @Override
    protected void init() {
        super.init();
        int btnW = 96;
        int btnH = 20;
        // Centres the button: (176 - 96) / 2 = 40 pixels from the left edge.
        int btnX = leftPos + (imageWidth - btnW) / 2;
        int btnY = topPos + 36;
        toggleButton = Button.builder(buttonLabel(),
                        b -> Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(btnX, btnY, btnW, btnH)
                .build();
        addRenderableWidget(toggleButton);
    }

    private Component buttonLabel() {
        return Component.translatable(menu.mode() == GearboxMode.SPEEDUP
                ? "sylenix.menu.gearbox.speedup"
                : "sylenix.menu.gearbox.torqueup");
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (toggleButton != null) {
            // Refreshing every tick picks up a mode change once it has been synced to the menu,
            // whether or not this screen caused it.
            toggleButton.setMessage(buttonLabel());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        renderPanelBackground(gfx);
        Component status = Component.translatable(menu.mode() == GearboxMode.SPEEDUP
                ? "sylenix.menu.gearbox.status.speedup"
                : "sylenix.menu.gearbox.status.torqueup");
        // The status text is drawn after the panel background and before super, so the button
        // draws on top.
        gfx.text(font, status, leftPos + 16, topPos + 18, 0xFF202020, false);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
