/*
 * Draws the Expedition Post panel and turns button clicks into server requests, reading everything
 * it shows from the block entity that menu.be() returns rather than from local fields. Each of the
 * five buttons sends a payload holding only menu.pos(), and the server decides what that action
 * means. The screen keeps no copy of mode, route or state, so on each frame it recomputes the
 * status line and resets which mode-dependent buttons are visible. While be() is null, the status
 * reads idle and the order and destination buttons stay hidden.
 */
package com.sylenix.npc.menu.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.economy.Coins;
import com.sylenix.npc.menu.ExpeditionPostMenu;
import com.sylenix.npc.network.ExpeditionDestinationPayload;
import com.sylenix.npc.network.ExpeditionDispatchPayload;
import com.sylenix.npc.network.ExpeditionModePayload;
import com.sylenix.npc.network.ExpeditionOrderPayload;
import com.sylenix.npc.network.ExpeditionRoutePayload;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.expedition.ExpeditionState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Client screen for the Expedition Post.
 *
 * <p>Renders the mode-aware UI: title, status line, slot strips and 5 action buttons (Change Mode,
 * Cycle Route, Post Order, Set Dest, Dispatch). The order and destination buttons are hidden when
 * the current mode is not buyer or courier respectively.
 */
public class ExpeditionPostScreen extends AbstractContainerScreen<ExpeditionPostMenu> {

    /**
     * Panel size passed to the superclass; leftPos and topPos centre this 260×206 area, and every
     * painted offset below is relative to them.
     */
    private static final int IMG_W = 260;
    private static final int IMG_H = 206;

    private Button modeButton;
    private Button routeButton;
    private Button orderButton;
    private Button destButton;
    private Button dispatchButton;

    public ExpeditionPostScreen(ExpeditionPostMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // The vanilla title label is moved out of view because extractRenderState draws the title
        // itself at topPos + 14 in the theme's colour.
        this.titleLabelY = -1000;
        // Places the vanilla inventory label far above the panel, out of view.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // Clicks change nothing on the client; any result shows up only once the block entity's
        // synced data changes and the next frame reads it.
        modeButton = Button.builder(Component.translatable("sylenix.menu.expedition_post.mode"),
                b -> sendToServer(new ExpeditionModePayload(menu.pos()))
        ).bounds(leftPos + 16, topPos + 96, 54, 18).build();

        routeButton = Button.builder(Component.translatable("sylenix.menu.expedition_post.route"),
                b -> sendToServer(new ExpeditionRoutePayload(menu.pos()))
        ).bounds(leftPos + 72, topPos + 96, 54, 18).build();

        orderButton = Button.builder(Component.translatable("sylenix.menu.expedition_post.order"),
                b -> sendToServer(new ExpeditionOrderPayload(menu.pos()))
        ).bounds(leftPos + 128, topPos + 96, 54, 18).build();

        // Shares its bounds with orderButton; at most one of the two is visible, since be.mode()
        // can equal only one of BUYER or COURIER.
        destButton = Button.builder(Component.translatable("sylenix.menu.expedition_post.destination"),
                b -> sendToServer(new ExpeditionDestinationPayload(menu.pos()))
        ).bounds(leftPos + 128, topPos + 96, 54, 18).build();

        dispatchButton = Button.builder(Component.translatable("sylenix.menu.expedition_post.dispatch"),
                b -> sendToServer(new ExpeditionDispatchPayload(menu.pos()))
        ).bounds(leftPos + 184, topPos + 96, 56, 18).build();

        // Order and destination buttons only apply to buyer and courier modes.
        orderButton.visible = isBuyerMode();
        destButton.visible = isCourierMode();

        addRenderableWidget(modeButton);
        addRenderableWidget(routeButton);
        addRenderableWidget(orderButton);
        addRenderableWidget(destButton);
        addRenderableWidget(dispatchButton);
    }

    /**
     * A null block entity counts as not buyer, which keeps the order button hidden until the
     * client has resolved it.
     */
    private boolean isBuyerMode() {
        ExpeditionPostBlockEntity be = menu.be();
        return be != null && be.mode() == Profession.BUYER;
    }

    private boolean isCourierMode() {
        ExpeditionPostBlockEntity be = menu.be();
        return be != null && be.mode() == Profession.COURIER;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Refresh widget visibility before painting (the mode may have changed since init).
        if (orderButton != null) orderButton.visible = isBuyerMode();
        if (destButton != null) destButton.visible = isCourierMode();

        // Panel chrome.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Title + status line.
        gfx.text(font, title, leftPos + 8, topPos + 14, theme.titleColor(), shadow);
        theme.paintRule(gfx, leftPos + 8, topPos + 22, imageWidth - 16);
        gfx.text(font, statusLine(), leftPos + 8, topPos + 28, theme.mutedColor(), shadow);

        // Buffer grid (9 slots).
        for (int i = 0; i < 9; i++) theme.paintSlotInset(gfx, leftPos + 16 + i * 18, topPos + 40);
        // Explorer-mode: a muted band over the grid plus a one-liner naming the locked state.
        ExpeditionPostBlockEntity beForGrid = menu.be();
        if (beForGrid != null && beForGrid.mode() == Profession.EXPLORER) {
            // The band spans 162 pixels, the nine 18-pixel slots of the buffer grid, and 16 pixels
            // down from topPos + 40, so only that strip is shaded.
            gfx.fill(leftPos + 16, topPos + 40, leftPos + 16 + 162, topPos + 56, 0xB0202020);
            gfx.text(font, Component.translatable("sylenix.menu.expedition_post.explorer_locked"),
                    leftPos + 20, topPos + 44, theme.mutedColor(), shadow);
        }

        // Good grid (4 slots).
        for (int i = 0; i < 4; i++) theme.paintSlotInset(gfx, leftPos + 16 + i * 18, topPos + 72);

        // Three-slot strip at the right of the panel, drawn in every mode.
        for (int i = 0; i < 3; i++) theme.paintSlotInset(gfx, leftPos + 196 + i * 18, topPos + 56);

        // Player inventory (3 rows × 9).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + 16 + col * 18, topPos + 124 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + 16 + col * 18, topPos + 184);
        }

        // Called after the custom painting so the superclass draws slot contents and overlays on
        // top of the insets painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Picks the message first by expedition state (away, returned, otherwise) and then, for the
     * remaining states, by the post's mode; a null block entity gives the idle text.
     */
    private Component statusLine() {
        ExpeditionPostBlockEntity be = menu.be();
        if (be == null) return Component.translatable("sylenix.menu.expedition_post.status.idle");

        ExpeditionState state = be.state();
        // Only the path of the route id is shown; with no route selected a dash fills the slot in
        // the away, buyer, explorer and merchant messages.
        String route = be.selectedRoute() != null ? be.selectedRoute().getPath() : "—";
        switch (state) {
            case AWAY -> {
                long now = Minecraft.getInstance().level != null
                        ? Minecraft.getInstance().level.getGameTime()
                        : 0L;
                // Remaining ticks are clamped at zero so an overdue return reads 0:00 rather than
                // a negative time; with no client level, now is 0 and the full return time is
                // used.
                long remain = Math.max(0, be.returnGameTime() - now);
                // At 20 ticks per second, 2500 remaining ticks give 125 seconds, formatted as 2:05
                // with the seconds padded to two digits.
                long secs = remain / 20L;
                return Component.translatable("sylenix.menu.expedition_post.status.away",
                        route, String.format("%d:%02d", secs / 60L, secs % 60L));
            }
            case RETURNED -> {
                // Only merchants show a coin payout, clamped at zero; every other mode gets the
                // generic returned-goods text.
                if (be.mode() == Profession.MERCHANT)
                    return Component.translatable("sylenix.menu.expedition_post.status.returned",
                            Integer.valueOf(Math.max(0, be.lastPayout())));
                return Component.translatable("sylenix.menu.expedition_post.status.returned_goods");
            }
            default -> {
                return switch (be.mode()) {
                    case BUYER    -> {
                        // The buyer's budget is the number of sovereign coins found in the sale
                        // cargo, as counted by Coins.count.
                        int budget = Coins.count(be.saleCargo(), Coins.sovereign());
                        Component order = be.orderItem() == null
                                ? Component.translatable("sylenix.menu.expedition_post.order_none")
                                : new ItemStack(BuiltInRegistries.ITEM.getValue(be.orderItem())).getHoverName();
                        yield Component.translatable("sylenix.menu.expedition_post.status.buyer",
                                Integer.valueOf(budget), order, route);
                    }
                    case CARTOGRAPHER -> Component.translatable("sylenix.menu.expedition_post.status.cartographer");
                    case EXPLORER -> Component.translatable("sylenix.menu.expedition_post.status.explorer", route);
                    case COURIER -> {
                        Component d = be.destination() == null
                                ? Component.translatable("sylenix.menu.expedition_post.dest_none")
                                : Component.literal(be.destination().pos().toShortString());
                        yield Component.translatable("sylenix.menu.expedition_post.status.courier", d);
                    }
                    // Covers MERCHANT and any mode not named above, all showing the route.
                    default -> Component.translatable("sylenix.menu.expedition_post.status.merchant", route);
                };
            }
        }
    }


    /** Sends a payload to the server if a connection is present. */
    private static void sendToServer(CustomPacketPayload payload) {
        // With no connection the click is silently dropped, since nothing is sent and no error is
        // shown.
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) conn.send(new ServerboundCustomPayloadPacket(payload));
    }
}
