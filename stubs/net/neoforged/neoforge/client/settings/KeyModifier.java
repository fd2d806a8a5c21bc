// Stand-in for the host's net.neoforged.neoforge.client.settings.KeyModifier, written from this project's calls.
package net.neoforged.neoforge.client.settings;

/** The modifier key that must be held with a key mapping. */
public enum KeyModifier {
    CONTROL,
    SHIFT,
    ALT,
    NONE
}
