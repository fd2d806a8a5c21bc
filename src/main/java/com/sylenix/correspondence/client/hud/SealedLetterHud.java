package com.sylenix.correspondence.client.hud;

import com.sylenix.correspondence.Letter;
import com.sylenix.correspondence.LetterRegistry;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Sealed-letter arrival animation. Slides a stylized envelope from above the
 * top edge of the screen down near the top center, holds it there with the
 * source caption, then slides it back up off the screen.
 *
 * <p>Queue-drained: if multiple arrivals fire close together, the second waits
 * its turn rather than stacking.</p>
 *
 * <p>Hooks via {@link RegisterGuiLayersEvent} above the vanilla chat layer.</p>
 */
public final class SealedLetterHud {

    private SealedLetterHud() {}

    private static final Identifier LAYER_ID =
            Identifier.parse("sylenix:sealed_letter");

    /** Phase lengths, counted in rendered frames; whole animation = 12 + 150 + 12 = 174. */
    private static final int SLIDE_TICKS = 12;
    /**
     * Because phases count frames, the speed follows the frame rate. At 60 fps the 174 frames last
     * about 2.9 s.
     */
    private static final int HOLD_TICKS = 150;
    private static final int TOTAL_TICKS = SLIDE_TICKS + HOLD_TICKS + SLIDE_TICKS;

    /** Sprite dimensions (in GUI-scaled pixels). */
    private static final int SPRITE_W = 48;
    private static final int SPRITE_H = 28;

    /** Pending letters, shown one at a time in arrival order. */
    private static final Deque<Identifier> QUEUE = new ArrayDeque<>();
    private static Identifier currentLetter = null;
    /**
     * -1 means no letter is animating.
     */
    private static int animationFrame = -1;

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(SealedLetterHud::onRegisterGuiLayers);
    }

    public static void queueAnimation(Identifier letterId) {
        // Every arrival chimes immediately, even when it must wait behind a letter already on
        // screen.
        QUEUE.offer(letterId);
        // Soft arrival chime.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.NOTE_BLOCK_XYLOPHONE.value(), 0.6f, 1.4f);
        }
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, SealedLetterHud::render);
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;
        if (mc.player == null || mc.level == null) return;

        // The frame only advances inside render. While the GUI is hidden or no world is loaded,
        // the animation pauses rather than skipping ahead.
        if (currentLetter == null) {
            currentLetter = QUEUE.poll();
            if (currentLetter == null) {
                animationFrame = -1;
                return;
            }
            animationFrame = 0;
        } else {
            animationFrame++;
            // The finishing frame draws nothing; the next queued letter starts on the following
            // frame.
            if (animationFrame >= TOTAL_TICKS) {
                currentLetter = null;
                animationFrame = -1;
                return;
            }
        }

        // An unregistered id still animates the envelope, but the caption is skipped.
        Letter letter = LetterRegistry.get(currentLetter).orElse(null);
        int guiW = mc.getWindow().getGuiScaledWidth();

        int targetX = (guiW - SPRITE_W) / 2;
        int targetY = 8;
        // Starting one sprite height above the top edge means t = 0 shows nothing.
        int offscreenY = -SPRITE_H;
        // Phase math: ease-out cubic on slides, linear hold.
        float t;
        if (animationFrame < SLIDE_TICKS) {
            // Slide in.
            t = (float) animationFrame / SLIDE_TICKS;
            t = ease(t);
        } else if (animationFrame < SLIDE_TICKS + HOLD_TICKS) {
            t = 1.0f;
        } else {
            // Slide out — symmetric ease toward offscreen.
            float backT = (float) (animationFrame - SLIDE_TICKS - HOLD_TICKS) / SLIDE_TICKS;
            t = 1.0f - ease(backT);
        }
        // Frame 6 gives t = ease(0.5) = 0.875, so y = -28 + 36 * 0.875 = 3.5, truncated to 3.
        int actualY = (int) (offscreenY + (targetY - offscreenY) * t);

        // Parchment fill + dark border + diagonal flap hints.
        drawEnvelope(g, targetX, actualY, SPRITE_W, SPRITE_H);

        // Source caption shown during the hold phase only.
        if (letter != null && animationFrame >= SLIDE_TICKS
                && animationFrame < SLIDE_TICKS + HOLD_TICKS) {
            Font font = mc.font;
            Component caption = Component.translatable(
                    "sylenix.correspondence.hud.arrived",
                    Component.translatable(letter.fromKey()));
            int captionW = font.width(caption);
            int captionX = (guiW - captionW) / 2;
            int captionY = actualY + SPRITE_H + 2;
            g.fill(captionX - 2, captionY - 1, captionX + captionW + 2, captionY + font.lineHeight,
                    0x80000000);
            g.text(font, caption, captionX, captionY, 0xFFE0CFA6, false);
        }
    }

    private static float ease(float t) {
        // ease-out cubic
        float u = 1 - t;
        // ease(0) = 0 and ease(1) = 1. The envelope moves fast at first and settles slowly.
        return 1.0f - u * u * u;
    }

    /** Stylized parchment envelope. Also used by {@link MailIndicatorHud}. */
    static void drawEnvelope(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        int parchment = 0xFFF3E9D2;
        int edge = 0xFF8F4E18;
        int wax = 0xFFB94028;
        int waxHi = 0xFFE07050;
        // Body
        g.fill(x, y, x + w, y + h, parchment);
        g.outline(x, y, w, h, edge);
        // V-flap (two diagonals meeting at center-bottom), drawn as one-pixel
        // columns stepping downward from each side.
        for (int i = 0; i < w / 2; i++) {
            // Each column drops proportionally toward h - 3. With w = 48 and h = 28, column 12
            // starts at y + 13. yBot keeps each 1 px segment off the bottom border.
            int yTop = y + 1 + (int) ((h - 4) * ((float) i / (w / 2)));
            int yBot = Math.min(y + h - 1, yTop + 1);
            g.fill(x + 1 + i, yTop, x + 2 + i, yBot, edge);
            // This mirrors the left column from the right edge, just inside the 1 px outline.
            g.fill(x + w - 2 - i, yTop, x + w - 1 - i, yBot, edge);
        }
        // Wax seal near the envelope's center.
        int cx = x + w / 2;
        // The 7x7 seal sits 2 px above the true center, with a 3x3 highlight in its upper-left.
        int cy = y + h / 2 - 2;
        g.fill(cx - 3, cy - 3, cx + 4, cy + 4, wax);
        g.fill(cx - 2, cy - 2, cx + 1, cy + 1, waxHi);
    }
}
