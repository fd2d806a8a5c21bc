package com.sylenix.codex.search;

import net.minecraft.resources.Identifier;

/**
 * One indexed research node, ready for case-folded substring matching.
 *
 * @param nodeId      the node's id
 * @param name        original (mixed-case) name
 * @param nameLower   same string in lowercase, for case-insensitive matching
 * @param tier        the node's tier
 */
public record IndexedNode(Identifier nodeId, String name, String nameLower, int tier) {}
