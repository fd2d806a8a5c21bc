/*
 * Registers the field journal item through the shared item registry. touch has an empty body, and
 * calling it loads the class so the static registration runs.
 */
package com.sylenix.codex;

import com.sylenix.platform.registry.PlatformRegistries;

import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registrations for Codex tools and journals.
 */
public final class CodexItems {

	private CodexItems() {
	}

	public static final DeferredItem<CodexItem> FIELD_JOURNAL = PlatformRegistries.ITEMS.registerItem(
			"field_journal",
			CodexItem::new
	);

	public static void touch() {
	}
}
