// Stand-in for the host's net.minecraft.network.chat.contents.TranslatableContents, written from this project's calls.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

import java.util.Arrays;

/**
 * A translation key with its arguments. The text is the en_us.json entry for the key (or the
 * fallback, or the key itself) with %s / %1$s replaced by the arguments and %% by %.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        return format(pattern, args);
    }

    /** Replaces %s, %n$s and %% in the pattern; a bad pattern is returned as it is. */
    public static String format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                i++;
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                sb.append('%');
                i += 2;
            } else if (d == 's') {
                sb.append(argText(args, next++));
                i += 2;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                    j++;
                }
                if (j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    sb.append(argText(args, index));
                    i = j + 2;
                } else {
                    sb.append(c);
                    i++;
                }
            } else {
                // A % followed by any other character is copied as it stands here, while
                // Minecraft's TranslatableContents treats an unsupported conversion as a format
                // error and shows the raw pattern.
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static String argText(Object[] args, int index) {
        // An index outside the arguments yields an empty string in this stub, whereas Minecraft's
        // TranslatableContents rejects it and shows the raw pattern instead.
        if (args == null || index < 0 || index >= args.length) {
            return "";
        }
        Object a = args[index];
        if (a instanceof FormattedText t) {
            return t.getString();
        }
        return String.valueOf(a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key)
                && java.util.Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
