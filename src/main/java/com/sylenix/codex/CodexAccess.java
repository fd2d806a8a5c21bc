/*
 * Static client helpers that open the Codex screen at a chosen page, research-map node or tab, and
 * that report the open-codex key binding. Each open call first writes its target into the shared
 * CodexNavState singleton and only then sets a new CodexScreen, so the screen starts from
 * navigation that is already in place. Research nodes resolve to a page through the document
 * registry, with a path-based fallback.
 */
package com.sylenix.codex;

import com.sylenix.codex.client.CodexClientHooks;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.tab.Tab;
import com.sylenix.codex.tab.research.ResearchMapTabContent;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Public entry points for opening the Codex.
 */
public final class CodexAccess {

	private CodexAccess() {
	}

	/**
	 * Returns -1 when the binding is unbound, otherwise the raw key or button code. Callers treat
	 * -1 as no key.
	 */
	public static int openCodexKeyCode() {
		KeyMapping mapping = CodexClientHooks.OPEN_CODEX;
		if (mapping.isUnbound()) {
			return -1;
		}
		return mapping.getKey().getValue();
	}

	public static boolean isOpenCodexKeyHeld() {
		int code = openCodexKeyCode();
		if (code == -1) {
			return false;
		}
		// Mouse buttons are checked through the mapping's own down state, because the window poll
		// below takes keyboard key codes.
		if (CodexClientHooks.OPEN_CODEX.getKey().getType() == InputConstants.Type.MOUSE) {
			return CodexClientHooks.OPEN_CODEX.isDown();
		}
		// For keyboard keys, polls the window's live key state for that code, not the mapping's own pressed state.
		return InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), code);
	}

	public static Component openCodexKeyDisplay() {
		return CodexClientHooks.OPEN_CODEX.getTranslatedKeyMessage();
	}

	public static Identifier pageIdForResearchNode(Identifier nodeId) {
		Identifier declared = CodexDocumentRegistry.INSTANCE.pageIdForNode(nodeId);
		if (declared != null) {
			return declared;
		}
		// Fallback when no page is declared: same namespace, with ".md" appended to the path. For
		// example, sylenix:steel_press becomes sylenix:steel_press.md.
		return Identifier.fromNamespaceAndPath(nodeId.getNamespace(), nodeId.getPath() + ".md");
	}

	public static void openCodexAt(Identifier pageId) {
		CodexNavState.INSTANCE.setActiveTab(Tab.PAGES);
		CodexNavState.INSTANCE.setCurrentPageId(pageId);
		// PAGES is already active here, so setCurrentPageId above synced the previous scroll with
		// the new page. This call then resets the pages scroll to 0 through the debounced write.
		CodexNavState.INSTANCE.setScroll(Tab.PAGES, 0);
		Minecraft.getInstance().setScreen(new CodexScreen());
	}

	public static void openCodexAtResearchNode(Identifier nodeId) {
		openCodexAt(pageIdForResearchNode(nodeId));
	}

	public static void openCodexAtResearchMapNode(Identifier nodeId) {
		CodexNavState.INSTANCE.setActiveTab(Tab.RESEARCH_MAP);
		// The map tab is made active before the screen is created. Centering on the node is queued
		// through ResearchMapTabContent rather than applied here.
		ResearchMapTabContent.requestCenterOn(nodeId, 2);
		Minecraft.getInstance().setScreen(new CodexScreen());
	}

	public static void openCodexAtTab(Tab tab) {
		CodexNavState.INSTANCE.setActiveTab(tab);
		Minecraft.getInstance().setScreen(new CodexScreen());
	}

	/**
	 * Only clears the registry's compiled cache. It neither reopens nor touches the screen that is
	 * currently shown.
	 */
	public static void maybeRefreshOpenCodex() {
		CodexDocumentRegistry.INSTANCE.clearCompiledCache();
	}
}
