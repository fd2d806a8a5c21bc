/*
 * Modal that edits the title and description of one cabinet slot, pre-filled with the values
 * passed in. Save, or either of the submit keys, compares both fields with those initial values
 * and sends a single RENAME CabinetRowActionPayload carrying only the changed fields, then closes.
 * Cancel or the close key closes without sending anything. Closing returns to the parent screen
 * when one was given. Widgets are rebuilt on every init, and drawing uses the current MenuTheme.
 */
package com.sylenix.construction.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.codex.widget.CodexEditBox;
import com.sylenix.construction.network.CabinetRowActionPayload;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

/**
 * Two-field rename modal: the player can edit the blueprint title and description
 * independently.
 */
public class BlueprintRenameScreen extends Screen {

    private static final int IMG_W = 240;
    private static final int IMG_H = 144;
    private static final int FIELD_W = 220;
    private static final int FIELD_H = 16;
    private static final int BTN_W = 80;
    private static final int BTN_H = 20;

    /**
     * Cabinet position and slot identify which row the RENAME payload targets.
     */
    private final BlockPos cabinet;
    private final int slot;
    /**
     * Baselines that submit compares against to decide which fields count as changed.
     */
    private final String initialTitle;
    private final String initialDescription;
    /**
     * When null, onClose falls back to the default Screen close.
     */
    @Nullable
    private final Screen parent;

    /**
     * Recreated on every init.
     */
    private CodexEditBox titleField;
    private CodexEditBox descField;
    private int leftPos;
    private int topPos;

    public BlueprintRenameScreen(BlockPos cabinet, int slot, String initialTitle,
                                 String initialDescription, @Nullable Screen parent) {
        super(Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.title"));
        this.cabinet = cabinet;
        this.slot = slot;
        this.initialTitle = initialTitle;
        this.initialDescription = initialDescription;
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - IMG_W) / 2;
        this.topPos = (this.height - IMG_H) / 2;

        int fieldX = this.leftPos + 10;
        // The fields sit at topPos + 36 and + 72, just under the labels drawn at + 26 and + 62 in
        // extractRenderState; the two sets of offsets must move together.
        this.titleField = new CodexEditBox(this.font, fieldX, this.topPos + 36, FIELD_W, FIELD_H,
                Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.title_field"));
        // Title input is capped at 64 characters.
        this.titleField.setMaxLength(64);
        this.titleField.setHint(Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.title_hint"));
        this.titleField.setValue(this.initialTitle);
        this.addRenderableWidget(this.titleField);

        this.descField = new CodexEditBox(this.font, fieldX, this.topPos + 72, FIELD_W, FIELD_H,
                Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.desc_field"));
        // Description input is capped at 256 characters.
        this.descField.setMaxLength(256);
        this.descField.setHint(Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.desc_hint"));
        this.descField.setValue(this.initialDescription);
        this.addRenderableWidget(this.descField);

        // The button row starts at topPos + 144 - 20 - 12 = topPos + 112. The pair is 168 pixels
        // wide, so the first button starts at leftPos + 36.
        int btnRowY = this.topPos + IMG_H - BTN_H - 12;
        int gap = 8;
        int btnPairW = BTN_W * 2 + gap;
        int firstBtnX = this.leftPos + (IMG_W - btnPairW) / 2;

        Button cancel = Button.builder(
                Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.cancel"),
                b -> onClose())
                .bounds(firstBtnX, btnRowY, BTN_W, BTN_H).build();
        this.addRenderableWidget(cancel);

        Button save = Button.builder(
                Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.save"),
                b -> submit())
                .bounds(firstBtnX + BTN_W + gap, btnRowY, BTN_W, BTN_H).build();
        this.addRenderableWidget(save);

        // The title field takes focus first, so typing starts there.
        this.setInitialFocus(this.titleField);
    }

    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Handled before super, so the submit keys submit the whole form even while a field has
        // focus. Every other key falls through to super, which passes typing to the fields.
        if (event.key() == 256) { onClose(); return true; }
        if (event.key() == 257 || event.key() == 335) { submit(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Without a parent or a client instance, the default close is used.
        if (this.parent != null && this.minecraft != null) this.minecraft.setScreen(this.parent);
        else super.onClose();
    }

    private void submit() {
        String newTitle = this.titleField.getValue();
        String newDesc = this.descField.getValue();

        // Send the rename payload only when something actually changed.
        Optional<String> titleOpt = newTitle.equals(this.initialTitle)
                ? Optional.empty() : Optional.of(newTitle);
        // An unchanged field travels as Optional.empty. Example: editing only the description
        // sends an empty title Optional and Optional.of the new description.
        Optional<String> descOpt = newDesc.equals(this.initialDescription)
                ? Optional.empty() : Optional.of(newDesc);
        if (titleOpt.isPresent() || descOpt.isPresent()) {
            sendToServer(new CabinetRowActionPayload(this.cabinet, this.slot,
                    CabinetRowActionPayload.Action.RENAME, titleOpt, descOpt));
        }
        // The screen closes whether or not a payload was sent.
        onClose();
    }

    /**
     * With no connection the payload is dropped and nothing else happens.
     */
    private static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) conn.send(new ServerboundCustomPayloadPacket(payload));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        // Dims the whole screen with a translucent fill before the panel is painted.
        gfx.fill(0, 0, this.width, this.height, 0x80000000);
        theme.paintPanel(gfx, this.leftPos, this.topPos, IMG_W, IMG_H);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, IMG_W, IMG_H);

        Component title = this.getTitle();
        int titleW = this.font.width(title);
        gfx.text(this.font, title, this.leftPos + (IMG_W - titleW) / 2, this.topPos + 10, theme.titleColor(), shadow);
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + 22, IMG_W - 16);

        Component titleLabel = Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.title_label");
        gfx.text(this.font, titleLabel, this.leftPos + 10, this.topPos + 26, theme.bodyColor(), shadow);
        Component descLabel = Component.translatable("sylenix.menu.blueprint_filing_cabinet.rename.desc_label");
        gfx.text(this.font, descLabel, this.leftPos + 10, this.topPos + 62, theme.bodyColor(), shadow);

        // super draws the widgets last, so the fields and buttons sit on top of the panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
