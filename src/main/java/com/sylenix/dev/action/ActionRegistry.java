package com.sylenix.dev.action;

import com.sylenix.Sylenix;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mutable registry of {@link DevAction}s.
 *
 * <p>Lazy registration: the {@link ActionRegisterEvent} is posted on the first action lookup.
 */
public final class ActionRegistry {

    /**
     * Insertion order is kept, so actionsView lists actions in the order they were registered.
     * Re-registering an id replaces the action but keeps its original position.
     */
    private static final Map<Identifier, DevAction> ACTIONS = new LinkedHashMap<>();
    private static boolean firedRegisterEvent = false;

    private ActionRegistry() {}

    public static void register(Identifier id, DevAction action) {
        // Does not trigger the event. Actions added after the first lookup are still found.
        ACTIONS.put(id, action);
    }

    public static Map<Identifier, DevAction> actionsView() {
        ensureFired();
        // A read-only view backed by the live map, so later registrations show through.
        return Collections.unmodifiableMap(ACTIONS);
    }

    public static void run(Identifier id, ServerPlayer player, CompoundTag args) {
        ensureFired();
        DevAction action = ACTIONS.get(id);
        if (action == null) {
            Sylenix.LOGGER.warn("[InspectorTablet] Unknown dev action: {}", id);
            return;
        }
        try {
            // Null args become an empty tag, so actions never receive null.
            action.run(player, args == null ? new CompoundTag() : args);
        } catch (Exception e) {
            // Failures are logged and swallowed, so one failing action cannot break its caller.
            // Only the message is logged, not the stack trace.
            Sylenix.LOGGER.warn("[InspectorTablet] Action {} failed: {}", id, e.getMessage());
        }
    }

    private static synchronized void ensureFired() {
        if (firedRegisterEvent) return;
        // The flag is set before posting, so a lookup made from inside a listener does not post
        // the event again.
        firedRegisterEvent = true;
        // Built-in actions are registered via DevActions.registerAll(). The event fires here
        // for any external listeners that want to add their own.
        NeoForge.EVENT_BUS.post(new ActionRegisterEvent(ActionRegistry::register));
    }
}
