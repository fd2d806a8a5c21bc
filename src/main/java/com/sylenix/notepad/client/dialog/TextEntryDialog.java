/*
 * Asks for one line of text and hands the trimmed result to a callback. Save or Enter passes it on
 * only when it is not blank, then closes; Cancel or Esc closes without calling it. Each render
 * lays out the panel from the frame size and rebuilds the button rects that mouseClicked tests.
 */
package com.sylenix.notepad.client.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Single-line text input dialog. Enter / Save -> confirm; Esc / Cancel -> dismiss. */
public final class TextEntryDialog extends NotepadDialog {

    /**
     * Receives only trimmed, non-empty text, and at most once, because confirm closes the dialog
     * right after.
     */
    private final Consumer<String> onConfirm;
    private EditBox box;

    /** Picker-style clickable rect (Runnable-driven). EditBox handles its own input. */
    private record Rect(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /**
     * Rebuilt on every render, so clicks are matched against the last drawn frame.
     */
    private final List<Rect> hitRects = new ArrayList<>();

    public TextEntryDialog(Consumer<String> onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public void onOpen(Consumer<net.minecraft.client.gui.components.AbstractWidget> mount) {
        this.box = new EditBox(Minecraft.getInstance().font, 0, 0, 180, 16,
                Component.translatable("sylenix.notepad.dialog.text.label"));
        this.box.setMaxLength(256);
        // Focus is set before the box joins widgets, and initialFocus also returns it.
        this.box.setFocused(true);
        widgets.add(this.box);
        super.onOpen(mount);
    }

    @Override
    public net.minecraft.client.gui.components.AbstractWidget initialFocus() { return box; }

    @Override
    public void render(GuiGraphicsExtractor g, Font font,
                       int frameLeft, int frameTop, int frameW, int frameH,
                       int mouseX, int mouseY) {
        hitRects.clear();

        // The panel is 40px narrower than the frame: a 300px frame gives a 260px panel starting
        // 20px in from the left.
        int boxW = frameW - 40;
        int boxH = 90;
        int boxX = frameLeft + (frameW - boxW) / 2;
        int boxY = frameTop + (frameH - boxH) / 2;

        g.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xB0000000);
        g.fill(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, 0xFF140A04);
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFFF3E9D2);
        g.outline(boxX, boxY, boxW, boxH, 0xFFBFA672);

        Component title = Component.translatable("sylenix.notepad.dialog.text.title");
        int titleW = font.width(title);
        g.text(font, title, boxX + (boxW - titleW) / 2, boxY + 8, 0xFF1B1008, false);

        // EditBox (vanilla) handles its own rendering + input.
        int fieldY = boxY + 8 + font.lineHeight + 10;
        // The field keeps a fixed 180px width and is centred in the panel; with a 260px panel it
        // starts 40px in.
        box.setX(boxX + (boxW - 180) / 2);
        box.setY(fieldY);
        box.setWidth(180);

        // Buttons row at bottom.
        Component save = Component.translatable("sylenix.notepad.dialog.save");
        Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
        int btnH = font.lineHeight + 6;
        int saveW = font.width(save) + 12;
        int cancelW = font.width(cancel) + 12;
        int btnY = boxY + boxH - 8 - btnH;
        int saveX = boxX + boxW - 8 - saveW;
        // Cancel sits 6px left of Save, and both are measured from the label width plus 12px.
        int cancelX = saveX - 6 - cancelW;

        g.fill(cancelX, btnY, cancelX + cancelW, btnY + btnH, 0xFFD4BC82);
        g.outline(cancelX, btnY, cancelW, btnH, 0xFFBFA672);
        g.text(font, cancel, cancelX + 6, btnY + (btnH - font.lineHeight) / 2 + 1, 0xFF3A2918, false);
        hitRects.add(new Rect(cancelX, btnY, cancelW, btnH, this::markClosed));

        g.fill(saveX, btnY, saveX + saveW, btnY + btnH, 0xFFB96A28);
        g.outline(saveX, btnY, saveW, btnH, 0xFFBFA672);
        g.text(font, save, saveX + 6, btnY + (btnH - font.lineHeight) / 2 + 1, 0xFFF3E9D2, false);
        hitRects.add(new Rect(saveX, btnY, saveW, btnH, this::confirm));
    }

    private void confirm() {
        // Text that is blank after trimming closes the dialog without calling onConfirm.
        String content = box.getValue().trim();
        if (!content.isEmpty()) onConfirm.accept(content);
        markClosed();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        if (event.button() != 0) return false;
        int mx = (int) event.x();
        int my = (int) event.y();
        // Cancel's rect is added before Save's, and the first one that contains the point runs.
        for (Rect r : hitRects) {
            if (r.contains(mx, my)) { r.action().run(); return true; }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) { markClosed(); return true; }    // Esc
        // Enter goes through confirm, so it follows the same blank-text rule as the Save button.
        if (event.key() == 257) { confirm();     return true; }   // Enter
        return false;
    }
}
