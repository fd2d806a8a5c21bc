/*
 * Startup wiring for the Codex. bootstrap touches the player-data attachments, registers the sync
 * handlers on the mod event bus, and hooks player login so each joining player is sent codex data.
 * bootstrapClient fills the block-level and inline tag-compiler registries used when Codex pages
 * are compiled.
 */
package com.sylenix.codex;

import com.sylenix.codex.attachment.CodexAttachments;
import com.sylenix.codex.content.parser.InlineTagCompilerRegistry;
import com.sylenix.codex.content.parser.TagCompilerRegistry;
import com.sylenix.codex.content.tags.DiagramTagCompiler;
import com.sylenix.codex.content.tags.ItemIconInlineTagCompiler;
import com.sylenix.codex.content.tags.ItemIconTagCompiler;
import com.sylenix.codex.content.tags.MarginNoteTagCompiler;
import com.sylenix.codex.content.tags.MultiblockTagCompiler;
import com.sylenix.codex.content.tags.RecipeInlineTagCompiler;
import com.sylenix.codex.content.tags.RecipeTagCompiler;
import com.sylenix.codex.content.tags.ResearchGateTagCompiler;
import com.sylenix.codex.content.tags.ResearchHintTagCompiler;
import com.sylenix.codex.content.tags.ResearchMapEmbedTagCompiler;
import com.sylenix.codex.network.CodexSync;
import com.sylenix.platform.event.PlatformEvents;

import net.neoforged.bus.api.IEventBus;

/**
 * Wires the Field Journal: player data, sync packets, and client content tags.
 */
public final class SylenixCodex {

	private SylenixCodex() {
	}

	public static void bootstrap(IEventBus modEventBus) {
		CodexAttachments.touch();
		CodexSync.register(modEventBus);
		// The method reference runs on every player login, sending that player the codex sync
		// data.
		PlatformEvents.onPlayerLoggedIn(CodexSync::sendTo);
	}

	public static void bootstrapClient() {
		// Block tag compilers go into TagCompilerRegistry and inline ones into
		// InlineTagCompilerRegistry. A new tag has to be registered in the matching registry here.
		TagCompilerRegistry.INSTANCE.register(new ResearchGateTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new ResearchHintTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new RecipeTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new ItemIconTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new MarginNoteTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new DiagramTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new MultiblockTagCompiler());
		TagCompilerRegistry.INSTANCE.register(new ResearchMapEmbedTagCompiler());

		InlineTagCompilerRegistry.INSTANCE.register(new ItemIconInlineTagCompiler());
		InlineTagCompilerRegistry.INSTANCE.register(new RecipeInlineTagCompiler());
	}
}
