package com.sylenix.dev.action;

import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/**
 * Posted by {@link ActionRegistry} just before the first action lookup. Listeners may register
 * additional {@link DevAction}s here.
 */
public final class ActionRegisterEvent extends Event {
    private final BiConsumer<Identifier, DevAction> registrar;

    public ActionRegisterEvent(BiConsumer<Identifier, DevAction> registrar) {
        this.registrar = registrar;
    }

    /**
     * Forwards to the registrar supplied by the poster. Through ActionRegistry, a repeated id
     * replaces the earlier action.
     */
    public void register(Identifier id, DevAction action) {
        registrar.accept(id, action);
    }
}
