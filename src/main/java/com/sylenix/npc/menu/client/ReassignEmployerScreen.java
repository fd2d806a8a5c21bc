/*
 * Shows a small dialog with a text field where the player types the name of the worker's new
 * employer, and sends that name to the server. init builds the field and a confirm button, and
 * keyPressed keeps keystrokes in the field while it has input. When the button is pressed,
 * sendConfirm packs the menu's worker entity id and the trimmed name into a
 * ReassignEmployerPayload, sends it and closes the screen. extractRenderState paints the panel,
 * title, prompt and cost notice, then lets super draw the widgets on top.
 */
package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.menu.ReassignEmployerMenu;
import com.sylenix.npc.network.ReassignEmployerPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * Modal: type a player name to make them the worker's new employer.
 */
public class ReassignEmployerScreen extends AbstractContainerScreen<ReassignEmployerMenu> {
    private static final int IMG_W = 176;
    private static final int IMG_H = 100;

    /**
     * Created in init rather than the constructor, so they are null until the screen has been
     * initialised; keyPressed and sendConfirm check for that.
     */
    private EditBox targetField;
    private Button confirmButton;

    public ReassignEmployerScreen(ReassignEmployerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        // super.init must run first because it computes leftPos/topPos, which position both
        // widgets.
        super.init();
        targetField = new EditBox(font, leftPos + 12, topPos + 40, IMG_W - 24, 16,
                Component.translatable("sylenix.menu.reassign.prompt"));
        // Caps typed input at 64 characters.
        targetField.setMaxLength(64);
        targetField.setBordered(true);
        addRenderableWidget(targetField);
        // Focuses the field on open so the player can type immediately.
        setInitialFocus(targetField);

        confirmButton = Button.builder(
                Component.translatable("sylenix.menu.reassign.confirm"),
                b -> sendConfirm())
                .bounds(leftPos + 12, topPos + 64, IMG_W - 24, 18)
                .build();
        addRenderableWidget(confirmButton);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the name field can take input, only Escape reaches the container screen's own key
        // handling, so typing the inventory key doesn't close the screen.
        if (targetField != null && targetField.canConsumeInput() && !event.isEscape()) {
            targetField.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    private void sendConfirm() {
        if (targetField == null) return;
        String name = targetField.getValue();
        // An empty or whitespace-only name sends nothing, and the screen stays open.
        if (name.isBlank()) return;

        // Leading and trailing spaces are trimmed before sending, so " Alex " goes out as "Alex".
        ReassignEmployerPayload payload = new ReassignEmployerPayload(menu.workerEntityId(), name.trim());
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // With no server connection the payload is dropped, but the screen still closes below.
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(payload));
        }
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(g, leftPos, topPos, imageWidth, imageHeight);

        g.text(font, title, leftPos + 8, topPos + 14, theme.titleColor(), shadow);
        theme.paintRule(g, leftPos + 8, topPos + 22, imageWidth - 16);

        Component prompt = Component.translatable("sylenix.menu.reassign.prompt");
        g.text(font, prompt, leftPos + 12, topPos + 28, theme.bodyColor(), shadow);

        Component cost = Component.translatable("sylenix.menu.reassign.cost");
        // The cost line uses a fixed red rather than a theme colour, at y 86, which is below the
        // button's 64–82 range.
        g.text(font, cost, leftPos + 12, topPos + 86, 0xFFB23A38, shadow);

        // Called last so the edit box and button render over the painted panel.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
