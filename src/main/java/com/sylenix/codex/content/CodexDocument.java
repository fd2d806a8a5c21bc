package com.sylenix.codex.content;

import com.sylenix.codex.content.parser.PageFrontMatter;

import java.util.List;

import net.minecraft.resources.Identifier;

/** A parsed, immutable page. */
public record CodexDocument(Identifier pageId, PageFrontMatter frontMatter, List<CodexBlock> blocks) {}
