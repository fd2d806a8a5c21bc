package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * Substitute the Sylenix lang token {@code {district}} with the
 * player's district name.
 *
 * <p>{@code Component.translatable} only substitutes positional
 * {@code %s}/{@code %1$s} placeholders, not the {@code {district}} brace
 * token, so this pass works on each node's rendered text and rebuilds
 * the component tree where needed.
 */
public final class LangSubst {

    private static final String DISTRICT_TOKEN = "{district}";

    private LangSubst() {}

    /**
     * Substitute the district token throughout {@code source}. Returns
     * {@code source} unchanged when either argument is null.
     */
    public static Component format(Component source, Player player) {
        // A null player leaves the token unreplaced in the result.
        if (player == null || source == null) return source;
        String dn = districtName(player);
        return walk(source, dn);
    }

    /** String variant of {@link #format(Component, Player)}. */
    public static String formatString(String source, Player player) {
        if (player == null || source == null) return source;
        // The attachment is read only when the token actually occurs.
        if (!source.contains(DISTRICT_TOKEN)) return source;
        return source.replace(DISTRICT_TOKEN, districtName(player));
    }

    private static String districtName(Player player) {
        return CorrespondenceAttachments.district(player).name();
    }

    /**
     * Walk the component tree, replacing the district token in each
     * node's text and rebuilding the node as a literal where a
     * replacement happens. Leaf nodes without the token are returned
     * as-is.
     */
    private static Component walk(Component c, String dn) {
        // Text of this node alone, without its siblings.
        String contents = c.plainCopy().getString();
        // Each node is checked alone. A token split across two sibling nodes is never replaced.
        boolean needsSub = contents.contains(DISTRICT_TOKEN);
        // A leaf with no token keeps its identity; no copy is made.
        if (!needsSub && c.getSiblings().isEmpty()) return c;

        MutableComponent rebuilt;
        if (needsSub) {
            // The node becomes a literal with the translated text already resolved. For example,
            // "Welcome to {district}" with district "North" becomes the literal "Welcome to
            // North".
            rebuilt = Component.literal(contents.replace(DISTRICT_TOKEN, dn));
        } else {
            // plainCopy keeps the node's own contents but drops its siblings, which are re-added
            // below after their own pass.
            rebuilt = c.plainCopy();
        }
        // Keep the original node's style.
        rebuilt.withStyle(c.getStyle());

        // Each sibling gets its own substitution pass.
        List<Component> sibs = c.getSiblings();
        // Recursing rebuilds every node on the path, so the result is a new tree whenever any
        // sibling exists.
        for (Component sib : sibs) rebuilt.append(walk(sib, dn));
        return rebuilt;
    }
}
