package com.sylenix.codex.content.parser;

import net.minecraft.resources.Identifier;

/**
 * Splits a raw archive page into its front matter (the {@code key: value}
 * lines between two {@code ---} lines at the top) and its markdown body.
 */
public final class FrontMatterExtractor {
    private FrontMatterExtractor() {}

    /**
     * frontMatter is {@link PageFrontMatter#EMPTY} when the page has none. body is the text after
     * the closing {@code ---}, or the whole text.
     */
    public record Result(PageFrontMatter frontMatter, String body) {}

    /**
     * Never throws: malformed values become null (or 0 for position), so a bad page still loads.
     */
    public static Result extract(String rawText) {
        if (rawText == null) return new Result(PageFrontMatter.EMPTY, "");
        String text = rawText.startsWith("\uFEFF") ? rawText.substring(1) : rawText;
        String[] lines = text.split("\n", -1);
        if (lines.length == 0 || !lines[0].strip().equals("---")) {
            return new Result(PageFrontMatter.EMPTY, text);
        }
        int close = -1;
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].strip().equals("---")) { close = i; break; }
        }
        // An opener without a closer is not front matter; the page is all body.
        if (close < 0) return new Result(PageFrontMatter.EMPTY, text);

        String title = null;
        Identifier parent = null;
        int position = 0;
        Identifier iconItem = null;
        Identifier node = null;
        for (int i = 1; i < close; i++) {
            String line = lines[i];
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).strip();
            String value = unquote(line.substring(colon + 1).strip());
            switch (key) {
                case "title" -> title = value.isEmpty() ? null : value;
                case "parent" -> parent = id(value);
                case "position" -> {
                    try { position = Integer.parseInt(value); }
                    catch (NumberFormatException ex) { position = 0; }
                }
                case "icon", "icon_item" -> iconItem = id(value);
                case "node" -> node = id(value);
                default -> { }
            }
        }

        StringBuilder body = new StringBuilder();
        for (int i = close + 1; i < lines.length; i++) {
            if (i > close + 1) body.append('\n');
            body.append(lines[i]);
        }
        return new Result(new PageFrontMatter(title, parent, position, iconItem, node), body.toString());
    }

    private static String unquote(String v) {
        if (v.length() >= 2
                && ((v.startsWith("\"") && v.endsWith("\"")) || (v.startsWith("'") && v.endsWith("'")))) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    /** Same form as in-page links: no ':' means the sylenix namespace. */
    private static Identifier id(String v) {
        if (v == null || v.isBlank()) return null;
        try {
            if (v.contains(":")) return Identifier.parse(v);
            return Identifier.parse("sylenix:" + v);
        } catch (Exception ex) {
            return null;
        }
    }
}
