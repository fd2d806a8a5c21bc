// Stand-in for the host's net.minecraft.client.gui.screens.inventory.InventoryScreen, written from this project's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

/** The player's inventory screen; the project only uses its entity-portrait helper. */
public final class InventoryScreen {
    private InventoryScreen() {
    }

    /** Draws an entity in a box, turned toward the mouse; draws nothing in the stand-in. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1,
            int y1, int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
    }
}
