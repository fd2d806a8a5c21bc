package com.sylenix.codex.content;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A diagram texture with an optional caption and display size.
 */
public record DiagramBlock(
        Identifier texture,
        @Nullable String caption,
        int width,
        int height) implements CodexBlock {}
