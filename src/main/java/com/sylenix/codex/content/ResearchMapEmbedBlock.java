package com.sylenix.codex.content;

import net.minecraft.resources.Identifier;

/** Inline mini-map of a research subgraph around a focus node. */
public record ResearchMapEmbedBlock(Identifier focusNodeId, int radius) implements CodexBlock {}
