// Stand-in for the host's net.minecraft.client.renderer.item.ItemModelResolver, written from this project's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Resolves an item stack into a render state. */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
            LivingEntity owner, int seed) {
        state.clear();
        if (!stack.isEmpty()) {
            state.set(stack, context);
        }
    }
}
