// Part of the host stand-in for NeoForge's client events: names a registered thing for standin.Joined.
package net.neoforged.neoforge.client.event;

import net.minecraft.core.Registry;

/** Names a registered object for the launcher's report: its registry id when it has one. */
final class ClientNames {
    private ClientNames() {
    }

    static <T> String of(Registry<T> registry, T value) {
        try {
            return registry.getResourceKey(value)
                    .map(key -> key.identifier().toString())
                    .orElseGet(() -> String.valueOf(value));
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }
}
