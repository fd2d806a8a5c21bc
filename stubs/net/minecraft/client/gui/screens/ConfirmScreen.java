// Stand-in for the host's net.minecraft.client.gui.screens.ConfirmScreen, written from this project's calls.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A yes/no question: its two buttons call the callback with true or false. */
public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;
    protected Component yesButton;
    protected Component noButton;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        this(callback, title, message, Component.translatable("gui.yes"), Component.translatable("gui.no"));
    }

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yes;
        this.noButton = no;
    }

    public Component getMessage() {
        return message;
    }

    @Override
    protected void init() {
        // Only the yes and no buttons are added; unlike the host screen, no message text is laid
        // out and there is no setDelay button delay.
        addRenderableWidget(Button.builder(yesButton, b -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(noButton, b -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
