/*
 * Draws a two-line card showing whether the HUD is on or off, and makes the entire card one button
 * that toggles it. State is read from CodexNavState on every render, so the badge always shows the
 * value as of the current frame.
 */
package com.sylenix.quest.client.home;

import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.HomeWidget;
import com.sylenix.codex.chrome.content.RenderContext;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * HUD toggle. Click flips {@link CodexNavState#hudEnabled} via
 * {@link CodexNavState#setHudEnabled}.
 */
public final class HudToggleWidget {

    private static final int PAD_X = 10;
    private static final int PAD_Y = 8;
    private static final int LINE_GAP = 2;
    private static final int BOTTOM_MARGIN = 8;

    private HudToggleWidget() {}

    public static final HomeWidget INSTANCE = HudToggleWidget::render;

    public static int render(RenderContext ctx, int yOffset) {
        int lineH = ctx.font.lineHeight;
        // Worked example with lineH 9: 16 + 9 + 2 + 9 = 36.
        int innerH = PAD_Y * 2 + lineH + LINE_GAP + lineH;

        int screenY = ctx.screenY(yOffset);
        int x0 = ctx.contentX;
        int x1 = ctx.contentX + ctx.contentW;
        ctx.gfx.fill(x0, screenY, x1, screenY + innerH, 0xFFF3E9D2);
        ctx.gfx.outline(x0, screenY, x1 - x0, innerH, 0xFFD4C094);

        int textY = screenY + PAD_Y;
        ctx.gfx.text(ctx.font,
                Component.translatable("sylenix.quest.home.hud_toggle_title"),
                x0 + PAD_X, textY, 0xFF1B1008, false);

        boolean enabled = CodexNavState.INSTANCE.hudEnabled();
        String stateKey = enabled
                ? "sylenix.quest.home.hud_toggle_on"
                : "sylenix.quest.home.hud_toggle_off";
        ChatFormatting stateStyle = enabled ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED;
        // The on/off colour comes from the component's own style rather than from the colour
        // argument passed at draw time.
        Component stateBadge = Component.translatable(stateKey).withStyle(stateStyle);
        int badgeW = ctx.font.width(stateBadge);
        // The badge is right-aligned on the title row by subtracting its measured width.
        ctx.gfx.text(ctx.font, stateBadge, x1 - PAD_X - badgeW, textY, 0xFF231510, false);

        int subtitleY = textY + lineH + LINE_GAP;
        ctx.gfx.text(ctx.font,
                Component.translatable("sylenix.quest.home.hud_toggle_subtitle"),
                x0 + PAD_X, subtitleY, 0xFF7A6648, false);

        // The click lambda re-reads hudEnabled when clicked instead of capturing enabled, so it
        // flips the current value even if that value changed after this frame rendered.
        ctx.buttonRects.add(new ButtonRect(x0, screenY, x1 - x0, innerH,
                () -> CodexNavState.INSTANCE.setHudEnabled(!CodexNavState.INSTANCE.hudEnabled())));

        return innerH + BOTTOM_MARGIN;
    }
}
