package com.sylenix.quest.client.home;

import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.HomeWidget;
import com.sylenix.codex.chrome.content.RenderContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Rotates through {@code sylenix.tip.0..N} translation keys
 * on a fixed interval. Click advances immediately and resets the
 * schedule. Loads tips lazily up to {@code MAX_PROBE} indices and stops
 * on the first missing key — new tips are added by appending to lang with
 * the next index.
 *
 * <p>The rotation timer uses {@link System#currentTimeMillis()}.</p>
 */
public final class TipsCarouselWidget implements HomeWidget {

    private static final long ROTATE_INTERVAL_MS = 8_000L;
    private static final int MAX_PROBE = 64;
    private static final int PAD_X = 10;
    private static final int PAD_Y = 6;
    private static final int BOTTOM_MARGIN = 8;

    public static final TipsCarouselWidget INSTANCE = new TipsCarouselWidget();

    private final List<MutableComponent> tips = new ArrayList<>();
    private int current = 0;
    private long nextRotateAt = 0L;
    private boolean loaded = false;

    private TipsCarouselWidget() {
        // The first automatic rotation is timed from construction, not from the first render.
        nextRotateAt = System.currentTimeMillis() + ROTATE_INTERVAL_MS;
    }

    private void ensureTipsLoaded() {
        if (loaded) return;
        for (int i = 0; i < MAX_PROBE; i++) {
            String key = "sylenix.tip." + i;
            MutableComponent c = Component.translatable(key);
            String resolved = c.getString();
            // A missing translation resolves to its own key. The scan stops at the first gap, so
            // tips after a missing index are never loaded.
            if (resolved.equals(key)) break; // missing translation → stop
            tips.add(c);
        }
        // Guarantees at least one tip, which keeps the modulo and tips.get(current) below valid.
        if (tips.isEmpty()) {
            tips.add(Component.translatable("sylenix.tip.fallback"));
        }
        // Loaded once per instance; the tip count is fixed after the first render.
        loaded = true;
    }

    @Override
    public int render(RenderContext ctx, int yOffset) {
        ensureTipsLoaded();

        int lineH = ctx.font.lineHeight;
        int innerH = PAD_Y * 2 + lineH;

        int sy = ctx.screenY(yOffset);
        int x0 = ctx.contentX;
        int x1 = ctx.contentX + ctx.contentW;
        ctx.gfx.fill(x0, sy, x1, sy + innerH, 0xFFD8C394);
        ctx.gfx.outline(x0, sy, x1 - x0, innerH, 0xFFD4C094);

        long now = System.currentTimeMillis();
        // Rotation advances only while the widget is rendered, and by at most one tip per frame,
        // even after a long pause.
        if (now >= nextRotateAt) {
            current = (current + 1) % tips.size();
            nextRotateAt = now + ROTATE_INTERVAL_MS;
        }

        Component prefix = Component.literal("Tip: ");
        int prefixW = ctx.font.width(prefix);
        ctx.gfx.text(ctx.font, prefix, x0 + PAD_X, sy + PAD_Y, 0xFFC8883E, false);
        // Wrap to the available width and draw only the first line;
        // the carousel stays one line tall.
        List<FormattedCharSequence> split =
                ctx.font.split(tips.get(current), ctx.contentW - PAD_X * 2 - prefixW);
        // Splitting an empty tip can yield no lines, so nothing is drawn after the prefix.
        if (!split.isEmpty()) {
            ctx.gfx.text(ctx.font, split.get(0), x0 + PAD_X + prefixW,
                    sy + PAD_Y, 0xFF231510, false);
        }

        ctx.buttonRects.add(new ButtonRect(x0, sy, x1 - x0, innerH, this::advanceManually));

        return innerH + BOTTOM_MARGIN;
    }

    private void advanceManually() {
        if (tips.isEmpty()) return;
        current = (current + 1) % tips.size();
        // A click restarts the full interval so the chosen tip is not replaced straight away.
        nextRotateAt = System.currentTimeMillis() + ROTATE_INTERVAL_MS;
    }
}
