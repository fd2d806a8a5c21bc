package com.sylenix.dev.tablet.client;

import com.sylenix.dev.network.FocusPhasePayload;
import com.sylenix.dev.network.RunActionPayload;
import com.sylenix.dev.tablet.PlayerWalkthroughProgress;
import com.sylenix.dev.tablet.client.tabs.ActionsTab;
import com.sylenix.dev.tablet.client.tabs.InventoryTab;
import com.sylenix.dev.tablet.client.tabs.TabletTab;
import com.sylenix.dev.tablet.client.tabs.WalkthroughTab;
import com.sylenix.dev.tablet.client.tabs.WorldTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Tablet GUI. A horizontal tab strip along the top, the active tab's body below it. Each tab is
 * a {@link TabletTab} implementation added to {@link #tabs} in the constructor.
 */
public final class InspectorTabletScreen extends Screen {

    private static final int W = 280;
    private static final int H = 200;
    private static final int TAB_H = 18;
    private static final int CONTENT_PAD = 6;

    private final List<TabletTab> tabs = new ArrayList<>();
    private TabletTab activeTab;
    private int left, top;

    /**
     * The order added here is the order of the tab strip and decides the default tab.
     */
    public InspectorTabletScreen() {
        super(Component.translatable("item.sylenix.inspector_tablet"));
        tabs.add(new WalkthroughTab());
        tabs.add(new ActionsTab());
        tabs.add(new InventoryTab());
        tabs.add(new WorldTab());

        // Pick the previously-active tab from the client cache so the player returns to the
        // same tab they last had open. Defaults to the first registered tab.
        String wantedId = ClientWalkthroughCache.INSTANCE.progress().activeTabId();
        for (TabletTab t : tabs) {
            if (t.id().equals(wantedId)) { activeTab = t; break; }
        }
        // Falls back to the first tab when the stored id is empty or matches no tab.
        if (activeTab == null) activeTab = tabs.get(0);
    }

    @Override
    protected void init() {
        super.init();
        // Recomputed on every init, so the panel stays centred after a resize.
        left = (this.width - W) / 2;
        top = (this.height - H) / 2;
        // Tab strip button row — splits W evenly across registered tabs.
        int btnW = W / tabs.size();
        int x = left;
        for (TabletTab tab : tabs) {
            Button b = Button.builder(tab.label(), btn -> setActive(tab))
                    .bounds(x, top, btnW, TAB_H).build();
            this.addRenderableWidget(b);
            x += btnW;
        }
        // Init active tab into the content area below the strip.
        int contentX = left + CONTENT_PAD;
        int contentY = top + TAB_H + CONTENT_PAD;
        int contentW = W - 2 * CONTENT_PAD;
        int contentH = H - TAB_H - 2 * CONTENT_PAD;
        // Only the active tab is initialised. The other tabs mount nothing until they are
        // selected.
        activeTab.init(contentX, contentY, contentW, contentH, this);
    }

    /** Mount a widget owned by the active tab so the base Screen routes input and rendering. */
    public <T extends AbstractWidget> T mountWidget(T widget) {
        return this.addRenderableWidget(widget);
    }

    private void setActive(TabletTab tab) {
        // Re-selecting the current tab sends no packet and does not rebuild.
        if (activeTab == tab) return;
        // The old tab is told before the switch so it can release its state while it is still
        // active.
        activeTab.onDeactivate();
        activeTab = tab;
        // Persist last-active selection on the server.
        PlayerWalkthroughProgress prog = ClientWalkthroughCache.INSTANCE.progress();
        // "" stands for no focused phase, the same value applyProgressFromServer treats as
        // unfocused.
        sendToServer(new FocusPhasePayload(prog.focusedPhaseId().orElse(""), tab.id()));
        // Re-runs init, which rebuilds the tab buttons and initialises the newly active tab.
        this.rebuildWidgets();
    }

    // ---- Server-mediated helpers used by tabs ----

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // With no connection the payload is silently dropped.
        if (conn != null) conn.send(
                new ServerboundCustomPayloadPacket(payload));
    }

    public static void runAction(Identifier actionId) {
        sendToServer(new RunActionPayload(actionId, new CompoundTag()));
    }

    public static void runAction(Identifier actionId, CompoundTag args) {
        sendToServer(new RunActionPayload(actionId, args));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Outer border + panel
        gfx.fill(left - 2, top - 2, left + W + 2, top + H + 2, 0xFF101010);
        gfx.fill(left, top, left + W, top + H, 0xE8202028);
        // Separator line under the tab strip
        gfx.fill(left, top + TAB_H, left + W, top + TAB_H + 1, 0xFF808080);

        activeTab.render(gfx, mouseX, mouseY, partialTick);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Mounted widgets get clicks first. The tab only sees clicks that no widget handled.
        if (super.mouseClicked(event, doubleClick)) return true;
        return activeTab.mouseClicked(event.x(), event.y(), event.button());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling goes the opposite way: the tab gets first claim before the base Screen.
        if (activeTab.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a singleplayer world running while the tablet is open.
        return false;
    }
}
