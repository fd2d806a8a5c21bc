package com.sylenix.codex;

import com.sylenix.codex.tab.Tab;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Opaque record of where the user was, for back/forward. */
public record HistoryEntry(@Nullable Identifier pageId, int scrollY, Tab tab) {
	/**
	 * The component is nullable, though CodexNavState only ever builds entries with a non-null
	 * page.
	 */
	@Nullable
	public Identifier pageId() {
		return pageId;
	}
}
