// Stand-in for the host's net.minecraft.client.multiplayer.MultiPlayerGameMode, written from this project's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * What the client's clicks on menus do: they reach the server player's open menu in this
 * process (the menu whose containerId matches), as the host's packets would.
 */
public class MultiPlayerGameMode {
    /** Presses menu button {@code buttonId} of the server's open menu {@code containerId}. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = ClientPacketListener.serverPlayer();
        if (sp != null && sp.containerMenu != null && sp.containerMenu.containerId == containerId
                && sp.containerMenu.stillValid(sp)) {
            if (sp.containerMenu.clickMenuButton(sp, buttonId)) {
                sp.containerMenu.broadcastChanges();
            }
        }
    }

    /** A slot click: runs on the server's menu, then on the client's own copy. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        ServerPlayer sp = ClientPacketListener.serverPlayer();
        if (sp != null && sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.clicked(slotId, button, clickType, sp);
            sp.containerMenu.broadcastChanges();
        }
        AbstractContainerMenu own = player.containerMenu;
        if (own != null && own.containerId == containerId && (sp == null || own != sp.containerMenu)) {
            own.clicked(slotId, button, clickType, player);
        }
    }
}
