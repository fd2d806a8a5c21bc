/*
 * Draws a fixed-height two-line banner. The first line holds a greeting with the player's name and
 * a right-aligned research-point badge; the second holds the mod version and the highest unlocked
 * tier. Every value is looked up again on each render; nothing is cached between frames.
 */
package com.sylenix.quest.client.home;

import com.sylenix.codex.chrome.content.HomeWidget;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.quest.client.ClientResearchPoints;
import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;

/**
 * Greeting + research-point badge + version + active tier.
 * Reads the local player's name, {@link ClientResearchPoints#balance},
 * the {@code sylenix} mod container's version, and the highest
 * tier among the unlocked nodes in {@link ClientResearchState}.
 */
public final class WelcomeBanner {

    private static final int PAD_X = 10;
    private static final int PAD_Y = 8;
    private static final int BETWEEN_LINES = 4;
    private static final int BOTTOM_MARGIN = 8;

    private WelcomeBanner() {}

    public static final HomeWidget INSTANCE = WelcomeBanner::render;

    public static int render(RenderContext ctx, int yOffset) {
        int lineH = ctx.font.lineHeight;
        // Worked example with lineH 9: 16 + 18 + 4 = 38. The height does not depend on any data.
        int innerH = PAD_Y * 2 + lineH * 2 + BETWEEN_LINES;

        int screenY = ctx.screenY(yOffset);
        int x0 = ctx.contentX;
        int x1 = ctx.contentX + ctx.contentW;
        ctx.gfx.fill(x0, screenY, x1, screenY + innerH, 0xFFF3E9D2);
        ctx.gfx.outline(x0, screenY, x1 - x0, innerH, 0xFFD4C094);

        int textY = screenY + PAD_Y;
        String playerName = currentPlayerName();
        Component greeting = Component.translatable(
                "sylenix.quest.home.welcome", playerName);
        ctx.gfx.text(ctx.font, greeting, x0 + PAD_X, textY, 0xFF1B1008, false);

        int points = ClientResearchPoints.balance();
        Component badge = Component.literal("⚙ " + points);
        int badgeW = ctx.font.width(badge);
        // The badge is right-aligned by subtracting its measured width from the inner right edge.
        ctx.gfx.text(ctx.font, badge, x1 - PAD_X - badgeW, textY, 0xFF231510, false);

        int line2Y = textY + lineH + BETWEEN_LINES;
        Component info = Component.translatable(
                "sylenix.quest.home.version_tier",
                modVersion(),
                currentTier());
        ctx.gfx.text(ctx.font, info, x0 + PAD_X, line2Y, 0xFF7A6648, false);

        return innerH + BOTTOM_MARGIN;
    }

    private static String currentPlayerName() {
        Minecraft mc = Minecraft.getInstance();
        // With no local player, such as outside a world, a fixed name is used instead of the
        // profile name.
        if (mc.player == null) return "Engineer";
        return mc.player.getGameProfile().name();
    }

    /**
     * Shows "?" when no container with id "sylenix" is loaded.
     */
    private static String modVersion() {
        return ModList.get()
                .getModContainerById("sylenix")
                .map(mc -> mc.getModInfo().getVersion().toString())
                .orElse("?");
    }

    /** Returns the highest tier among currently UNLOCKED nodes; 0 if none. */
    private static int currentTier() {
        // The state is looked up per node key, and only UNLOCKED nodes count. For example,
        // unlocked tiers 1 and 3 plus a hinted tier 4 give 3. Because highest starts at 0, a
        // result of 0 also appears when no unlocked node has a tier above 0.
        Map<Identifier, ResearchNode> nodes = ClientResearchState.INSTANCE.nodes();
        int highest = 0;
        for (Map.Entry<Identifier, ResearchNode> entry : nodes.entrySet()) {
            if (ClientResearchState.INSTANCE.state(entry.getKey()) != NodeState.UNLOCKED) {
                continue;
            }
            int tier = entry.getValue().tier();
            if (tier > highest) highest = tier;
        }
        return highest;
    }
}
