/*
 * Lists up to LIMIT of the most recent research unlock events from ClientResearchState as
 * clickable rows. Each row shows the node name, a state tag and a relative age. render returns 0
 * and draws nothing when there are no events, so the home layout collapses the slot. Each row's
 * click runs navigateToPage, which opens the node's page if the registry has one, otherwise the
 * research map.
 */
package com.sylenix.quest.client.home;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.HomeWidget;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.tab.Tab;
import com.sylenix.codex.tab.research.ResearchMapTabContent;
import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Last-{@value #LIMIT} unlock feed sourced from
 * {@link ClientResearchState#recentUnlocks}. Returns zero height when the
 * buffer is empty.
 *
 * <p>Clicking a row jumps to that node's Pages-tab entry if it
 * exists in the registry, otherwise to the Research Map centred on
 * the node.</p>
 */
public final class RecentUnlocks {

    private static final int LIMIT = 3;
    private static final int PAD_X = 10;
    private static final int PAD_Y = 8;
    private static final int LINE_GAP = 2;
    private static final int BOTTOM_MARGIN = 8;

    private RecentUnlocks() {}

    public static final HomeWidget INSTANCE = RecentUnlocks::render;

    public static int render(RenderContext ctx, int yOffset) {
        List<ClientResearchState.UnlockEvent> recent =
                ClientResearchState.INSTANCE.recentUnlocks(LIMIT);
        // Returning before any drawing also means no click rectangles are registered for an empty
        // feed.
        if (recent.isEmpty()) {
            return 0;
        }
        int lineH = ctx.font.lineHeight;
        // Worked example with lineH 9 and 2 events: 16 + 9 + 2 + 2*11 = 49.
        int innerH = PAD_Y * 2 + lineH + LINE_GAP + recent.size() * (lineH + LINE_GAP);

        int screenY = ctx.screenY(yOffset);
        int x0 = ctx.contentX;
        int x1 = ctx.contentX + ctx.contentW;
        ctx.gfx.fill(x0, screenY, x1, screenY + innerH, 0xFFF3E9D2);
        ctx.gfx.outline(x0, screenY, x1 - x0, innerH, 0xFFD4C094);

        int textY = screenY + PAD_Y;
        ctx.gfx.text(ctx.font,
                Component.translatable("sylenix.quest.home.recent_unlocks"),
                x0 + PAD_X, textY, 0xFF7A6648, false);
        textY += lineH + LINE_GAP;

        // The time is read once per render so every row measures its age against the same instant.
        long now = System.currentTimeMillis();
        for (ClientResearchState.UnlockEvent event : recent) {
            Identifier id = event.nodeId();
            Component nameC = Component.translatable(ResearchNode.nameKey(id));
            int nameW = ctx.font.width(nameC);
            ctx.gfx.text(ctx.font, nameC, x0 + PAD_X + 4, textY, 0xFFB96A28, false);

            // State and time-ago label sit right of the name.
            String relative = relativeTime(now - event.timestampMillis());
            // Any state other than UNLOCKED is labelled "hinted"; the tag is a literal string
            // passed as an argument to the translation.
            String stateTag = event.newState() == NodeState.UNLOCKED
                    ? "unlocked" : "hinted";
            Component meta = Component.translatable(
                    "sylenix.quest.home.unlock_meta", stateTag, relative);
            ctx.gfx.text(ctx.font, meta, x0 + PAD_X + 4 + nameW + 6, textY, 0xFF7A6648, false);

            // The clickable area covers only the name, not the meta text. Each lambda captures its
            // own row's id.
            ctx.buttonRects.add(new ButtonRect(
                    x0 + PAD_X + 2, textY - 2, nameW + 4, lineH + 4, () -> navigateToPage(id)));
            textY += lineH + LINE_GAP;
        }

        return innerH + BOTTOM_MARGIN;
    }

    /**
     * A non-null front matter for the derived page id is treated as the page existing. In that
     * case the Pages tab opens on that page with its scroll reset to the top. Otherwise the
     * Research Map tab opens and the map is asked to centre on the node.
     */
    private static void navigateToPage(Identifier nodeId) {
        Identifier pageId = CodexAccess.pageIdForResearchNode(nodeId);
        if (CodexDocumentRegistry.INSTANCE.frontMatterFor(pageId) != null) {
            CodexNavState.INSTANCE.setActiveTab(Tab.PAGES);
            CodexNavState.INSTANCE.setCurrentPageId(pageId);
            CodexNavState.INSTANCE.setScroll(Tab.PAGES, 0);
        } else {
            CodexNavState.INSTANCE.setActiveTab(Tab.RESEARCH_MAP);
            ResearchMapTabContent.requestCenterOn(nodeId, 2);
        }
    }

    private static String relativeTime(long ageMillis) {
        // Negative ages, such as a timestamp ahead of the local clock, clamp to 0 and read as
        // "just now".
        long seconds = Math.max(0, ageMillis / 1000L);
        if (seconds < 60) {
            return Component.translatable("sylenix.research.relative.just_now").getString();
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return Component.translatable("sylenix.research.relative.minutes", minutes).getString();
        }
        // Each unit is floored by integer division. For example, 5,400,000 ms is 5400 s, then 90
        // min, and reports 1 hour.
        long hours = minutes / 60;
        if (hours < 24) {
            return Component.translatable("sylenix.research.relative.hours", hours).getString();
        }
        long days = hours / 24;
        return Component.translatable("sylenix.research.relative.days", days).getString();
    }
}
