package com.sylenix.construction.ghost.client;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.slf4j.Logger;

/**
 * Heads-up display for the ghost-projection system, driven off
 * {@link GhostCrosshairTarget#pick(Minecraft)}: a floating label below the
 * crosshair showing the block name + count of matching items in inventory
 * (green when the player has some, red otherwise).
 *
 * <p>Only the cell directly under the cursor gets a label, not every ghost in
 * the projection (would clutter the screen). The label sits just below the
 * screen center so it doesn't cover the crosshair itself.
 *
 * <p>Skipped while {@code hideGui}, the debug screen or any {@code Screen} is
 * open (inventory, pause menu, chat).
 */
public final class GhostCrosshairHud {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath(
            "sylenix", "ghost_crosshair_hud");

    /** Pixels below the screen center where the label panel starts, clear of
     *  the crosshair. */
    private static final int CROSSHAIR_CLEARANCE = 12;
    private static final int LINE_H = 9;
    private static final int PADDING_X = 4;
    private static final int PADDING_Y = 3;
    private static final int PANEL_FILL = 0xE0000000;
    private static final int PANEL_BORDER = 0xFF606060;
    private static final int NAME_COLOR = 0xFFFFFFFF;

    private GhostCrosshairHud() {}

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(GhostCrosshairHud::onRegisterGuiLayers);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above the chat layer so chat doesn't draw over the label.
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, GhostCrosshairHud::render);
        LOGGER.info("[Sylenix] GhostCrosshairHud registered (layer id: {})", LAYER_ID);
    }

    private static void render(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // hideGui is the vanilla toggle that hides the whole HUD.
        if (mc.options.hideGui) return;
        if (mc.screen != null) return;
        // The debug overlay covers where our label would land; hide our
        // HUD when the debug screen is up so neither obscures the other.
        if (mc.getDebugOverlay().showDebugScreen()) return;

        GhostCrosshairTarget.TargetedCell target = GhostCrosshairTarget.pick(mc);
        // Null means there is no visible ghost cell on the look ray within pick range.
        if (target == null) return;

        // Floating label below the crosshair: green count line when the
        // player has the item, red when not.
        Font font = mc.font;
        Component nameLine = target.entry().state().getBlock().getName();
        Component countLine;
        if (target.inventoryCount() > 0) {
            countLine = Component.translatable(
                    "sylenix.ghost.label.count_have", target.inventoryCount())
                    .withStyle(ChatFormatting.GREEN);
        } else {
            countLine = Component.translatable("sylenix.ghost.label.count_lack")
                    .withStyle(ChatFormatting.RED);
        }

        int nameW = font.width(nameLine);
        int countW = font.width(countLine);
        int contentW = Math.max(nameW, countW);
        // Fixed height for the two text lines. The count line starts LINE_H below the name.
        int contentH = 16; // two lines

        int screenW = gfx.guiWidth();
        int screenH = gfx.guiHeight();
        // Centered horizontally, anchored below the crosshair vertically.
        int panelLeft = (screenW - (contentW + PADDING_X * 2)) / 2;
        // Example: on a 270-high screen the panel spans 147..169, which is 135 + 12 at the top
        // plus 16 + 2 * 3 for the height.
        int panelTop = screenH / 2 + CROSSHAIR_CLEARANCE;
        int panelRight = panelLeft + contentW + PADDING_X * 2;
        int panelBottom = panelTop + contentH + PADDING_Y * 2;

        // 1-px-thick border + dark fill.
        gfx.fill(panelLeft, panelTop, panelRight, panelBottom, PANEL_FILL);
        // The border strips are drawn after the fill so they paint over its edges. The right and
        // bottom edges of each fill are exclusive, hence the -1 offsets.
        gfx.fill(panelLeft, panelTop, panelLeft + 1, panelBottom, PANEL_BORDER);
        gfx.fill(panelRight - 1, panelTop, panelRight, panelBottom, PANEL_BORDER);
        gfx.fill(panelLeft, panelTop, panelRight, panelTop + 1, PANEL_BORDER);
        gfx.fill(panelLeft, panelBottom - 1, panelRight, panelBottom, PANEL_BORDER);

        int textX = panelLeft + PADDING_X;
        int nameY = panelTop + PADDING_Y;
        int countY = nameY + LINE_H;
        // Center each line within the panel.
        int nameOffset = (contentW - nameW) / 2;
        int countOffset = (contentW - countW) / 2;
        gfx.text(font, nameLine, textX + nameOffset, nameY, NAME_COLOR, true);
        gfx.text(font, countLine, textX + countOffset, countY, NAME_COLOR, true);
    }
}
