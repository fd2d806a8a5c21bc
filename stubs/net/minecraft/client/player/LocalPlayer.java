// Stand-in for the host's net.minecraft.client.player.LocalPlayer, written from this project's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The player of this client. {@link #syncFromServer} copies what the network would sync from the
 * server's player (position, look, inventory, selected slot, abilities). Closing a menu that is
 * shared with the server player closes it on the server.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();
    public ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Host: copies position, look, inventory, selected slot, abilities and vehicle from the server's player. */
    public void syncFromServer(ServerPlayer server) {
        snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        yHeadRot = server.yHeadRot;
        yBodyRot = server.yBodyRot;
        Inventory mine = getInventory();
        Inventory theirs = server.getInventory();
        for (int i = 0; i < Math.min(mine.getContainerSize(), theirs.getContainerSize()); i++) {
            ItemStack stack = theirs.getItem(i);
            if (!ItemStack.matches(mine.getItem(i), stack)) {
                mine.setItem(i, stack.copy());
            }
        }
        if (mine.getSelectedSlot() != theirs.getSelectedSlot()) {
            mine.setSelectedSlot(theirs.getSelectedSlot());
        }
        getAbilities().instabuild = server.getAbilities().instabuild;
        getAbilities().mayfly = server.getAbilities().mayfly;
        getAbilities().flying = server.getAbilities().flying;
        getAbilities().invulnerable = server.getAbilities().invulnerable;
        getAbilities().mayBuild = server.getAbilities().mayBuild;
        // Riding: the client shares the server's entities, so the local player rides the same vehicle, whose
        // passenger is the server's player (the vehicle's passengers stay as the server has them).
        vehicle = server.getVehicle();
    }

    /** Closes the open menu; a menu shared with the server player is closed there (it runs removed()). */
    @Override
    public void closeContainer() {
        ServerPlayer server = ClientPacketListener.serverPlayer();
        if (containerMenu != inventoryMenu && server != null && server.containerMenu == containerMenu) {
            server.closeContainer();
            containerMenu = inventoryMenu;
            return;
        }
        super.closeContainer();
    }
}
