// Stand-in for the host's net.minecraft.client.renderer.item.ItemStackRenderState, written from this project's calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** What an item resolved to for drawing: the stack and display context (empty after clear()). */
public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private ItemDisplayContext displayContext = ItemDisplayContext.NONE;

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = ItemDisplayContext.NONE;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    void set(ItemStack stack, ItemDisplayContext context) {
        this.stack = stack.copy();
        this.displayContext = context;
    }

    /** Stand-in: the stack last resolved into this state. */
    public ItemStack stack() {
        return stack;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
