// Stand-in for the host's com.mojang.brigadier.context.ParsedCommandNode, written from this project's calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node that matched, with where it matched. */
public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {

    public StringRange getRange() {
        return range;
    }
}
