package com.sylenix.quest.client;

import com.sylenix.codex.CodexNavState;
import com.sylenix.correspondence.LangSubst;
import com.sylenix.platform.event.PlatformClientEvents;
import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestChain;
import com.sylenix.quest.objective.Objective;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * In-game quest HUD. Renders up to {@link #MAX_QUESTS_VISIBLE} in-progress quests
 * stacked top-LEFT (with a "more" line for the rest) when:
 * <ul>
 *   <li>player is in-game (not on a menu screen)</li>
 *   <li>the debug screen is not shown</li>
 *   <li>HUD visibility toggle is enabled</li>
 *   <li>player is NOT holding the Notepad</li>
 *   <li>at least one quest is in progress</li>
 * </ul>
 *
 * <p>Titles wrap to max 2 lines with overflow ellipsised, every row has a tiny
 * [Main|Side] chain chip on the right, pinned rows get a pin chip left of it,
 * and content is rendered in one contiguous pass so spacing is uniform
 * top-to-bottom.
 */
public final class QuestHudRenderer {

    private QuestHudRenderer() {}

    /** Anchor coords (top-LEFT corner of the panel). */
    private static final int ANCHOR_X = 8;
    private static final int ANCHOR_Y = 8;

    /** Layout constants — must stay in sync with render() below. */
    private static final int WIDTH            = 240;
    private static final int PAD_X            = 6;
    private static final int PAD_Y            = 4;
    private static final int LINE_GAP         = 1;
    private static final int MAX_QUESTS_VISIBLE = 3;
    private static final int MAX_TITLE_LINES    = 2;
    private static final int TITLE_CHIP_GAP     = 4;
    private static final int CHIP_INNER_GAP     = 2;

    public static void register() {
        PlatformClientEvents.onRenderGui(info -> render(info.gfx()));
    }

    private static void render(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null)              return;
        // Any open screen, including chat or inventory, hides the HUD.
        if (mc.screen != null)              return;     // only in-game
        if (mc.getDebugOverlay().showDebugScreen()) return; // debug screen open
        if (!CodexNavState.INSTANCE.hudEnabled())   return;
        if (NotepadInHandCheck.isHolding(mc.player)) return;
        // Sorted before truncating, so pinned quests take the visible slots first.
        List<Quest> visible = prioritise(ClientQuestState.questsInProgress());
        if (visible.isEmpty()) return;

        Font font = mc.font;
        final int lineH = font.lineHeight;
        // Example: 5 quests in progress draw 3 rows plus a "more" line for 2.
        int overflow = Math.max(0, visible.size() - MAX_QUESTS_VISIBLE);
        int quests = Math.min(visible.size(), MAX_QUESTS_VISIBLE);

        List<RenderedQuest> rows = new ArrayList<>(quests);
        int linesTotal = 0;
        int titleExtraTotal = 0;
        Set<Identifier> pinned = ClientQuestState.pinned();
        // Objective text is indented 8px past the title's x.
        final int descX = PAD_X + 16;
        for (int i = 0; i < quests; i++) {
            Quest q = visible.get(i);
            boolean isPinned = pinned.contains(q.id());
            RenderedQuest rq = buildRow(font, q, isPinned, descX);
            rows.add(rq);
            linesTotal += rq.lineCount();
            titleExtraTotal += rq.line1Extra(lineH);
            // Separators sit only between rows, matching the draw loop below. The line count here
            // must equal the lines drawn.
            if (i < quests - 1) linesTotal += 1;   // separator slot
        }
        if (overflow > 0) linesTotal += 1;

        // Every line costs lineH + LINE_GAP. Example with lineH 9: 7 lines and one pinned row
        // (extra 7) give 77, so frameH is 85.
        int bodyH = linesTotal * (lineH + LINE_GAP) + titleExtraTotal;
        int frameH = PAD_Y * 2 + bodyH;

        int leftX   = ANCHOR_X;
        int topY    = ANCHOR_Y;
        int rightX  = leftX + WIDTH;

        // Drop shadow.
        gfx.fill(leftX - 1, topY - 1, rightX + 1, topY + frameH + 1, 0xFF_14_0A_04);
        // Panel.
        gfx.fill(leftX, topY, rightX, topY + frameH, 0xFF_F3_E9_D2);
        // Border.
        gfx.outline(leftX, topY, WIDTH, frameH, 0xFF_BF_A6_72);

        int y = topY + PAD_Y;
        for (int i = 0; i < quests; i++) {
            RenderedQuest rq = rows.get(i);
            // The pin chip + chain chip are sized to the row's tallest contribution.
            int line1Extra = rq.line1Extra(lineH);
            // A pinned row's line 1 grows to the 16px chip height. Otherwise it is one line tall.
            int line1H = lineH + line1Extra;

            // Chain chip (right side, vertically centred in row 1).
            int chainChipX = rightX - PAD_X - rq.chainChipW;
            // Integer centring: line1H 16 with a chip 9 tall gives an offset of 3.
            int chainChipY = y + (line1H - rq.chainChipH) / 2;
            // Pin chip (just left of the chain chip, vertically centred in row 1).
            if (rq.pinned) {
                int pinChipX = chainChipX - CHIP_INNER_GAP - QuestStateChips.CHIP_W;
                int pinChipY = y + (line1H - QuestStateChips.CHIP_H) / 2;
                QuestStateChips.blit(gfx, QuestStateChips.Row.PINNED, pinChipX, pinChipY);
            }

            // Title line 1 (bold, nudged down to vertically centre if line1Extra > 0).
            int line1TextY = y + (line1H - lineH) / 2;
            gfx.text(font, rq.titleLines.get(0), PAD_X + 8, line1TextY, 0xFF_1B_10_08, false);
            drawChainChip(gfx, font, rq.chain, chainChipX, chainChipY);
            y += line1H + LINE_GAP;

            // Title line 2 (if present).
            for (int li = 1; li < rq.titleLines.size(); li++) {
                gfx.text(font, rq.titleLines.get(li), PAD_X + 8, y, 0xFF_1B_10_08, false);
                y += lineH + LINE_GAP;
            }

            // Empty-row fallback.
            if (rq.objectives.isEmpty()) {
                Component ready = Component.translatable("sylenix.quest.tab.row_ready");
                gfx.text(font, ready, descX, y, 0xFF_7A_66_48, false);
                y += lineH + LINE_GAP;
            }

            // Objective rows: tag right-aligned, description wrapped to the space left of it.
            for (ObjectiveRow obj : rq.objectives) {
                int tagColor  = obj.done ? 0xFF_B9_6A_28 : 0xFF_23_15_10;
                int descColor = obj.done ? 0xFF_7A_66_48 : 0xFF_23_15_10;
                int tagX = rightX - PAD_X - obj.tagW;
                gfx.text(font, obj.tag, tagX, y, tagColor, false);
                // descLines always holds at least one line, because buildRow falls back when
                // splitting yields none.
                gfx.text(font, obj.descLines.get(0), descX, y, descColor, false);
                y += lineH + LINE_GAP;
                for (int line = 1; line < obj.descLines.size(); line++) {
                    gfx.text(font, obj.descLines.get(line), descX, y, descColor, false);
                    y += lineH + LINE_GAP;
                }
            }

            // Separator between quests (centred at half line height so it touches neither row).
            if (i < quests - 1) {
                gfx.fill(leftX + PAD_X, y + lineH / 2,
                         rightX - PAD_X, y + lineH / 2 + 1, 0xFF_D4_C0_94);
                y += lineH + LINE_GAP;
            }
        }

        // Drawn at the y left after the last row. linesTotal already reserved this line.
        if (overflow > 0) {
            Component more = Component.translatable("sylenix.quest.hud.more", overflow);
            gfx.text(font, more, PAD_X + 8, y, 0xFF_7A_66_48, false);
        }
    }

    /** Pre-rendered quest row — built once per frame so we can layout one pass. */
    private record RenderedQuest(
        List<FormattedCharSequence> titleLines, QuestChain chain, int chainChipW, int chainChipH,
        boolean pinned, List<ObjectiveRow> objectives
    ) {
        /**
         * Must mirror the draw loop: title lines plus either the ready line or every wrapped
         * description line. The caller adds separators and line-1 extra.
         */
        int lineCount() {
            int n = titleLines.size();
            if (objectives.isEmpty()) return n + 1;
            for (ObjectiveRow o : objectives) n += o.descLines.size();
            return n;
        }
        /** Extra px the row's line-1 contributes beyond a single line height. */
        int line1Extra(int lineH) {
            // The chain chip is one line tall, so extra height comes only from a pin chip: 16 - 9
            // = 7 with lineH 9.
            int chipH = Math.max(chainChipH, pinned ? QuestStateChips.CHIP_H : 0);
            return Math.max(0, chipH - lineH);
        }
    }

    /** Pre-rendered objective row inside a {@link RenderedQuest}. */
    private record ObjectiveRow(
        Component tag, int tagW, boolean done,
        List<FormattedCharSequence> descLines
    ) {}

    private static RenderedQuest buildRow(Font font, Quest q, boolean isPinned, int descX) {
        final int lineH = font.lineHeight;
        // Title — bold; wrap to MAX_TITLE_LINES with ellipsis on overflow.
        Component title = LangSubst
            .format(Component.translatable(q.titleKey()), Minecraft.getInstance().player)
            .copy()
            .withStyle(ChatFormatting.BOLD);
        Component chipLabel = q.chain().isMain()
            ? Component.translatable("sylenix.quest.chain.main")
            : Component.translatable("sylenix.quest.chain.side");
        // Must equal drawChainChip's boxW (text plus 3px each side), or the reserved title width
        // no longer matches the drawn chip.
        int chainChipW = font.width(chipLabel) + 6; // label + 3px padding each side
        int chainChipH = lineH;
        // Reserve room on line 1: pin chip + chain chip + paddings.
        int maxTitleW = WIDTH - 2 * PAD_X - chainChipW - TITLE_CHIP_GAP
            - (isPinned ? QuestStateChips.CHIP_W + CHIP_INNER_GAP : 0);
        // Example: a 20px label gives a 26px chip, and 240 - 12 - 26 - 4 = 198. Pinned removes 34
        // more, leaving 164. The floor of 20 keeps splitting usable.
        if (maxTitleW < 20) maxTitleW = 20;
        List<FormattedCharSequence> titleLines = wrapTitle(font, title, maxTitleW);

        // Pre-compute objective rows.
        int[] counters = ClientQuestState.counters(q.id());
        List<Objective> objs = q.objectives();
        List<ObjectiveRow> rows = new ArrayList<>(objs.size());
        for (int j = 0; j < objs.size(); j++) {
            var obj = objs.get(j);
            // Missing counters, such as for a quest with no stored array, show as 0.
            int count  = (j < counters.length) ? counters[j] : 0;
            // A target of 0 or less is treated as 1, so that objective is done only once its count
            // reaches 1.
            int target = Math.max(1, obj.targetCount());
            boolean done = count >= target;
            String tagStr = done ? "[done]" : "(" + count + "/" + target + ")";
            Component tag = Component.literal(tagStr);
            int tagW = font.width(tag);
            // Wrap desc to whatever space is left between descX and the tag.
            int tagX = ANCHOR_X + WIDTH - PAD_X - tagW;
            int maxW = Math.max(20, tagX - descX - 4);
            Component desc = LangSubst
                .format(Component.translatable(obj.descriptionKey()), Minecraft.getInstance().player);
            if (done) desc = desc.copy().withStyle(ChatFormatting.STRIKETHROUGH);
            List<FormattedCharSequence> lines = font.split(desc, maxW);
            // If splitting yields no lines, this fallback keeps descLines.get(0) valid for render.
            if (lines.isEmpty()) lines = List.of(desc.getVisualOrderText());
            rows.add(new ObjectiveRow(tag, tagW, done, lines));
        }

        return new RenderedQuest(titleLines, q.chain(), chainChipW, chainChipH, isPinned, rows);
    }

    /** Split {@code title} into at most {@link #MAX_TITLE_LINES} lines, ellipsising any overflow. */
    private static List<FormattedCharSequence> wrapTitle(Font font, Component title, int maxW) {
        List<FormattedCharSequence> wrapped = font.split(title, maxW);
        // Same fallback: render always reads titleLines.get(0).
        if (wrapped.isEmpty()) return List.of(title.getVisualOrderText());
        if (wrapped.size() <= MAX_TITLE_LINES) return wrapped;

        // Truncate to 2 lines: keep line 1 fully, hard-clip line 2 at the widest
        // prefix that fits, append U+2026 ellipsis.
        String plain = title.getString();
        int line1Chars = longestPrefixWithin(font, plain, maxW);
        // Snap line1Chars to a word boundary so the line doesn't end mid-word.
        if (line1Chars < plain.length() && !Character.isWhitespace(plain.charAt(line1Chars))) {
            int back = line1Chars;
            while (back > 0 && !Character.isWhitespace(plain.charAt(back - 1))) back--;
            if (back > 0) line1Chars = back;
        }
        String residual = plain.substring(Math.min(line1Chars, plain.length())).stripLeading();
        // Reserve room for the ellipsis on line 2.
        final String ellipsis = "…";
        int ellipsisW = font.width(ellipsis);
        // Clamped so a very narrow maxW gives a zero-char prefix rather than a negative width.
        int line2Chars = longestPrefixWithin(font, residual, Math.max(0, maxW - ellipsisW));
        String line2Plain = residual.substring(0, line2Chars).stripTrailing() + ellipsis;
        Component line2 = Component.literal(line2Plain)
            .withStyle(ChatFormatting.BOLD);
        return List.of(wrapped.get(0), line2.getVisualOrderText());
    }

    /**
     * Counts leading chars whose summed per-char widths fit in maxW. Returns 0 if the first char
     * is too wide and s.length() if all fit.
     */
    private static int longestPrefixWithin(Font font, String s, int maxW) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            int cw = font.width(String.valueOf(s.charAt(i)));
            if (width + cw > maxW) return i;
            width += cw;
        }
        return s.length();
    }

    /** Draw the chain's main/side label chip with a small filled background. */
    private static void drawChainChip(GuiGraphicsExtractor gfx, Font font, QuestChain chain, int x, int y) {
        Component label = chain.isMain()
            ? Component.translatable("sylenix.quest.chain.main")
            : Component.translatable("sylenix.quest.chain.side");
        int textW = font.width(label);
        int padX = 3;
        int boxW = textW + padX * 2;
        int boxH = font.lineHeight;
        int fill = chain.isMain() ? 0xFF_B9_6A_28 : 0xFF_8F_4E_18;
        gfx.fill(x, y, x + boxW, y + boxH, fill);
        gfx.text(font, label, x + padX, y, 0xFF_F3_E9_D2, false);
    }

    /** Sort by: pinned first → last-advanced-tick DESC → title key ASC. */
    private static List<Quest> prioritise(List<Quest> quests) {
        Set<Identifier> pinned = ClientQuestState.pinned();
        List<Quest> out = new ArrayList<>(quests);
        // Pinned quests map to 0 and sort first. The tick is negated for descending order, so
        // never-advanced quests (0) trail. The title key makes ties deterministic.
        out.sort(Comparator
            .comparing((Quest q) -> pinned.contains(q.id()) ? 0 : 1)   // pinned first
            .thenComparing(q -> -ClientQuestState.lastAdvancedTick(q.id())) // newer DESC
            .thenComparing(Quest::titleKey));                          // stable fallback
        return out;
    }
}
