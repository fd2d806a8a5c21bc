package com.sylenix.codex.widget;

import com.sylenix.codex.CodexTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Text field for screens drawn in the Codex style: a plain edit box (its own background and
 * border) whose text is in Codex ink by default; callers may still set their own colours and drop
 * the border.
 */
public class CodexEditBox extends EditBox {

    public CodexEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        this.setTextColor(CodexTheme.INK);
    }
}
