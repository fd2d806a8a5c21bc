// Stand-in for the host's net.minecraft.util.TriState, written from this project's calls.
package net.minecraft.util;

/** Yes, no, or leave it to the default. */
public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;

    public boolean isTrue() {
        return this == TRUE;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    public boolean isFalse() {
        return this == FALSE;
    }

    public static TriState of(boolean value) {
        return value ? TRUE : FALSE;
    }
}
