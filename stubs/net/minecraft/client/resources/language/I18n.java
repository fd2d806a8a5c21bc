// Stand-in for the host's net.minecraft.client.resources.language.I18n, written from this project's calls.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

/** Translates keys with the client language (the same text Component.translatable gives). */
public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    public static boolean exists(String key) {
        return !get(key).equals(key);
    }
}
