/*
 * Shows a modal prompt with a title, one preamble line and a numeric EditBox, and passes the
 * entered count to an IntConsumer when the user saves. onOpen creates the pre-filled box. render
 * centres a fixed 200×90 frame and records the cancel and save hit rectangles, and mouseClicked or
 * keyPressed then runs the matching action. Confirmation reads the box text at that moment rather
 * than tracking edits, so onOpen must have created the box before confirm can run.
 */
package com.sylenix.notepad.client.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Generic "enter a number" dialog.
 *
 * <p>Caller supplies: the title translation key, a preamble line, the default count (pre-fills the
 * edit box, clamped to at least 1) and the confirm callback.
 *
 * <p>Confirm fires {@code onConfirm.accept(n)} with the typed int, clamped to at least 1; input that
 * doesn't parse falls back to the default count. Cancel just closes.
 */

public final class CountInputDialog extends NotepadDialog {
  private final String titleKey;
  private final String preamble;
  /**
   * Clamped to at least 1, so both the pre-filled text and the parse fallback are positive.
   */
  private final int defaultCount;
  private final IntConsumer onConfirm;

  private EditBox box;
  private final List<Rect> hitRects = new ArrayList<>();

  /**
   * Same half-open bounds test as in BuildEntryDialog: the right and bottom edges are excluded.
   */
  private record Rect(int x, int y, int w, int h, Runnable action) {
    boolean contains(int mx, int my) {
      return mx >= x && mx < x + w && my >= y && my < y + h;
    }
  }

  public CountInputDialog(String titleKey, String preamble, int defaultCount, IntConsumer onConfirm) {
    this.titleKey = titleKey;
    this.preamble = preamble;
    this.defaultCount = Math.max(1, defaultCount);
    this.onConfirm = onConfirm;
  }

  @Override
  public void onOpen(Consumer<AbstractWidget> mount) {
    Minecraft mc = Minecraft.getInstance();
    box = new EditBox(mc.font, 0, 0, 80, 16,
        Component.translatable("sylenix.notepad.count.label"));
    // Pre-fills the clamped default; typed input is capped at five characters, so typed counts
    // stay at most 99999.
    box.setValue(String.valueOf(defaultCount));
    box.setMaxLength(5);
    box.setFocused(true);
    widgets.add(box);
    super.onOpen(mount);
  }

  @Override
  public AbstractWidget initialFocus() {
    return box;
  }

  @Override
  public void render(GuiGraphicsExtractor gfx, Font font,
                     int frameLeft, int frameTop, int frameW, int frameH,
                     int mouseX, int mouseY) {
    // Cleared each frame so the two rectangles always match the latest centred layout.
    hitRects.clear();
    // Unlike BuildEntryDialog, the size is fixed rather than shrunk to fit the frame.
    int boxW = 200;
    int boxH = 90;
    int boxX = frameLeft + (frameW - boxW) / 2;
    int boxY = frameTop + (frameH - boxH) / 2;

    gfx.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xB0000000);
    gfx.fill(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, 0xFF140A04);
    gfx.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFFF3E9D2);
    gfx.outline(boxX, boxY, boxW, boxH, 0xFFBFA672);

    Component title = Component.translatable(titleKey);
    int titleW = font.width(title);
    gfx.text(font, title, boxX + (boxW - titleW) / 2, boxY + 8, 0xFF1B1008, false);

    Component preambleC = Component.literal(preamble);
    int preambleW = font.width(preambleC);
    gfx.text(font, preambleC, boxX + (boxW - preambleW) / 2,
        boxY + 8 + font.lineHeight + 4, 0xFF231510, false);

    // The field sits below the title and preamble rows: 8 pixels of top padding, plus two rows of
    // lineHeight + 4, plus 2; with a 9-pixel line height that is boxY + 36.
    int fieldY = boxY + 8 + (font.lineHeight + 4) * 2 + 2;
    box.setX(boxX + (boxW - 80) / 2);
    box.setY(fieldY);

    Component save = Component.translatable("sylenix.notepad.dialog.save");
    Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
    int btnH = font.lineHeight + 6;
    int saveW = font.width(save) + 12;
    int cancelW = font.width(cancel) + 12;
    int btnY = boxY + boxH - 8 - btnH;
    // Save is right-aligned 8 pixels inside the frame, and cancel sits 6 pixels left of it; each
    // width is the text width plus 6 pixels per side.
    int saveX = boxX + boxW - 8 - saveW;
    int cancelX = saveX - 6 - cancelW;

    gfx.fill(cancelX, btnY, cancelX + cancelW, btnY + btnH, 0xFFD4BC82);
    gfx.outline(cancelX, btnY, cancelW, btnH, 0xFFBFA672);
    gfx.text(font, cancel, cancelX + 6, btnY + 4, 0xFF3A2918, false);
    hitRects.add(new Rect(cancelX, btnY, cancelW, btnH, this::markClosed));

    gfx.fill(saveX, btnY, saveX + saveW, btnY + btnH, 0xFFB96A28);
    gfx.outline(saveX, btnY, saveW, btnH, 0xFFBFA672);
    gfx.text(font, save, saveX + 6, btnY + 4, 0xFFF3E9D2, false);
    hitRects.add(new Rect(saveX, btnY, saveW, btnH, this::confirm));
  }

  private void confirm() {
    // Empty or non-numeric text keeps the default, while "0" or "-3" parse but clamp to 1; for
    // example, with a default of 16, a cleared box yields 16.
    int parsed = defaultCount;
    try { parsed = Math.max(1, Integer.parseInt(box.getValue().trim())); }
    catch (NumberFormatException ignored) { /* keep default */ }
    // The callback runs before the dialog is marked closed.
    onConfirm.accept(parsed);
    markClosed();
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event) {
    // Left button only; the rectangles come from the last render, and the first hit consumes the
    // click.
    if (event.button() != 0) return false;
    int mx = (int) event.x();
    int my = (int) event.y();
    for (Rect r : hitRects) {
      if (r.contains(mx, my)) {
        r.action().run();
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    // Escape cancels and the main Enter key saves; keypad Enter and all other keys return false.
    if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
      markClosed();
      return true;
    }
    if (event.key() == GLFW.GLFW_KEY_ENTER) {
      confirm();
      return true;
    }
    return false;
  }
}
