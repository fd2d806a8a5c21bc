/*
 * Lays out eight buttons, two per row over four rows, and each one runs a "sylenix:"-namespaced
 * action through InspectorTabletScreen.runAction when clicked. init derives the column geometry
 * from the content width and mounts every button on the parent screen. The tab keeps no fields
 * besides its constants, so the render, mouse and deactivate hooks have nothing to do.
 */
package com.sylenix.dev.tablet.client.tabs;

import com.sylenix.dev.tablet.client.InspectorTabletScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Inventory tab — quick-fill buttons for spawning common dev kits.
 */
public final class InventoryTab implements TabletTab {

    /**
     * Row pitch is the 20 px button height plus a 2 px vertical gap.
     */
    private static final int ROW_H = 22;
    private static final int COL_GAP = 4;

    @Override public String id() { return "inventory"; }

    @Override
    public Component label() {
        return Component.translatable("sylenix.dev.tablet.tab.inventory");
    }

    @Override
    public void init(int cx, int cy, int cw, int ch, InspectorTabletScreen screen) {
        // Two columns share the width minus one gap; for example cw = 200 gives colW2 = 98 and x1
        // = cx + 102, and an odd remainder is left as spare pixels at the right edge.
        int colW2 = (cw - COL_GAP) / 2;
        int x0 = cx;
        int x1 = cx + colW2 + COL_GAP;

        int y = cy;
        addBtn(screen, x0, y, colW2, "Give T0 ingots",                 "give_t0_ingots");
        addBtn(screen, x1, y, colW2, "Give T1 ingots",                 "give_t1_ingots");
        y += ROW_H;
        addBtn(screen, x0, y, colW2, "Give T2 ingots",                 "give_t2_ingots");
        addBtn(screen, x1, y, colW2, "Give T1 toolkit",                "give_t1_toolkit");
        y += ROW_H;
        addBtn(screen, x0, y, colW2, "Give T2 instrumentation",        "give_t2_instrumentation");
        addBtn(screen, x1, y, colW2, "Give T1 lighting",               "give_t1_lighting");
        y += ROW_H;
        addBtn(screen, x0, y, colW2, "Give T2 lighting",               "give_t2_lighting");
        addBtn(screen, x1, y, colW2, "Give chemistry intro",           "give_chemistry_intro_set");
    }

    private static void addBtn(InspectorTabletScreen screen, int x, int y, int w,
                               String text, String idPath) {
        // The identifier is built once per button at mount time and captured by the click lambda,
        // so every click sends the same action id.
        Identifier actionId = Identifier.parse("sylenix:" + idPath);
        Button btn = Button.builder(Component.literal(text),
            b -> InspectorTabletScreen.runAction(actionId))
            .bounds(x, y, w, 20).build();
        screen.mountWidget(btn);
    }

    /**
     * Buttons mounted in init draw themselves, so there is no custom content to render.
     */
    @Override public void render(GuiGraphicsExtractor gfx, int mx, int my, float partialTick) {}
    @Override public boolean mouseClicked(double mx, double my, int button) { return false; }
    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) { return false; }
    @Override public void onDeactivate() { /* stateless */ }
}
