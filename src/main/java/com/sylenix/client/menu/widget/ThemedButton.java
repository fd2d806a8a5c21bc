package com.sylenix.client.menu.widget;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Text button painted in the colours of the active {@link MenuTheme}: a plate framed in the body
 * colour, filled with the accent while hovered or focused, muted while inactive, with the label
 * centred in the title colour.
 */
public class ThemedButton extends Button {

    public ThemedButton(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message, onPress, Button.DEFAULT_NARRATION);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();

        // The plate sits on the screen's themed panel: a frame in the body colour, filled with the
        // accent while hovered or focused. An inactive button is framed and labelled muted.
        boolean hot = active && isHoveredOrFocused();
        if (hot) gfx.fill(x, y, x + w, y + h, theme.accentColor());
        gfx.outline(x, y, w, h, active ? theme.bodyColor() : theme.mutedColor());

        Font font = Minecraft.getInstance().font;
        Component label = getMessage();
        int textX = x + (w - font.width(label)) / 2;
        int textY = y + (h - font.lineHeight + 1) / 2;
        gfx.text(font, label, textX, textY, active ? theme.titleColor() : theme.mutedColor(), theme.dropShadow());
    }
}
