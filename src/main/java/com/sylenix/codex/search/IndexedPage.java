package com.sylenix.codex.search;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * One indexed page, ready for the {@link Searcher}. Carries title and
 * breadcrumb metadata alongside the indexed blocks.
 *
 * @param pageId     the page's id
 * @param title      original (mixed-case) title for display
 * @param titleLower same title in lowercase, for case-insensitive matching
 * @param breadcrumb chapter path of the page
 * @param blocks     the page's indexed blocks
 */
public record IndexedPage(Identifier pageId,
                           String title,
                           String titleLower,
                           String breadcrumb,
                           List<IndexedBlock> blocks) {}
