package com.sylenix.codex.content.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pre-parse pass that finds custom Codex tags in raw archive markdown,
 * extracts them, and replaces each with a sentinel the AST walker can match
 * by exact text.
 */
public final class TagSentinelExtractor {

    /**
     * replacedBody holds the keys instead of the tags. sentinels lists them in key order.
     */
    public record Result(String replacedBody, List<TagSentinel> sentinels) {}

    /** Block-tag with explicit closer: <Name attrs>...</Name>; matches across newlines. */
    private static final Pattern BLOCK = Pattern.compile(
            "<([A-Z][A-Za-z0-9]*)((?:\\s+[A-Za-z_][A-Za-z0-9_-]*=\"[^\"]*\")*)\\s*>(.*?)</\\1\\s*>",
            Pattern.DOTALL);

    /** Self-closing tag: <Name attrs />. */
    private static final Pattern SELF_CLOSING = Pattern.compile(
            "<([A-Z][A-Za-z0-9]*)((?:\\s+[A-Za-z_][A-Za-z0-9_-]*=\"[^\"]*\")*)\\s*/>");

    /**
     * Values must be double-quoted and cannot contain a double quote, because there is no
     * escaping.
     */
    private static final Pattern ATTR = Pattern.compile(
            "\\s+([A-Za-z_][A-Za-z0-9_-]*)=\"([^\"]*)\"");

    /**
     * Tag names must start with an uppercase letter, so lowercase HTML tags pass through to
     * CommonMark untouched.
     */
    public static Result extract(String body) {
        List<TagSentinel> sentinels = new ArrayList<>();
        // Block-form tags are replaced first. A self-closing tag inside a block tag's body stays
        // in rawInner and is extracted later, when that body is compiled.
        String s = replaceAll(body, BLOCK, sentinels, true);
        s = replaceAll(s, SELF_CLOSING, sentinels, false);
        return new Result(s, sentinels);
    }

    private static String replaceAll(String input, Pattern pattern,
                                     List<TagSentinel> sentinels, boolean isBlockForm) {
        Matcher m = pattern.matcher(input);
        StringBuilder out = new StringBuilder();
        int lastEnd = 0;
        // Numbering continues from the first pass, so keys never collide. For example, two block
        // tags take 0 and 1, and the first self-closing tag takes 2.
        int counter = sentinels.size();
        // The lazy body and the backreference close at the first matching closer. In
        // <A><A>x</A></A>, the outer tag gets "<A>x" as its body, and the last "</A>" stays as
        // text.
        while (m.find()) {
            out.append(input, lastEnd, m.start());
            String tagName = m.group(1);
            Map<String, String> attrs = parseAttrs(m.group(2));
            String rawInner = isBlockForm ? m.group(3) : "";
            // Only self-closing tags can be inline. Block-form tags always become block sentinels,
            // even when they share a line with other text.
            boolean inline = !isBlockForm && hasSameLineNonWhitespace(input, m.start(), m.end());
            String key = "[[FWCTAG_" + counter++ + "]]";
            sentinels.add(new TagSentinel(tagName, attrs, rawInner, key, inline));
            if (inline) {
                // keep sentinel inline for the inline compilers
                out.append(key);
            } else {
                // surround block sentinel with blank lines so it parses as its own paragraph
                out.append("\n\n").append(key).append("\n\n");
            }
            lastEnd = m.end();
        }
        out.append(input, lastEnd, input.length());
        return out.toString();
    }

    /** True if the line holding [start,end) has any non-whitespace text outside the tag itself. */
    private static boolean hasSameLineNonWhitespace(String input, int start, int end) {
        // walk outward to find line boundaries
        int lineStart = input.lastIndexOf('\n', start - 1) + 1;
        // If there is no newline after the tag, the line runs to the end of input.
        int lineEnd = input.indexOf('\n', end);
        if (lineEnd < 0) lineEnd = input.length();
        // before-tag text
        for (int i = lineStart; i < start; i++) {
            if (!Character.isWhitespace(input.charAt(i))) return true;
        }
        // after-tag text
        for (int i = end; i < lineEnd; i++) {
            if (!Character.isWhitespace(input.charAt(i))) return true;
        }
        return false;
    }

    private static Map<String, String> parseAttrs(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        // No attribute text yields an empty map.
        if (raw == null || raw.isBlank()) return out;
        Matcher m = ATTR.matcher(raw);
        while (m.find()) {
            // A repeated attribute keeps its last value but stays in the position of its first
            // occurrence.
            out.put(m.group(1), m.group(2));
        }
        return out;
    }

    private TagSentinelExtractor() {}
}
