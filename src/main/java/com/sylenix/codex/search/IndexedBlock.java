package com.sylenix.codex.search;

/**
 * One indexed block ready for case-folded substring matching.
 *
 * @param blockIndex the block's index within its page
 * @param textLower  the block's search-relevant text in lowercase
 * @param textOrig   the verbatim original text, used to extract a snippet
 *                   for the panel result list
 */
public record IndexedBlock(int blockIndex, String textLower, String textOrig) {}
