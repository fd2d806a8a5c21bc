package com.sylenix.codex.content;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * In-body link to a codex page; {@code hrefPageId} may be null.
 */
public record Link(@Nullable Identifier hrefPageId, List<Inline> content) implements Inline {}
