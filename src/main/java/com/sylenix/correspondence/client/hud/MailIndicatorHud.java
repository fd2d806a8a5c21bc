package com.sylenix.correspondence.client.hud;

import com.sylenix.correspondence.client.ClientCorrespondenceState;
import com.sylenix.correspondence.client.CorrespondenceClientHooks;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Persistent envelope icon HUD element. Renders the same parchment envelope
 * sprite as {@link SealedLetterHud} at the bottom-left of the screen
 * whenever either:
 *
 * <ul>
 *   <li>The client has mailbox content. Caption: the check-mailbox message.</li>
 *   <li>The viewer has unread letters. Caption: the open-mail key binding in
 *       brackets.</li>
 * </ul>
 *
 * <p>If neither is true, renders nothing.</p>
 */
public final class MailIndicatorHud {

    private MailIndicatorHud() {}

    private static final Identifier LAYER_ID =
            Identifier.parse("sylenix:mail_indicator");

    /** Smaller than {@link SealedLetterHud#SPRITE_W} since this is a HUD badge
     * rather than a modal animation. */
    private static final int SPRITE_W = 24;
    private static final int SPRITE_H = 14;

    /** Marginal distance from the bottom-left corner of the GUI. */
    private static final int MARGIN = 6;

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(MailIndicatorHud::onRegisterGuiLayers);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above the chat layer, so the badge stays visible over chat.
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, MailIndicatorHud::render);
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden along with the rest of the HUD when the GUI is toggled off.
        if (mc.options.hideGui) return;
        // There is nothing to show outside a world, for example on the title screen.
        if (mc.player == null || mc.level == null) return;

        boolean hasMailboxContent = ClientCorrespondenceState.mailboxHasContent();
        boolean hasUnreadLetters = ClientCorrespondenceState.unreadCount() > 0;
        if (!hasMailboxContent && !hasUnreadLetters) return;

        Font font = mc.font;
        int guiH = mc.getWindow().getGuiScaledHeight();

        Component caption;
        // Mailbox content takes precedence. The key-binding caption appears only when the mailbox
        // is empty and there are unread letters.
        if (hasMailboxContent) {
            caption = Component.translatable("sylenix.menu.mail_indicator.check_mailbox");
        } else {
            caption = Component.literal("[")
                    .append(CorrespondenceClientHooks.OPEN_MAIL.getTranslatedKeyMessage())
                    .append("]");
        }
        int captionW = font.width(caption);

        int x = MARGIN;
        // Bottom-left, leaving room for the caption line below the envelope.
        int y = guiH - MARGIN - font.lineHeight - 1 - SPRITE_H;

        SealedLetterHud.drawEnvelope(g, x, y, SPRITE_W, SPRITE_H);
        // A caption wider than the 24 px sprite would start left of the margin. It is clamped
        // there and becomes left-aligned instead of centered.
        int captionX = Math.max(MARGIN, x + (SPRITE_W - captionW) / 2);
        int captionY = y + SPRITE_H + 2;
        // Half-transparent black backing so the caption reads on any background.
        g.fill(captionX - 2, captionY - 1, captionX + captionW + 2, captionY + font.lineHeight,
                0x80000000);
        g.text(font, caption, captionX, captionY, 0xFFE0CFA6, false);
    }
}
