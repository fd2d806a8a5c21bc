package com.sylenix.dev.tablet.client.tabs;

import com.sylenix.dev.network.FocusPhasePayload;
import com.sylenix.dev.network.ToggleStepPayload;
import com.sylenix.dev.tablet.ParsedSection;
import com.sylenix.dev.tablet.ParsedStep;
import com.sylenix.dev.tablet.WalkthroughDocument;
import com.sylenix.dev.tablet.client.ClientWalkthroughCache;
import com.sylenix.dev.tablet.client.InspectorTabletScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Walkthrough tab — phase picker via cycling-wheel button plus a scrollable
 * view of the focused phase's parsed sections / steps. Clicking a step
 * toggles it on the server.
 *
 * <p>The wheel is fixed-width (~100 px) so the current phase label fits
 * regardless of the phase id length.</p>
 */
public final class WalkthroughTab implements TabletTab {

    private static final int LINE_H       = 11;
    private static final int HEADER_BAND_H = 22;

    /** Fixed picker width so it can't run off the right edge of the tablet. */
    private static final int PICKER_W     = 100;
    private static final int PICKER_H     = 16;
    private static final int ARROW_W      = 14;
    private static final int ARROW_GAP    = 2;

    private InspectorTabletScreen screen;
    private int x, y, w, h;
    private int scrollPx = 0;
    private int maxScrollPx = 0;

    private Button prevButton;
    private Button phaseButton;
    private List<String> phaseIds = List.of();

    @Override
    public String id() { return "walkthrough"; }

    @Override
    public Component label() {
        return Component.translatable("sylenix.dev.tablet.tab.walkthrough");
    }

    @Override
    public void init(int cx, int cy, int cw, int ch, InspectorTabletScreen s) {
        this.screen = s;
        this.x = cx; this.y = cy; this.w = cw; this.h = ch;

        ClientWalkthroughCache cache = ClientWalkthroughCache.INSTANCE;
        // The wheel cycles in the cache's key iteration order.
        this.phaseIds = new ArrayList<>(cache.phasesById().keySet());
        // With no phases no widgets are mounted, and prevButton and phaseButton stay null.
        // cyclePhase checks phaseButton for null before using it.
        if (phaseIds.isEmpty()) {
            // Render() will show the "no walkthroughs" placeholder instead.
            return;
        }

        // With nothing focused yet, the label shows the first phase id and nothing is sent to the
        // server.
        String current = cache.progress().focusedPhaseId().orElse(phaseIds.get(0));
        this.prevButton = Button.builder(
            Component.literal("◄"),
            btn -> cyclePhase(-1))
            .bounds(cx, cy, ARROW_W, PICKER_H).build();
        // Clicking the phase label itself steps forward. Only the backward arrow is a separate
        // button.
        this.phaseButton = Button.builder(
            phaseLabel(current),
            btn -> cyclePhase(+1))
            .bounds(cx + ARROW_W + ARROW_GAP, cy, PICKER_W, PICKER_H).build();

        s.mountWidget(this.prevButton);
        s.mountWidget(this.phaseButton);
    }

    private static Component phaseLabel(String phaseId) {
        // The picker label is just the phase id.
        return Component.literal("Phase " + phaseId);
    }

    /** Step `dir` phases through the wheel (negative=backward, +1=forward).
     *  Wraps at the ends. */
    private void cyclePhase(int dir) {
        if (phaseIds.isEmpty()) return;
        ClientWalkthroughCache cache = ClientWalkthroughCache.INSTANCE;
        String current = cache.progress().focusedPhaseId().orElse(phaseIds.get(0));
        // A focused id that is missing from phaseIds restarts the wheel from index 0.
        int idx = phaseIds.indexOf(current);
        if (idx < 0) idx = 0;
        int n    = phaseIds.size();
        // The double modulo keeps the index non-negative for any dir. For idx 0, dir -1 and n 4:
        // ((-1 % 4) + 4) % 4 = 3.
        int next = ((idx + dir) % n + n) % n;
        String nextId = phaseIds.get(next);

        // Fire-and-forget to the server; the button label is updated
        // optimistically so the wheel feels responsive.
        InspectorTabletScreen.sendToServer(
            new com.sylenix.dev.network.FocusPhasePayload(nextId, "walkthrough"));
        if (phaseButton != null) phaseButton.setMessage(phaseLabel(nextId));
        // Reset scroll so the user sees the top of the new phase.
        scrollPx = 0;
    }

    @Override
    public void render(GuiGraphicsExtractor gfx, int mx, int my, float partialTick) {
        Font font = Minecraft.getInstance().font;
        ClientWalkthroughCache cache = ClientWalkthroughCache.INSTANCE;

        if (cache.phasesById().isEmpty()) {
            gfx.text(font,
                Component.translatable("sylenix.dev.tablet.no_walkthroughs"),
                x + 4, y + HEADER_BAND_H + 2, 0xFFCC8080, false);
            return;
        }

        var phaseOpt = cache.focusedPhase();
        if (phaseOpt.isEmpty()) return;
        WalkthroughDocument.PhaseEntry phase = phaseOpt.get();

        // Phase header label in the header band.
        gfx.text(font,
            Component.literal(phase.headerLabel()).withStyle(ChatFormatting.GOLD),
            x + ARROW_W + ARROW_GAP + PICKER_W + 8, y + 4, 0xFFFFE0CF, false);

        int contentTop    = y + HEADER_BAND_H;
        int contentBottom = y + h;
        // The scissor clips rows that lie partly outside the content band. The checks below skip
        // drawing rows that lie wholly outside it.
        gfx.enableScissor(x, contentTop, x + w, contentBottom);

        int rowY = contentTop - scrollPx;
        Set<String> checked = cache.progress().checkedStepsView()
            .getOrDefault(phase.phaseId(), Set.of());

        for (ParsedSection s : phase.sections()) {
            // section header row
            if (rowY + LINE_H > contentTop && rowY < contentBottom) {
                gfx.text(font, Component.literal(s.headerLabel()).withStyle(ChatFormatting.YELLOW),
                    x + 4, rowY, 0xFFFFEEAA, false);
            }
            rowY += LINE_H;
            for (ParsedStep st : s.steps()) {
                // 40 px narrower than the tab, leaving room for the continuation indent and the
                // 4 px scrollbar.
                int maxLineW  = w - 40;
                List<FormattedCharSequence> splitLines = font.split(stepText(st, checked), maxLineW);
                int lineCount = Math.max(1, splitLines.size());
                int stepH = lineCount * LINE_H;

                if (rowY + stepH > contentTop && rowY < contentBottom) {
                    for (int i = 0; i < splitLines.size(); i++) {
                        int lineY = rowY + i * LINE_H;
                        if (lineY + LINE_H <= contentTop || lineY >= contentBottom) continue;
                        // Wrapped continuation lines are indented to x + 36, past the checkbox.
                        int lineX = (i == 0) ? x + 12 : x + 36;
                        gfx.text(font, splitLines.get(i), lineX, lineY, 0xFFD0D0D0, false);
                    }
                }
                rowY += stepH;
            }
        }

        gfx.disableScissor();

        // Scrollbar
        int contentH = (rowY + scrollPx) - contentTop;
        int trackH = h - HEADER_BAND_H;
        maxScrollPx = Math.max(0, contentH - trackH);
        if (contentH > trackH) {
            // Worked example: trackH 100 and contentH 400 give thumbH 25. With scrollPx 150 of a
            // possible 300, thumbY = contentTop + 37. The thumb is never shorter than 8 px.
            int thumbH = Math.max(8, (int)((float)trackH / contentH * trackH));
            int thumbY = contentTop + (int)((float) scrollPx
                / Math.max(1, contentH - trackH) * (trackH - thumbH));
            gfx.fill(x + w - 4, contentTop, x + w, contentTop + trackH, 0x40000000);
            gfx.fill(x + w - 4, thumbY,     x + w, thumbY + thumbH,     0xFF808080);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        ClientWalkthroughCache cache = ClientWalkthroughCache.INSTANCE;
        if (cache.phasesById().isEmpty()) return false;
        var phaseOpt = cache.focusedPhase();
        if (phaseOpt.isEmpty()) return false;
        WalkthroughDocument.PhaseEntry phase = phaseOpt.get();

        int contentTop    = y + HEADER_BAND_H;
        int contentBottom = y + h;
        if (my < contentTop || my >= contentBottom) return false;

        Font font = Minecraft.getInstance().font;
        int maxLineW  = w - 40;
        // Row heights here must match those in render, which takes the same stepText. If the wrap
        // width changes there, change it here too, or clicks land on the wrong step.
        int rowY = contentTop - scrollPx;
        Set<String> checked = cache.progress().checkedStepsView()
            .getOrDefault(phase.phaseId(), Set.of());
        for (ParsedSection s : phase.sections()) {
            // Skips the section header row, which is not clickable.
            rowY += LINE_H;
            for (ParsedStep st : s.steps()) {
                int lineCount = Math.max(1, font.split(stepText(st, checked), maxLineW).size());
                int stepH = lineCount * LINE_H;
                // The hit area starts at the checkbox column and stops short of the 4 px scrollbar
                // strip.
                if (my >= rowY && my < rowY + stepH && mx >= x + 12 && mx < x + w - 4) {
                    // The click is consumed but nothing is sent, because source-checked steps
                    // cannot be toggled.
                    if (st.srcChecked()) return true; // src-checked: not interactive
                    InspectorTabletScreen.sendToServer(
                        new com.sylenix.dev.network.ToggleStepPayload(phase.phaseId(), st.stepId()));
                    return true;
                }
                rowY += stepH;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolls only while the pointer is over the content band below the header.
        if (mx < x || mx > x + w || my < y + HEADER_BAND_H || my > y + h) return false;
        // One wheel notch (sy = 1) moves 3 lines, i.e. 33 px, and positive sy scrolls up. Clamped
        // between 0 and the last frame's maxScrollPx, so the content cannot scroll past either end.
        scrollPx = Math.max(0, Math.min(maxScrollPx, scrollPx - (int)(sy * LINE_H * 3)));
        return true;
    }

    @Override
    public void onDeactivate() {}

    /** A step's row text: its checkbox, id and headline, as render draws it and clicks measure it. */
    private static Component stepText(ParsedStep st, Set<String> checked) {
        boolean isSrcChecked = st.srcChecked();
        // A step checked in the source counts as checked whatever the server progress says
        // and gets a grey x. Steps checked only in progress get a green x.
        boolean isChecked    = isSrcChecked || checked.contains(st.stepId());
        String cb = isSrcChecked ? "[§7x§r]" : (isChecked ? "[§ax§r]" : "[ ]");
        return Component.literal(" " + cb + " §7" + st.stepId() + "§r — " + st.headline());
    }
}
