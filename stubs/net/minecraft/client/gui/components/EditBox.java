// Stand-in for the host's net.minecraft.client.gui.components.EditBox, written from this project's calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field that edits for real: typed characters insert at the cursor (when the
 * box is focused and editable), Backspace/Delete remove, Left/Right/Home/End move the cursor,
 * the filter vets each new value and the responder hears each change. Drawing does nothing.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        changed();
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            changed();
        }
    }

    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        // Only code points below 32 and 127 are dropped. The host box's chat-character filter also
        // drops the section sign.
        text.codePoints().filter(cp -> cp >= 32 && cp != 127).forEach(clean::appendCodePoint);
        String next = value.substring(0, cursorPos) + clean + value.substring(cursorPos);
        // Text that would pass the maximum length is rejected whole, whereas the host box cuts the
        // inserted text down to the room left.
        if (next.length() > maxLength || !filter.test(next)) {
            return;
        }
        value = next;
        cursorPos += clean.length();
        changed();
    }

    public void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) {
            return;
        }
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursorPos = from;
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorToStart(boolean select) {
        cursorPos = 0;
    }

    public void moveCursorToEnd(boolean select) {
        cursorPos = value.length();
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public Font getFont() {
        return font;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (event.key()) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 268 -> moveCursorToStart(false);
            case 269 -> moveCursorToEnd(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        setFocused(true);
        // The cursor column assumes a fixed character width and no scroll offset. The host box
        // measures the text with the font from its scrolled start.
        int offset = (int) ((event.x() - getX() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH);
        setCursorPosition(offset);
        return true;
    }
}
