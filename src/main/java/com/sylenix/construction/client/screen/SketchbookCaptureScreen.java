package com.sylenix.construction.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.construction.menu.SketchbookCaptureMenu;
import com.sylenix.construction.network.SketchbookCaptureRequestPayload;

import java.util.Optional;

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
 * Modal container screen for an open {@link SketchbookCaptureMenu}. Shows Name and
 * Description inputs plus a live read-out of the pending selection's dimensions and
 * block count. Confirm packs the inputs into a {@link SketchbookCaptureRequestPayload}
 * and sends it over the client connection. Cancel closes the screen with no packet.
 *
 * <p>{@code init()} places two {@link EditBox} widgets plus Confirm and Cancel
 * buttons. {@code extractRenderState(...)} draws the panel, brackets and field labels
 * via the active theme.</p>
 */
public class SketchbookCaptureScreen extends AbstractContainerScreen<SketchbookCaptureMenu> {

    // Panel dimensions for the screen.
    private static final int IMG_W = 220;
    private static final int IMG_H = 168;

    private static final int FIELD_W = 188;
    private static final int FIELD_H = 18;
    private static final int BTN_W = 88;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 8;

    private EditBox nameField;
    private EditBox descField;

    public SketchbookCaptureScreen(SketchbookCaptureMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Hide vanilla "Inventory" / "Chest" labels — we draw our own.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // (220 - 188) / 2 = 16, so both fields start 16 px in from the panel's left edge and end
        // 16 px short of its right edge.
        int fieldX = leftPos + (IMG_W - FIELD_W) / 2;
        nameField = new EditBox(font, fieldX, topPos + 70, FIELD_W, FIELD_H,
                Component.translatable("menu.sylenix.sketchbook_capture.name"));
        nameField.setMaxLength(64);
        // The default name is "Untitled-" plus the last five digits of the clock in milliseconds.
        // The suffix runs 0..99999 and can repeat, and the whole value is at most 14 characters,
        // well under the 64 limit.
        nameField.setValue("Untitled-" + (System.currentTimeMillis() % 100000));
        addRenderableWidget(nameField);

        descField = new EditBox(font, fieldX, topPos + 96, FIELD_W, FIELD_H,
                Component.translatable("menu.sylenix.sketchbook_capture.description"));
        descField.setMaxLength(256);
        descField.setValue("");
        addRenderableWidget(descField);

        // The two buttons plus the gap take 88 * 2 + 8 = 184 px. Centred, that leaves (220 - 184)
        // / 2 = 18 px either side, so Confirm sits at leftPos + 18 and Cancel at leftPos + 114.
        int totalBtnW = BTN_W * 2 + BTN_GAP;
        // 168 - 20 - 10 puts the button row at topPos + 138, leaving 10 px below it.
        int btnY = topPos + IMG_H - BTN_H - 10;
        int leftBtnX = leftPos + (IMG_W - totalBtnW) / 2;
        int rightBtnX = leftBtnX + BTN_W + BTN_GAP;

        Button confirm = Button.builder(Component.translatable("menu.sylenix.sketchbook_capture.confirm"),
                b -> sendCapture())
                .bounds(leftBtnX, btnY, BTN_W, BTN_H).build();
        addRenderableWidget(confirm);

        Button cancel = Button.builder(Component.translatable("menu.sylenix.sketchbook_capture.cancel"),
                b -> onClose())
                .bounds(rightBtnX, btnY, BTN_W, BTN_H).build();
        addRenderableWidget(cancel);

        setInitialFocus(nameField);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Forward typed characters to whichever EditBox is focused.
        if (nameField != null && nameField.isFocused() && nameField.keyPressed(event)) return true;
        if (descField != null && descField.isFocused() && descField.keyPressed(event)) return true;
        // Suppress the inventory key while a text field is focused so the player can
        // type "e" in the name.
        boolean typing = (nameField != null && nameField.isFocused())
                || (descField != null && descField.isFocused());
        if (typing && Minecraft.getInstance().options.keyInventory.matches(event)) {
            return true;
        }
        return super.keyPressed(event);
    }

    private void sendCapture() {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // With no connection no packet goes out, yet the screen still closes below.
        if (conn != null) {
            String desc = descField.getValue();
            // An empty description travels as Optional.empty(). The name is sent as typed, even
            // when it is empty.
            Optional<String> descOpt = desc.isEmpty() ? Optional.empty() : Optional.of(desc);
            conn.send(new ServerboundCustomPayloadPacket(new SketchbookCaptureRequestPayload(
                    menu.cornerA(), menu.cornerB(),
                    nameField.getValue(), descOpt)));
        }
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Apply the active menu theme: panel + corner brackets via the theme hook.
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // The panel and brackets are painted before the parent call at the end, so the widgets
        // draw on top of them.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Title.
        Component title = Component.translatable("menu.sylenix.sketchbook_capture.title");
        int titleW = font.width(title);
        gfx.text(font, title, leftPos + (imageWidth - titleW) / 2, topPos + 10,
                theme.titleColor(), shadow);

        // Decorative horizontal rule under the title.
        theme.paintRule(gfx, leftPos + 8, topPos + 22, imageWidth - 16);

        // Live read-out of the pending selection from the menu.
        Component dims = Component.translatable(
                "menu.sylenix.sketchbook_capture.dimensions",
                menu.dimX(), menu.dimY(), menu.dimZ());
        Component count = Component.translatable(
                "menu.sylenix.sketchbook_capture.block_count",
                menu.blockCount());
        // The read-out rows sit 12 px apart. The field labels at +60 and +86 sit 10 px above their
        // fields at +70 and +96.
        gfx.text(font, dims, leftPos + 12, topPos + 32, theme.bodyColor(), shadow);
        gfx.text(font, count, leftPos + 12, topPos + 44, theme.bodyColor(), shadow);

        // Field labels above their EditBoxes.
        gfx.text(font, Component.translatable(
                "menu.sylenix.sketchbook_capture.name_label"),
                leftPos + 12, topPos + 60, theme.mutedColor(), shadow);
        gfx.text(font, Component.translatable(
                "menu.sylenix.sketchbook_capture.description_label"),
                leftPos + 12, topPos + 86, theme.mutedColor(), shadow);

        // Widgets (EditBoxes + Buttons) render here via the parent call.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Current value of the Name EditBox. */
    public String nameValue() {
        // Only valid after init() has run; before that the field is unset.
        return nameField.getValue();
    }

    /** Current value of the Description EditBox. */
    public String descValue() {
        return descField.getValue();
    }
}
