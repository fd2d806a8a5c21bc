/*
 * Builds a drivetrain menu screen with one centred button that toggles the clutch and a status
 * line that states whether it is engaged. Clicking the button sends button id 0 for this container
 * to the server. The client then learns the result only through menu.engaged(), which
 * containerTick reads each tick to relabel the button.
 */
package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.menu.ClutchMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ClutchScreen extends AbstractDrivetrainScreen<ClutchMenu> {

    private Button toggleButton;

    public ClutchScreen(ClutchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 80);
    }

    @Override
    protected void init() {
        super.init();
        int btnW = 96;
        int btnH = 20;
        // Centres the button on the panel: (176 − 96) / 2 = 40 px from the left edge.
        int btnX = leftPos + (imageWidth - btnW) / 2;
        int btnY = topPos + 36;

        // handleInventoryButtonClick sends this container id and button id to the server's menu.
        // Nothing changes on the client directly, so the label waits for the synced state.
        toggleButton = Button.builder(buttonLabel(), b ->
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(btnX, btnY, btnW, btnH)
                .build();
        addRenderableWidget(toggleButton);
    }

    private Component buttonLabel() {
        return Component.translatable(menu.engaged()
                ? "sylenix.menu.clutch.engaged"
                : "sylenix.menu.clutch.disengaged");
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // The button is created in init, so the null check skips relabelling on any tick that
        // comes before init.
        if (toggleButton != null) {
            toggleButton.setMessage(buttonLabel());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // The panel is painted before the status text, and super runs last so the button is drawn
        // on top of both.
        renderPanelBackground(gfx);
        Component status = Component.translatable(menu.engaged()
                ? "sylenix.menu.clutch.status.engaged"
                : "sylenix.menu.clutch.status.disengaged");
        gfx.text(this.font, status, leftPos + 16, topPos + 18, 0xFF202020, false);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
