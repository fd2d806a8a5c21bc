/*
 * Shows a modal recipe sheet where the user types one desired output count, sees each ingredient's
 * scaled requirement, and confirms to hand a BuildEntry to a callback. The constructor copies the
 * summary's ingredients and per-craft counts into parallel structures. onOpen creates the count
 * EditBox, whose responder keeps desiredCount current. render lays out the frame, repositions the
 * box, draws the ingredient rows and records the button hit rectangles. mouseClicked and
 * keyPressed then act on those rectangles or on keys, so clicks always match the layout drawn
 * last.
 */
package com.sylenix.notepad.client.dialog;

import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.recipe.NotepadRecipeSummary;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import org.lwjgl.glfw.GLFW;

/**
 * Build Mode recipe-detail sheet.
 *
 * <p>Dialog frame of at most 240×200:
 *
 * <ul>
 *   <li>Header: output item + name + "x <count>" EditBox where count = desired craft output.
 *   <li>Ingredient list: row per ingredient showing the matched item and scaled
 *       {@code required_count}. No quantity EditBox per ingredient — the user enters one global
 *       number and every ingredient scales to fit.
 *   <li>Button row: [取消] [确定]. Enter = 确定, Esc = 取消.
 * </ul>
 *
 * <p>Required count is computed as
 *
 * <pre>
 *   crafts_needed              = ceil(desired_output / outputCount)
 *   per_recipe_ingredient_need = per_craft_count * crafts_needed
 * </pre>
 */

public final class BuildEntryDialog extends NotepadDialog {
  /**
   * Inner margin in pixels between the dialog frame edge and the icon column, the ingredient
   * column, the count box and the buttons.
   */
  private static final int PAD = 8;

  private final NotepadRecipeSummary summary;
  private final ItemStack output;
  private final List<Ingredient> ingredients;
  /**
   * Parallel to ingredients: entry i is the per-craft count of ingredient i, clamped by the
   * constructor to at least 1.
   */
  private final int[] perCraftCount;
  /**
   * Items produced by one craft, never below 1, so the ceil division in render always yields a
   * finite craft count.
   */
  private final int outputPerCraft;
  private final Consumer<BuildEntry> onConfirm;

  private EditBox countBox;
  /**
   * Current parsed count, kept in 1..9999 by onCountChanged; it starts at 1 to match the box's
   * initial text.
   */
  private int desiredCount = 1;

  // Hit rectangles for 取消 / 确定. Stored during render so mouseClicked can match them later.
  private final List<Rect> hitRects = new ArrayList<>();

  /**
   * Click target with a half-open bounds test: a 10-wide rect at x=100 matches x 100 through 109
   * but not 110.
   */
  private record Rect(int x, int y, int w, int h, Runnable action) {
    boolean contains(int mx, int my) {
      return mx >= x && mx < x + w && my >= y && my < y + h;
    }
  }

  public BuildEntryDialog(NotepadRecipeSummary summary, Consumer<BuildEntry> onConfirm) {
    this.summary = summary;
    this.onConfirm = onConfirm;
    this.output = summary.output();
    // A stack count of 0 becomes 1 here, so dividing by it in render stays finite.
    this.outputPerCraft = Math.max(1, output.getCount());
    this.ingredients = new ArrayList<>(summary.ingredients().size());
    this.perCraftCount = new int[summary.ingredients().size()];
    for (int i = 0; i < summary.ingredients().size(); i++) {
      NotepadRecipeSummary.SlotInfo slot = summary.ingredients().get(i);
      this.ingredients.add(slot.ingredient());
      // Same floor for each slot: a slot count of 0 still counts and displays as 1 per craft.
      this.perCraftCount[i] = Math.max(1, slot.count());
    }
  }

  @Override
  public void onOpen(Consumer<AbstractWidget> mount) {
    Minecraft mc = Minecraft.getInstance();
    countBox = new EditBox(mc.font, 0, 0, 60, 16, Component.translatable("sylenix.notepad.build.count_label"));
    // Four characters bound typed input to 9999, the same ceiling onCountChanged clamps to.
    countBox.setMaxLength(4);
    countBox.setValue("1");
    // The responder runs on every edit, so desiredCount and the row totals follow the text while
    // the user types.
    countBox.setResponder(this::onCountChanged);
    widgets.add(countBox);
    super.onOpen(mount);
    countBox.setFocused(true);
  }

  @Override
  public AbstractWidget initialFocus() {
    return countBox;
  }

  private void onCountChanged(String value) {
    try {
      int parsed = Integer.parseInt(value.trim());
      // Clamps into 1..9999; for example "-5" becomes 1 and " 12" trims to 12.
      desiredCount = Math.max(1, Math.min(9999, parsed));
    } catch (NumberFormatException ex) {
      // Empty or non-numeric text, such as a cleared box, falls back to 1 rather than keeping the
      // previous value.
      desiredCount = 1;
    }
  }

  @Override
  public void render(GuiGraphicsExtractor gfx, Font font, int frameLeft, int frameTop, int frameW, int frameH, int mouseX, int mouseY) {
    // The rectangles are rebuilt every frame, so clicks follow the current layout after a resize.
    hitRects.clear();

    // The dialog shrinks to leave 8 pixels per side in small frames: a 200-wide frame gives boxW
    // 184, while any frame 256 or wider gives 240.
    int boxW = Math.min(frameW - 16, 240);
    int boxH = Math.min(frameH - 16, 200);
    int boxX = frameLeft + (frameW - boxW) / 2;
    int boxY = frameTop + (frameH - boxH) / 2;

    // Scrim + frame.
    gfx.fill(frameLeft, frameTop, frameLeft + frameW, frameTop + frameH, 0xB0000000);
    gfx.fill(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, 0xFF140A04);
    gfx.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFFF3E9D2);
    gfx.outline(boxX, boxY, boxW, boxH, 0xFFBFA672);

    // Title row.
    Component title = Component.translatable("sylenix.notepad.build.dialog.title");
    int titleW = font.width(title);
    gfx.text(font, title, boxX + (boxW - titleW) / 2, boxY + 6, 0xFF1B1008, false);

    // The header row starts below the title line, with a 6-pixel gap above and below the title.
    int headerY = boxY + 6 + font.lineHeight + 6;

    // Output icon (16×16 cell centered in 18 slot box).
    int iconX = boxX + PAD;
    gfx.fill(iconX, headerY, iconX + 18, headerY + 18, 0xFFD8C394);
    gfx.outline(iconX, headerY, 18, 18, 0xFFD4C094);
    gfx.item(output, iconX + 1, headerY + 1);
    gfx.itemDecorations(font, output, iconX + 1, headerY + 1);
    if (mouseX >= iconX && mouseX < iconX + 18 && mouseY >= headerY && mouseY < headerY + 18) {
      gfx.setTooltipForNextFrame(font, output, mouseX, mouseY);
    }
    Component nameLine = output.getHoverName();
    gfx.text(font, nameLine, iconX + 24, headerY + 5, 0xFF231510, false);

    // x <count-box> inline at right.
    Component xLabel = Component.literal("×");
    int xLabelW = font.width(xLabel);
    int rightEdge = boxX + boxW - PAD;
    // The box is moved every frame because its position depends on the frame size; its 60-pixel
    // width ends at the right padding, with the "×" label drawn just left of it.
    countBox.setX(rightEdge - 60);
    countBox.setY(headerY);
    countBox.setWidth(60);
    gfx.text(font, xLabel, rightEdge - 60 - xLabelW - 2, headerY + 5, 0xFF231510, false);

    // Ingredient list.
    int listTop = headerY + 24;
    // Rows stop 32 pixels above the box bottom so they stay clear of the button row.
    int listBot = boxY + boxH - 32;
    Component header = Component.translatable("sylenix.notepad.build.ingredients_header");
    gfx.text(font, header, boxX + PAD, listTop, 0xFF7A6648, false);
    listTop += font.lineHeight + 2;
    int rowH = 18;

    // Example: desiredCount 10 with outputPerCraft 4 gives ceil(2.5) = 3 crafts.
    int craftsNeeded = (int) Math.ceil((double) desiredCount / outputPerCraft);
    int idx = 0;
    int rowY = listTop;
    // Draws one 18-pixel row per ingredient until the next row would cross listBot; any
    // ingredients beyond that are not drawn.
    while (idx < ingredients.size() && rowY + rowH <= listBot) {
      Ingredient ing = ingredients.get(idx);
      ItemStack preview = previewStack(ing);
      gfx.fill(boxX + PAD, rowY, boxX + PAD + 18, rowY + 18, 0xFFD8C394);
      gfx.outline(boxX + PAD, rowY, 18, 18, 0xFFD4C094);
      if (!preview.isEmpty()) {
        gfx.item(preview, boxX + PAD + 1, rowY + 1);
      }
      if (mouseX >= boxX + PAD && mouseX < boxX + PAD + 18
          && mouseY >= rowY && mouseY < rowY + 18
          && !preview.isEmpty()) {
        gfx.setTooltipForNextFrame(font, preview, mouseX, mouseY);
      }
      // An ingredient with no listed items shows "?" with no icon and no tooltip.
      String ingName = preview.isEmpty() ? "?" : preview.getHoverName().getString();
      gfx.text(font, Component.literal(ingName), boxX + PAD + 24, rowY + 5, 0xFF231510, false);
      // "0/N" — right-aligned.
      int totalRequired = perCraftCount[idx] * craftsNeeded;
      String reqText = "0/" + totalRequired;
      int reqW = font.width(reqText);
      gfx.text(font, Component.literal(reqText), boxX + boxW - PAD - reqW, rowY + 5, 0xFF7A6648, false);
      rowY += rowH;
      idx++;
    }

    // Button row: [取消] [确定]
    Component confirm = Component.translatable("sylenix.notepad.dialog.confirm");
    int confirmW = font.width(confirm) + 12;
    int btnH = font.lineHeight + 6;
    // Confirm sits flush with the right padding, and cancel is placed 6 pixels to its left; each
    // width is the text width plus 6 pixels on each side.
    int confirmX = boxX + boxW - PAD - confirmW;
    int btnY = boxY + boxH - PAD - btnH;
    gfx.fill(confirmX, btnY, confirmX + confirmW, btnY + btnH, 0xFF8F4E18);
    gfx.outline(confirmX, btnY, confirmW, btnH, 0xFFBFA672);
    gfx.text(font, confirm, confirmX + 6, btnY + 4, 0xFFF3E9D2, false);
    hitRects.add(new Rect(confirmX, btnY, confirmW, btnH, this::confirm));

    Component cancel = Component.translatable("sylenix.notepad.dialog.cancel");
    int cancelW = font.width(cancel) + 12;
    int cancelX = confirmX - cancelW - 6;
    gfx.fill(cancelX, btnY, cancelX + cancelW, btnY + btnH, 0xFFD4BC82);
    gfx.outline(cancelX, btnY, cancelW, btnH, 0xFFBFA672);
    gfx.text(font, cancel, cancelX + 6, btnY + 4, 0xFF3A2918, false);
    hitRects.add(new Rect(cancelX, btnY, cancelW, btnH, this::markClosed));
  }

  /**
   * Picks the ingredient's first listed item as a display stack, or EMPTY when it lists none.
   */
  private static ItemStack previewStack(Ingredient ing) {
    return ing.items().findFirst()
        .map(holder -> new ItemStack((ItemLike) holder.value()))
        .orElse(ItemStack.EMPTY);
  }

  private void confirm() {
    // fromSummary returns null for an empty output or an output with no registry id; in that case
    // the dialog still closes but onConfirm is not called, and otherwise the close happens before
    // the callback.
    BuildEntry entry = BuildEntryFactory.fromSummary(summary, desiredCount);
    markClosed();
    if (entry != null) onConfirm.accept(entry);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event) {
    // Only the left button (0) is handled; other buttons return false.
    if (event.button() != 0) return false;
    int mx = (int) event.x();
    int my = (int) event.y();
    // Uses the rectangles from the last render; the first match runs its action and consumes the
    // click.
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
    int key = event.key();
    // Escape cancels, and Enter or keypad Enter confirms, matching the two buttons; all other keys
    // return false.
    if (key == GLFW.GLFW_KEY_ESCAPE) {
      markClosed();
      return true;
    }
    if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
      confirm();
      return true;
    }
    return false;
  }
}
