/*
 * Block that wraps a single RecipeWidget as page content.
 */
package com.sylenix.codex.content;

import com.sylenix.codex.content.recipe.RecipeWidget;

public record RecipeBlock(RecipeWidget widget) implements CodexBlock {}
