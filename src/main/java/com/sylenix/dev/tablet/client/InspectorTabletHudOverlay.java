package com.sylenix.dev.tablet.client;

import com.sylenix.dev.SylenixDev;
import com.sylenix.dev.tablet.ParsedStep;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * HUD layer registered via NeoForge {@link RegisterGuiLayersEvent} above the vanilla chat layer,
 * anchored at the top-left under the vanilla status effect icons.
 *
 * <p>Visible whenever the player is holding a tablet AND a phase is focused AND there's at
 * least one unchecked step. Hidden while any screen is open, the GUI is hidden or the debug
 * screen is shown.
 */
public final class InspectorTabletHudOverlay {

    private InspectorTabletHudOverlay() {}

    private static final Identifier LAYER_ID = Identifier.parse("sylenix:inspector_tablet_hud");

    /** Left x of the panel text. */
    private static final int TOP_LEFT_X = 4;
    /**
     * Vertical spacing of every text row; header and body heights are multiples of it.
     */
    private static final int LINE_H = 9;

    /** Vertical offset of the panel before the status effect rows are added. */
    private static final int TOP_BASE_Y = 4;

    /**
     * Caps the number of steps shown, not the number of wrapped text rows.
     */
    private static final int MAX_LINES = 5;
    private static final int PANEL_W = 220;
    private static final int CONT_INDENT = 16;

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(InspectorTabletHudOverlay::onRegisterGuiLayers);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above the chat layer, so chat text never covers the panel.
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, InspectorTabletHudOverlay::render);
    }

    private static void render(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (mc.options.hideGui) return;
        if (mc.screen != null) return;
        if (mc.getDebugOverlay().showDebugScreen()) return;

        ItemStack mh = mc.player.getMainHandItem();
        ItemStack oh = mc.player.getOffhandItem();
        boolean held = mh.is(SylenixDev.INSPECTOR_TABLET.get())
                || oh.is(SylenixDev.INSPECTOR_TABLET.get());
        if (!held) return;

        ClientWalkthroughCache cache = ClientWalkthroughCache.INSTANCE;
        // Cheap early exit before asking the cache to build its step list.
        if (cache.progress().focusedPhaseId().isEmpty()) return;

        List<ParsedStep> top = cache.topUnchecked(MAX_LINES);
        if (top.isEmpty()) return;

        Font font = mc.font;
        int y = TOP_BASE_Y + activeEffectsHeight(mc);
        int maxFirstW = PANEL_W - 8;
        int maxContW = PANEL_W - 8 - CONT_INDENT;

        // Pre-wrap so we know the panel height before drawing.
        List<List<FormattedCharSequence>> wrapped = new ArrayList<>(top.size());
        int totalBodyLines = 0;
        for (ParsedStep s : top) {
            Component textComp = Component.literal("[ ] " + s.stepId() + " — " + s.headline());
            // Every line wraps at the narrower continuation width so indented continuation lines
            // still fit. With PANEL_W 220 that is 196 px.
            List<FormattedCharSequence> lines = font.split(textComp, maxContW);
            wrapped.add(lines);
            // A step whose text splits into no lines still reserves one row, matching the skip in
            // the drawing loop.
            totalBodyLines += Math.max(1, lines.size());
        }

        // The panel starts 2 px above the header text. The header band is LINE_H + 2 = 11 px.
        int panelTop = y - 2;
        int headerH = LINE_H + 2;
        // Example: three steps wrapping to 4 lines give 4 * 9 + 2 = 38 px of body.
        int bodyH = totalBodyLines * LINE_H + 2;
        int panelBottom = panelTop + headerH + bodyH;
        int panelLeft = TOP_LEFT_X - 3;
        int panelRight = TOP_LEFT_X + PANEL_W;
        // Translucent black background, followed by four 1 px grey border strips.
        gfx.fill(panelLeft, panelTop, panelRight, panelBottom, 0xE0000000);
        gfx.fill(panelLeft, panelTop, panelLeft + 1, panelBottom, 0xFF606060);
        gfx.fill(panelRight - 1, panelTop, panelRight, panelBottom, 0xFF606060);
        gfx.fill(panelLeft, panelTop, panelRight, panelTop + 1, 0xFF606060);
        gfx.fill(panelLeft, panelBottom - 1, panelRight, panelBottom, 0xFF606060);

        // The label comes from the cache built by the topUnchecked(MAX_LINES) call above.
        gfx.text(font, Component.literal(cache.currentHeaderLabel()),
                TOP_LEFT_X, y, 0xFFFFE0CF, false);
        y += headerH;

        for (List<FormattedCharSequence> lines : wrapped) {
            if (lines.isEmpty()) { y += LINE_H; continue; }
            for (int i = 0; i < lines.size(); i++) {
                int lineX = (i == 0) ? TOP_LEFT_X : TOP_LEFT_X + CONT_INDENT;
                gfx.text(font, lines.get(i), lineX, y, 0xFFB0B0B0, false);
                y += LINE_H;
            }
        }
    }

    /**
     * Approximates the height taken by the vanilla status effect icons: one 26px row for
     * beneficial effects and one for harmful ones, counting only effects that show an icon.
     */
    private static int activeEffectsHeight(Minecraft mc) {
        if (mc.player == null) return 0;
        int beneficial = 0;
        int harmful = 0;
        for (MobEffectInstance ef : mc.player.getActiveEffects()) {
            if (!ef.showIcon()) continue;
            if (ef.getEffect().value().isBeneficial()) beneficial++;
            else harmful++;
        }
        if (beneficial == 0 && harmful == 0) return 0;
        // Example: two beneficial effects and one harmful one give 26 + 26 = 52. Only beneficial
        // effects give 26.
        return (beneficial > 0 ? 26 : 0) + (harmful > 0 ? 26 : 0);
    }
}
