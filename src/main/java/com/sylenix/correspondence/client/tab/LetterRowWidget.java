package com.sylenix.correspondence.client.tab;

import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.correspondence.Letter;
import com.sylenix.correspondence.client.ClientCorrespondenceState;
import com.sylenix.correspondence.network.MarkLetterReadPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/**
 * Single letter row inside {@link CorrespondenceTabContent}'s list view.
 *
 * <pre>
 *   ┌──────────────────────────────────────┐
 *   │ ●  From: {sender-display}             │   ← badge + sender label
 *   │    {subject}                          │
 *   └──────────────────────────────────────┘
 * </pre>
 *
 * <p>Click-to-open: marks the letter read locally (so the badge clears
 * immediately), sends {@link MarkLetterReadPayload} to the server,
 * and switches the parent tab to body view via
 * {@link CorrespondenceTabContent#setViewedLetter}.</p>
 *
 * <p>A widget is stateless beyond the RenderContext args it consumes —
 * tab-state lives in {@link CorrespondenceTabContent}.</p>
 */
public final class LetterRowWidget {
    private LetterRowWidget() {}

    private static final int PAD_X = 10;
    private static final int ROW_PAD_Y = 4;
    private static final int BADGE_W = 8;

    /**
     * Renders one letter row and registers the click-to-open
     * {@link ButtonRect} on {@code ctx.buttonRects}.
     *
     * @param ctx     render context (gfx, font, paper rect, dispatch sink)
     * @param yOffset virtual-y baseline
     * @param letter  letter to render
     * @param unread  current read/unread state (from {@code ClientCorrespondenceState.isUnread})
     * @return total virtual-y consumed (caller's y advances by this amount)
     */
    public static int render(RenderContext ctx, int yOffset, Letter letter, boolean unread) {
        int lineH = ctx.font.lineHeight;
        // Two text lines plus padding: with a 9-pixel line height a row is 22 pixels, or 24 with
        // the gap.
        int rowH  = lineH * 2 + ROW_PAD_Y;
        int screenY = ctx.screenY(yOffset);

        int x0 = ctx.contentX + PAD_X;
        int xEnd = ctx.contentX + ctx.contentW - PAD_X;

        // Unread highlight — subtle tint over the entire row band.
        if (unread) {
            // Drawn first so the badge and text sit on top of the tint.
            ctx.gfx.fill(x0, screenY, xEnd, screenY + rowH, 0xFFD8C394);
        }

        // Badge — small filled square for unread, hollow square for read.
        int badgeX = x0 + 2;
        int badgeY = screenY + 3;
        if (unread) {
            ctx.gfx.fill(badgeX, badgeY, badgeX + BADGE_W, badgeY + BADGE_W, 0xFFB96A28);
        } else {
            ctx.gfx.outline(badgeX, badgeY, BADGE_W, BADGE_W, 0xFFA89066);
        }

        // Sender line
        Component fromLine = Component.translatable("sylenix.correspondence.row.from",
                Component.translatable(letter.fromKey()));
        // Text begins 14 pixels past x0, clearing the badge, which spans x0 + 2 to x0 + 10.
        int textX = x0 + BADGE_W + 6;
        ctx.gfx.text(ctx.font, fromLine, textX, screenY + ROW_PAD_Y / 2,
                unread ? 0xFF231510 : 0xFF7A6648, /* shadow */ false);

        // Subject line — second row, slightly dimmer
        Component subject = Component.translatable(letter.subjectKey());
        // The subject sits one line plus 1 pixel below the sender line.
        ctx.gfx.text(ctx.font, subject, textX, screenY + ROW_PAD_Y / 2 + lineH + 1,
                /* color */ 0xFF7A6648, false);

        // Click region
        Runnable onClick = () -> openLetter(letter);
        // The click region covers both lines across the full row width, but not the 2-pixel gap
        // below.
        ctx.buttonRects.add(new ButtonRect(x0, screenY, xEnd - x0, rowH, onClick));

        return rowH + 2;     // + 2 px gap between rows
    }

    /**
     * Open flow — local read-state mutation, mark-read packet to the server,
     * then the parent-tab body swap.
     */
    private static void openLetter(Letter letter) {
        // Marked locally before the packet so the badge clears without waiting for the server.
        // With no connection, only local state changes, and the letter still opens.
        ClientCorrespondenceState.markRead(letter.id());
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(new MarkLetterReadPayload(letter.id())));
        }
        // Done last, so the next render of the tab shows the body view.
        CorrespondenceTabContent.setViewedLetter(letter.id());
    }
}
