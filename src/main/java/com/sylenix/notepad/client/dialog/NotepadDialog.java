package com.sylenix.notepad.client.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * Base for the inline notepad dialogs (pickers and prompts) drawn over the notepad screen.
 *
 * <p>Subclasses are stateful UI objects: they track scroll, hover, and selection across frames,
 * size themselves based on the frame passed to {@link #render}, and flip {@link #isClosed()}
 * through {@link #markClosed()} when the user dismisses them.
 */
public abstract class NotepadDialog {

    /** Dialog-owned widgets registered on open and removed on close. */
    protected final List<AbstractWidget> widgets = new ArrayList<>();

    /** Set once the dialog has been dismissed. */
    private boolean closed = false;

    /** Mounts the dialog's widgets through the given callback. */
    public void onOpen(Consumer<AbstractWidget> mount) {
        // Widgets are mounted in list order, so a subclass must fill the list before onOpen is
        // called.
        for (AbstractWidget w : widgets) mount.accept(w);
    }

    /** Unmounts the dialog's widgets in mount order and forgets them. */
    public void onClose(Consumer<AbstractWidget> unmount) {
        for (AbstractWidget w : widgets) unmount.accept(w);
        // Clearing after unmounting means a second onClose unmounts nothing.
        widgets.clear();
    }

    /** Widget that should receive keyboard focus, or null if the dialog has none. */
    public AbstractWidget initialFocus() { return null; }

    /** Dialog computes its own bounds from the passed frame dims and draws into the graphics. */
    public abstract void render(GuiGraphicsExtractor gfx, Font font, int frameLeft, int frameTop, int frameW, int frameH, int mouseX, int mouseY);

    /** Mouse click dispatch; returns true if the click was handled. */
    public abstract boolean mouseClicked(MouseButtonEvent event);

    /** Keyboard dispatch; returns true if the key was handled. */
    public abstract boolean keyPressed(KeyEvent event);

    /** Scroll wheel; default is NOOP so simple prompts can ignore. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    /** True once the dialog has decided to close. */
    public final boolean isClosed() { return closed; }

    /**
     * This is one-way: nothing in this class resets closed to false, so a closed dialog stays
     * closed.
     */
    protected final void markClosed() { this.closed = true; }

    /**
     * Area of the dialog that accepts items dropped from JEI.
     * Returning {@link Optional#empty()} disables drop-target behavior for this dialog.
     */
    public Optional<Rect2i> jeiDropTargetRect() { return Optional.empty(); }

    /** Receives an item stack dropped from JEI; does nothing by default. */
    public void acceptJeiPick(ItemStack stack) { /* NOOP default */ }

}
