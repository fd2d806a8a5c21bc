package com.sylenix.codex.registry;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A node in the TOC tree. Children are sorted by {@code position}, then by
 * display label. */
public record PageTreeNode(Identifier pageId, @Nullable String title,
                           int position, List<PageTreeNode> children) {
    public boolean isLeaf() { return children.isEmpty(); }

    /** Display label — frontmatter title if present, otherwise the file name
     * without {@code .md}. */
    public String displayLabel() {
        if (title != null && !title.isBlank()) return title;
        String p = pageId.getPath();
        int slash = p.lastIndexOf('/');
        String stem = slash >= 0 ? p.substring(slash + 1) : p;
        if (stem.endsWith(".md")) stem = stem.substring(0, stem.length() - 3);
        return stem;
    }
}
