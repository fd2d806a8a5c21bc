package com.sylenix.compat.jei.handler;

import com.sylenix.notepad.client.NotepadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * JEI ghost-ingredient handler for the {@link NotepadScreen} — when the player
 * drags a JEI item ingredient over the notepad's drop target, the dropped
 * ItemStack is delivered to the notepad.
 *
 * <p>If the screen reports no active drop target, this handler returns
 * <em>no targets</em>.
 */
public final class NotepadGhostIngredientHandler implements IGhostIngredientHandler<NotepadScreen> {

    /**
     * Offers no targets for non-item ingredients, or when the notepad has no active drop target.
     */
    @Override
    public <I> List<Target<I>> getTargetsTyped(NotepadScreen screen,
                                               ITypedIngredient<I> ingredient,
                                               boolean doStart) {
        Optional<ItemStack> stackOpt = ingredient.getItemStack();
        if (stackOpt.isEmpty()) return List.of();
        // Read once to decide whether to offer a target at all. This value becomes the fallback
        // area below.
        java.util.Optional<Rect2i> rect = screen.activeJeiDropTarget();
        if (rect.isEmpty()) return List.of();

        List<Target<I>> targets = new ArrayList<>(1);
        targets.add(new Target<I>() {
            // If the target goes inactive mid-drag, JEI keeps seeing the area captured at drag
            // start.
            @Override public Rect2i getArea() {
                // Re-read each call so JEI sees the live position if the user moves
                // the detached notepad mid-drag.
                return screen.activeJeiDropTarget().orElse(rect.get());
            }
            @Override
            public void accept(I ingredient) {
                // Delivers the stack captured when targets were built, not the accepted argument.
                screen.deliverJeiPick(stackOpt.get());
            }
        });
        return targets;
    }

    /**
     * Targets hold no state beyond the drag, so nothing needs cleanup.
     */
    @Override
    public void onComplete() { /* no-op */ }
}
