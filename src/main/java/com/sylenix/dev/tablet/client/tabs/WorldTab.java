/*
 * Lays out nine buttons in a three-by-three grid, and each one runs a "sylenix:"-namespaced action
 * for time, weather or a game rule through InspectorTabletScreen.runAction. init computes the
 * three column positions once from the content width and mounts every button on the parent screen.
 * The tab keeps no state, so the remaining hooks do nothing.
 */
package com.sylenix.dev.tablet.client.tabs;

import com.sylenix.dev.tablet.client.InspectorTabletScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * World tab — time/weather setters + game-rule toggles.
 */
public final class WorldTab implements TabletTab {

    private static final int ROW_H = 22;
    private static final int COL_GAP = 4;

    @Override public String id() { return "world"; }

    @Override
    public Component label() {
        return Component.translatable("sylenix.dev.tablet.tab.world");
    }

    @Override
    public void init(int cx, int cy, int cw, int ch, InspectorTabletScreen screen) {
        // Three columns share the width minus two gaps; for example cw = 200 gives colW = 64, x1 =
        // cx + 68 and x2 = cx + 136.
        int colW = (cw - COL_GAP * 2) / 3;
        int x0 = cx;
        int x1 = cx + colW + COL_GAP;
        int x2 = cx + (colW + COL_GAP) * 2;

        int y = cy;
        addBtn(screen, x0, y, colW, "Time: Day",           "set_time_day");
        addBtn(screen, x1, y, colW, "Time: Noon",          "set_time_noon");
        addBtn(screen, x2, y, colW, "Time: Night",         "set_time_night");
        y += ROW_H;
        addBtn(screen, x0, y, colW, "Time: Midnight",      "set_time_midnight");
        addBtn(screen, x1, y, colW, "Weather: Clear",      "set_weather_clear");
        addBtn(screen, x2, y, colW, "Weather: Rain",       "set_weather_rain");
        y += ROW_H;
        addBtn(screen, x0, y, colW, "Weather: Thunder",    "set_weather_thunder");
        addBtn(screen, x1, y, colW, "Toggle keepInventory","toggle_keep_inventory");
        addBtn(screen, x2, y, colW, "Toggle mobGriefing",  "toggle_mob_griefing");
    }

    private static void addBtn(InspectorTabletScreen screen, int x, int y, int w,
                               String text, String idPath) {
        // The parsed id is captured by the lambda, so a click does no string work and always names
        // the same action.
        Identifier actionId = Identifier.parse("sylenix:" + idPath);
        Button btn = Button.builder(Component.literal(text),
            b -> InspectorTabletScreen.runAction(actionId))
            .bounds(x, y, w, 20).build();
        screen.mountWidget(btn);
    }

    /**
     * Button widgets render themselves, and the tab draws nothing else.
     */
    @Override public void render(GuiGraphicsExtractor gfx, int mx, int my, float partialTick) {}
    @Override public boolean mouseClicked(double mx, double my, int button) { return false; }
    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) { return false; }
    @Override public void onDeactivate() { /* stateless */ }
}
