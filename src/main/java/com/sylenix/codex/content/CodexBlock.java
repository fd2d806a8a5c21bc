/*
 * Sealed root of page blocks: only the twelve permitted types may implement it, so switches over a
 * block can be exhaustive.
 */
package com.sylenix.codex.content;

public sealed interface CodexBlock permits HeadingBlock, ParagraphBlock, ListBlock, BlockContainer,
        InlineTextBlock, ItemIconBlock, RecipeBlock, MarginNoteBlock, DiagramBlock,
        MultiblockBlock, ResearchMapEmbedBlock, EmptyBlock {}
