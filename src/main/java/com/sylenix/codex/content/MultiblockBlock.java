package com.sylenix.codex.content;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Multiblock structure preview, with an optional controller block. */
public record MultiblockBlock(Identifier patternId, @Nullable Identifier controllerId) implements CodexBlock {}
