package com.sylenix.quest.client.quests;

import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.correspondence.LangSubst;
import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestChain;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.client.ClientQuestState;
import com.sylenix.quest.client.QuestStateChips;
import com.sylenix.quest.network.QuestAbandonPayload;
import com.sylenix.quest.network.QuestAcceptPayload;
import com.sylenix.quest.network.QuestPinPayload;
import com.sylenix.quest.objective.Objective;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/**
 * Quests tab — three sections: ACTIVE, AVAILABLE (collapsed by default),
 * COMPLETED (with MAIN/SIDE/ALL filter).
 */
public final class QuestsTabContent {
    private QuestsTabContent() {}

    public enum CompletedFilter { MAIN, SIDE, ALL }

    private static final int PAD_X = 10;
    private static final int SECTION_PAD_Y = 10;
    private static final int ROW_PAD_Y = 4;
    private static final int BUTTON_GAP = 6;
    private static final int BUTTON_PAD_X = 6;
    private static final int BUTTON_PAD_Y = 3;

    /** Currently-active completed-quest filter. */
    private static CompletedFilter completedFilter = CompletedFilter.MAIN;

    /** Collapse state for the AVAILABLE section; collapsed by default, toggled by clicking the header. */
    private static boolean availableCollapsed = true;

    /**
     * Render the tab body starting at {@code yOffset} (in codex content-coords).
     * Returns the total height consumed, so the screen can keep stacking.
     */
    public static int render(RenderContext ctx, int yOffset) {
        int y = yOffset;

        List<Quest> active = sortPinnedFirst(ClientQuestState.questsInProgress());
        List<Quest> available = sortedAlphabetically(ClientQuestState.questsInState(QuestState.AVAILABLE));
        List<Quest> completed = filterAndSortCompleted(
            ClientQuestState.questsInState(QuestState.COMPLETE), completedFilter);

        // Each section returns its own height, so y advances and the next section stacks below it.
        y += renderSection(ctx, y, "sylenix.quest.tab.active", active, RowKind.ACTIVE);
        y += renderSection(ctx, y, "sylenix.quest.tab.available", available, RowKind.AVAILABLE);
        y += renderSection(ctx, y, "sylenix.quest.tab.completed", completed, RowKind.COMPLETED);

        // Height consumed, not an absolute y.
        return y - yOffset;
    }

    /** Apply the active MAIN/SIDE/ALL filter and sort by completion tick descending — most recent first. */
    private static List<Quest> filterAndSortCompleted(List<Quest> all, CompletedFilter filter) {
        return all.stream()
            .filter(q -> switch (filter) {
                case MAIN -> q.chain().isMain();
                case SIDE -> !q.chain().isMain();
                case ALL -> true;
            })
            .sorted(java.util.Comparator.comparing(QuestsTabContent::completionSortKey).reversed()
                .thenComparing(Quest::titleKey))
            .toList();
    }

    /**
     * Sort key for the completed-quest list — completion tick when the client
     * has one, otherwise the last-advanced tick. Ties are broken by title key
     * via the {@code thenComparing} chain at the call site.
     */
    private static long completionSortKey(Quest q) {
        long ct = ClientQuestState.completionTick(q.id());
        // A zero or negative completion tick counts as absent.
        if (ct > 0L) return ct;
        return ClientQuestState.lastAdvancedTick(q.id());
    }

    /** Render one section; returns total height including header, body, and padding. */
    private static int renderSection(RenderContext ctx, int yOffset, String headerKey, List<Quest> rows, RowKind kind) {
        int startY = yOffset;
        int lineH = ctx.font.lineHeight;
        int screenY = ctx.screenY(yOffset);

        boolean collapsible = (kind == RowKind.AVAILABLE);
        boolean collapsed = collapsible && availableCollapsed;

        // The count passed to the header is the full list size, shown even while the section is
        // collapsed.
        Component baseHeader = Component.translatable(headerKey, rows.size());
        Component header = collapsible
            ? Component.literal(collapsed ? "▶ " : "▼ ").append(baseHeader)
            : baseHeader;
        // Colors are ARGB ints written as signed values; they are negative because the alpha byte
        // is set.
        ctx.gfx.text(ctx.font, header, ctx.contentX + PAD_X, screenY,
            -15003640, false);

        // Header is clickable for the AVAILABLE section. Click region matches the label width, not the row width.
        if (collapsible) {
            int hw = ctx.font.width(header);
            // The lambda flips the static flag, and the new layout appears on the next render
            // pass.
            ctx.buttonRects.add(new ButtonRect(ctx.contentX + PAD_X, screenY, hw, lineH,
                () -> availableCollapsed = !availableCollapsed));
        }

        if (kind == RowKind.COMPLETED) {
            renderCompletedFilterPills(ctx, yOffset);
        }
        // One-pixel divider drawn 2 px below the header text.
        ctx.gfx.fill(ctx.contentX, screenY + lineH + 2, ctx.contentX + ctx.contentW, screenY + lineH + 3, -2834284);

        // Section body starts lineH + 8 below the section top, which leaves room for the header
        // and divider.
        int y = yOffset + lineH + 8;
        if (collapsed) {
            // A collapsed section reserves only its header and padding, and it registers no row
            // buttons.
            return y - startY + SECTION_PAD_Y;
        }
        if (rows.isEmpty()) {
            // An empty section still takes one line plus ROW_PAD_Y, so the layout does not
            // collapse.
            int emptyScreenY = ctx.screenY(y);
            ctx.gfx.text(ctx.font, Component.translatable("sylenix.quest.tab.empty"),
                ctx.contentX + PAD_X + 8, emptyScreenY, -8755640, false);
            y += lineH + ROW_PAD_Y;
        } else {
            for (Quest quest : rows) {
                y += renderRow(ctx, y, quest, kind);
            }
        }
        return y - startY + SECTION_PAD_Y;
    }

    private static int renderRow(RenderContext ctx, int yOffset, Quest quest, RowKind kind) {
        int lineH = ctx.font.lineHeight;
        // Two text lines plus padding. With lineH 9 the row is 22 px, and the 16 px chip sits (22
        // - 16) / 2 = 3 px down.
        int rowH = lineH * 2 + ROW_PAD_Y;
        int screenY = ctx.screenY(yOffset);
        int x0 = ctx.contentX + PAD_X + 4;
        int xEnd = ctx.contentX + ctx.contentW - PAD_X;

        boolean pinned = ClientQuestState.pinned().contains(quest.id());

        // State chip (16 px) vertically centered on the row; the pin overlay is drawn on top of it.
        QuestStateChips.Row stateRow = switch (kind) {
            case ACTIVE -> QuestStateChips.Row.ACTIVE;
            case AVAILABLE -> QuestStateChips.Row.AVAILABLE;
            case COMPLETED -> QuestStateChips.Row.COMPLETE;
        };
        int chipY = screenY + (rowH - 16) / 2;
        QuestStateChips.blit(ctx.gfx, stateRow, x0, chipY);
        if (pinned) {
            // The pin icon is drawn over the state chip at the same position rather than beside
            // it.
            QuestStateChips.blit(ctx.gfx, QuestStateChips.Row.PINNED, x0, chipY);
        }
        // Reserves 32 px for the chip column plus a 4 px gap before the title.
        int titleX = x0 + 32 + 4;

        // Title resolves at render time through LangSubst against the local player.
        Component title = LangSubst.format(
            Component.translatable(quest.titleKey()),
            Minecraft.getInstance().player);
        ctx.gfx.text(ctx.font, title, titleX, screenY, -15003640, false);

        // Chain chip — small colored pill right after the title.
        int titleW = ctx.font.width(title);
        drawChainChip(ctx, quest.chain(), titleX + titleW + 6, screenY);

        Component summary = summaryLine(quest, kind);
        ctx.gfx.text(ctx.font, summary, titleX, screenY + lineH, -8755640, false);

        // Buttons are laid right to left from xEnd. Each addButton returns the next right edge, so
        // Abandon ends up rightmost with Pin to its left.
        int buttonX = xEnd;
        switch (kind) {
            case ACTIVE -> {
                buttonX = addButton(ctx, buttonX, screenY, Component.translatable("sylenix.quest.button.abandon"),
                    -5756902, () -> sendToServer(new QuestAbandonPayload(quest.id())));
                buttonX = addButton(ctx, buttonX, screenY,
                    Component.translatable(pinned ? "sylenix.quest.button.unpin" : "sylenix.quest.button.pin"),
                    -4625880, () -> sendToServer(new QuestPinPayload(quest.id(), !pinned)));
            }
            // The returned x is unused because this row has only one button.
            case AVAILABLE -> addButton(ctx, buttonX, screenY,
                Component.translatable("sylenix.quest.button.accept"),
                -4625880, () -> sendToServer(new QuestAcceptPayload(quest.id())));
            case COMPLETED -> { /* no buttons */ }
        }
        return rowH;
    }

    /**
     * Three small filter pills (MAIN / SIDE / ALL) on the right of the
     * COMPLETED section header. Active pill is filled; inactive pills are
     * outlined only. Clicking a pill swaps the filter.
     */
    private static void renderCompletedFilterPills(RenderContext ctx, int yOffset) {
        int screenY = ctx.screenY(yOffset);
        int lineH = ctx.font.lineHeight;
        int xRight = ctx.contentX + ctx.contentW - PAD_X;
        // Render right-to-left so the rightmost pill ends at xRight.
        xRight = drawFilterPill(ctx, xRight, screenY, lineH, CompletedFilter.ALL, "sylenix.quest.tab.filter.all");
        xRight -= 4;
        xRight = drawFilterPill(ctx, xRight, screenY, lineH, CompletedFilter.SIDE, "sylenix.quest.tab.filter.side");
        xRight -= 4;
        drawFilterPill(ctx, xRight, screenY, lineH, CompletedFilter.MAIN, "sylenix.quest.tab.filter.main");
    }

    /** Returns the leftmost x-coord of the drawn pill so the caller can chain another to the left of it. */
    private static int drawFilterPill(RenderContext ctx, int rightX, int screenY, int lineH, CompletedFilter filter, String labelKey) {
        Component label = Component.translatable(labelKey);
        int textW = ctx.font.width(label);
        int padX = 4;
        int boxW = textW + padX * 2;
        int boxH = lineH;
        int boxX = rightX - boxW;
        int boxY = screenY;
        boolean active = completedFilter == filter;
        if (active) {
            ctx.gfx.fill(boxX, boxY, boxX + boxW, boxY + boxH, -4625880);
            ctx.gfx.text(ctx.font, label, boxX + padX, screenY, -792110, false);
        } else {
            ctx.gfx.outline(boxX, boxY, boxW, boxH, -4217230);
            ctx.gfx.text(ctx.font, label, boxX + padX, screenY, -8755640, false);
        }
        // The click sets the filter, which filterAndSortCompleted applies on the next render.
        ctx.buttonRects.add(new ButtonRect(boxX, boxY, boxW, boxH, () -> completedFilter = filter));
        return boxX;
    }

    /**
     * Tiny colored chip showing the quest's chain. Color + label come from
     * {@link QuestChainPalette}. Drawn one line tall.
     */
    private static void drawChainChip(RenderContext ctx, QuestChain chain, int x, int screenY) {
        Component label = QuestChainPalette.label(chain);
        int textW = ctx.font.width(label);
        int padX = 3;
        int boxW = textW + padX * 2;
        int boxH = ctx.font.lineHeight;
        ctx.gfx.fill(x, screenY, x + boxW, screenY + boxH, QuestChainPalette.fillColor(chain));
        ctx.gfx.text(ctx.font, label, x + padX, screenY, -792110, false);
    }

    private static int addButton(RenderContext ctx, int rightX, int screenY, Component label, int color, Runnable action) {
        int lineH = ctx.font.lineHeight;
        int labelW = ctx.font.width(label);
        int boxW = labelW + BUTTON_PAD_X * 2;
        int boxH = lineH + BUTTON_PAD_Y * 2;
        int boxX = rightX - boxW;
        // The box extends BUTTON_PAD_Y above the text line, so it is lineH + 6 tall and centered
        // on the label.
        int boxY = screenY - BUTTON_PAD_Y;
        ctx.gfx.outline(boxX, boxY, boxW, boxH, -4217230);
        ctx.gfx.text(ctx.font, label, boxX + BUTTON_PAD_X, screenY, color, false);
        ctx.buttonRects.add(new ButtonRect(boxX, boxY, boxW, boxH, action));
        // Subtracts the gap so a chained button starts BUTTON_GAP px to the left.
        return boxX - BUTTON_GAP;
    }

    /**
     * Compute the second-line summary text for a row. For COMPLETED rows, the
     * complete label; otherwise the first unfinished objective's description,
     * or the ready label when every objective is done.
     */
    private static Component summaryLine(Quest quest, RowKind kind) {
        if (kind == RowKind.COMPLETED) return Component.translatable("sylenix.quest.tab.row_complete");
        int[] counters = ClientQuestState.counters(quest.id());
        List<Objective> objs = quest.objectives();
        for (int i = 0; i < objs.size(); i++) {
            Objective obj = objs.get(i);
            // A counter array shorter than the objective list counts the missing entries as 0.
            int count = i < counters.length ? counters[i] : 0;
            // The first objective below its target wins; later objectives are not checked.
            if (count < obj.targetCount()) {
                return LangSubst.format(
                    Component.translatable(obj.descriptionKey()),
                    Minecraft.getInstance().player);
            }
        }
        // Also reached when the quest has no objectives at all.
        return Component.translatable("sylenix.quest.tab.row_ready");
    }

    private enum RowKind { ACTIVE, AVAILABLE, COMPLETED }

    private static List<Quest> sortPinnedFirst(List<Quest> quests) {
        var pinned = ClientQuestState.pinned();
        return quests.stream()
            .sorted(java.util.Comparator.comparing((Quest q) -> pinned.contains(q.id()) ? 0 : 1)
                .thenComparing(Quest::titleKey))
            .toList();
    }

    private static List<Quest> sortedAlphabetically(List<Quest> quests) {
        return quests.stream().sorted(java.util.Comparator.comparing(Quest::titleKey)).toList();
    }

    private static void sendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        var conn = Minecraft.getInstance().getConnection();
        // With no connection, such as when not in a world, the click is dropped silently.
        if (conn != null) conn.send(new ServerboundCustomPayloadPacket(payload));
    }
}
