/*
 * Draws a home-screen card for one in-progress quest, or an "all caught up" line when none
 * qualifies. render first calls selectQuest, sizes the whole card from that choice, and paints the
 * background before any text. It then draws the header, the quest title with a main/side chain
 * chip, and one row per objective. Each row reads its progress from ClientQuestState counters,
 * which are indexed in step with the quest's objective list. A bottom-right link registers a click
 * rectangle that switches the active tab to quests. The returned height includes the bottom margin
 * so the caller can stack the next widget below.
 */
package com.sylenix.quest.client.home;

import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.HomeWidget;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.codex.tab.Tab;
import com.sylenix.correspondence.LangSubst;
import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestChain;
import com.sylenix.quest.client.ClientQuestState;
import com.sylenix.quest.objective.Objective;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Pinned modpack quest with title + objective list + chain chip,
 * or an "all caught up" empty state. Renders an open-quests CTA at the
 * bottom-right that flips the active tab to {@link Tab#QUESTS}.
 *
 * <p>Selection: prefers the first IN_PROGRESS quest in
 * {@link ClientQuestState#pinned()}; falls back to the IN_PROGRESS quest
 * with the smallest title key in {@link ClientQuestState#questsInProgress()}.</p>
 */
public final class CurrentQuestCard {

    private static final int PAD_X = 10;
    private static final int PAD_Y = 8;
    private static final int LINE_GAP = 2;
    private static final int BOTTOM_MARGIN = 8;

    private CurrentQuestCard() {}

    public static final HomeWidget INSTANCE = CurrentQuestCard::render;

    public static int render(RenderContext ctx, int yOffset) {
        Optional<Quest> selection = selectQuest();
        int lineH = ctx.font.lineHeight;

        int headerH = lineH;
        // Body lines are the title line plus one per objective, with at least one objective row;
        // for example, 3 objectives reserve 4 lines. With no quest, 2 lines are reserved.
        int bodyLines = selection
                .map(q -> 1 + Math.max(1, q.objectives().size()))
                .orElse(2);
        // The trailing lineH + LINE_GAP reserves the link row. Worked example with lineH 9 and 2
        // objectives: 16 + 9 + 2 + 3*11 + 9 + 2 = 71.
        int innerH = PAD_Y * 2 + headerH + LINE_GAP + bodyLines * (lineH + LINE_GAP)
                + lineH + LINE_GAP;

        int screenY = ctx.screenY(yOffset);
        int x0 = ctx.contentX;
        int x1 = ctx.contentX + ctx.contentW;
        // Fill and outline come before any text so the text draws on top of the card.
        ctx.gfx.fill(x0, screenY, x1, screenY + innerH, 0xFFF3E9D2);
        ctx.gfx.outline(x0, screenY, x1 - x0, innerH, 0xFFD4C094);

        int textY = screenY + PAD_Y;

        ctx.gfx.text(ctx.font, Component.translatable("sylenix.quest.home.current_quest"),
                x0 + PAD_X, textY, 0xFF7A6648, false);
        textY += lineH + LINE_GAP;

        if (selection.isPresent()) {
            Quest quest = selection.get();
            Component titleC = LangSubst.format(
                    Component.translatable(quest.titleKey()), Minecraft.getInstance().player);
            ctx.gfx.text(ctx.font, titleC, x0 + PAD_X, textY, 0xFF1B1008, false);
            int titleW = ctx.font.width(titleC);
            // The chip sits 6px right of the title's measured width, so it follows the title
            // length after substitution.
            drawChainChip(ctx, quest.chain(), x0 + PAD_X + titleW + 6, textY);
            textY += lineH + LINE_GAP;

            int[] counters = ClientQuestState.counters(quest.id());
            List<Objective> objectives = quest.objectives();
            for (int i = 0; i < objectives.size(); i++) {
                Objective obj = objectives.get(i);
                // The counters array may be shorter than the objective list; objectives without an
                // entry count as 0.
                int count = i < counters.length ? counters[i] : 0;
                // The target is floored at 1, so the done check and the count/target ratio in
                // progressBar never divide by zero. A target of 0 displays as "/1".
                int target = Math.max(1, obj.targetCount());
                Component desc = LangSubst.format(
                        Component.translatable(obj.descriptionKey()),
                        Minecraft.getInstance().player);
                boolean done = count >= target;
                int descColor = done ? 0xFF7A6648 : 0xFF231510;
                ctx.gfx.text(ctx.font, desc, x0 + PAD_X + 8, textY, descColor, false);
                // An unfinished row shows a bar and a fraction. For example, count 1 of 3 fills
                // round(4/3)=1 cell, giving "▓░░░ 1/3". The marker is right-aligned using its
                // measured width.
                String marker = done ? "✔" : progressBar(count, target) + " " + count + "/" + target;
                Component markerC = Component.literal(marker);
                int markerW = ctx.font.width(markerC);
                int markerColor = done ? 0xFFB96A28 : 0xFF231510;
                ctx.gfx.text(ctx.font, markerC, x1 - PAD_X - markerW, textY, markerColor, false);
                textY += lineH + LINE_GAP;
            }
        } else {
            ctx.gfx.text(ctx.font, Component.translatable("sylenix.quest.home.all_caught_up"),
                    x0 + PAD_X, textY, 0xFF231510, false);
            textY += lineH + LINE_GAP;
        }

        Component cta = Component.translatable("sylenix.quest.home.open_quests");
        int ctaW = ctx.font.width(cta);
        int ctaX = x1 - PAD_X - ctaW;
        // The link is anchored to the card's bottom edge rather than to textY, so its position
        // depends only on innerH.
        int ctaY = screenY + innerH - BOTTOM_MARGIN - lineH;
        ctx.gfx.text(ctx.font, cta, ctaX, ctaY, 0xFFB96A28, false);
        // The click area extends 2px beyond the text on every side.
        ctx.buttonRects.add(new ButtonRect(
                ctaX - 2, ctaY - 2, ctaW + 4, lineH + 4,
                () -> CodexNavState.INSTANCE.setActiveTab(Tab.QUESTS)));

        return innerH + BOTTOM_MARGIN;
    }

    /**
     * Pinned ids are tried in order; one that is in progress but has no quest lookup is skipped.
     * The fallback picks the smallest title key as a string, compared as the raw key rather than
     * the translated text. The result is empty when nothing is in progress.
     */
    private static Optional<Quest> selectQuest() {
        for (Identifier pinnedId : ClientQuestState.pinned()) {
            if (ClientQuestState.state(pinnedId).isInProgress()) {
                Optional<Quest> q = ClientQuestState.quest(pinnedId);
                if (q.isPresent()) return q;
            }
        }
        return ClientQuestState.questsInProgress().stream()
                .min(Comparator.comparing(Quest::titleKey));
    }

    /**
     * The chip is one line tall and as wide as its label plus 3px on each side; main versus side
     * selects both the label and the fill colour.
     */
    private static void drawChainChip(RenderContext ctx, QuestChain chain, int x, int screenY) {
        Component label = chain.isMain()
                ? Component.translatable("sylenix.quest.chain.main")
                : Component.translatable("sylenix.quest.chain.side");
        int textW = ctx.font.width(label);
        int padX = 3;
        int boxW = textW + padX * 2;
        int boxH = ctx.font.lineHeight;
        int fill = chain.isMain() ? 0xFFB96A28 : 0xFF8F4E18;
        ctx.gfx.fill(x, screenY, x + boxW, screenY + boxH, fill);
        ctx.gfx.text(ctx.font, label, x + padX, screenY, 0xFFF3E9D2, false);
    }

    private static String progressBar(int count, int target) {
        int cells = 4;
        // The filled cell count is the ratio scaled to 4 cells, rounded, then clamped to 0..4, so
        // counts above the target or below zero stay within the bar. For example, 5/8 gives 2.5,
        // which rounds to 3.
        int filled = Math.min(cells, Math.max(0, (int) Math.round((double) cells * count / target)));
        StringBuilder sb = new StringBuilder(cells);
        for (int i = 0; i < filled; i++) sb.append('▓');
        for (int i = filled; i < cells; i++) sb.append('░');
        return sb.toString();
    }
}
