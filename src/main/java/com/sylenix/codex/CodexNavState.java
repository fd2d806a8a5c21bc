/*
 * Singleton holding the Codex screen's navigation: active tab, current page, per-tab scroll,
 * sidebar scroll and expansion, the HUD flag, and bounded back/forward stacks. Setters for tab,
 * page and HUD push an updated copy of ClientCodexState immediately. Active-tab scroll goes
 * through a debounced write, while sidebar state stays in memory. restoreFromSync loads saved
 * values directly into the fields without writing back, and reset returns everything to defaults.
 */
package com.sylenix.codex;

import com.sylenix.codex.attachment.PlayerCodexState;
import com.sylenix.codex.client.ClientCodexState;
import com.sylenix.codex.tab.Tab;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side navigation / UI state for the Codex screen. Mostly in-memory, but
 * tab, page, scroll and HUD toggle are written to server-synced
 * {@code ClientCodexState} so they persist across sessions. Single source of truth
 * for which tab is active and which page is selected.
 *
 * <p>History stacks (back/forward) are session-only and never persisted.
 */
public final class CodexNavState {

	public static final CodexNavState INSTANCE = new CodexNavState();

	private Tab activeTab = Tab.HOME;
	@Nullable private Identifier currentPageId;
	/**
	 * Every tab gets an entry, filled with 0 in the constructor and in reset, so scrollFor's
	 * default matters only for a missing key.
	 */
	private final Map<Tab, Integer> scrollByTab = new EnumMap<>(Tab.class);
	private int sidebarScrollY = 0;
	private final Set<Identifier> expandedSidebarNodes = new HashSet<>();
	private boolean hudEnabled = true;
	private boolean restored = false;

	private static final int HISTORY_CAPACITY = 32;
	/**
	 * Both stacks treat the head as the newest end via push/pop. At 32 entries the oldest one, at
	 * the tail, is dropped before a push.
	 */
	private final ArrayDeque<HistoryEntry> back = new ArrayDeque<>(HISTORY_CAPACITY);
	private final ArrayDeque<HistoryEntry> forward = new ArrayDeque<>(HISTORY_CAPACITY);

	private CodexNavState() {
		for (Tab t : Tab.values()) scrollByTab.put(t, 0);
	}

	// ---- Tab ----------------------------------------------------------

	public Tab activeTab() {
		return activeTab;
	}

	public void setActiveTab(Tab tab) {
		this.activeTab = tab;
		// Saves the tab's ordinal, which restoreFromSync later clamps into range.
		ClientCodexState.writeImmediate(ClientCodexState.get().withTab(tab.ordinal()));
	}

	// ---- Page ---------------------------------------------------------

	@Nullable
	public Identifier currentPageId() {
		return currentPageId;
	}

	public void setCurrentPageId(@Nullable Identifier pageId) {
		this.currentPageId = pageId;
		// A null page is stored as an empty string, and restoreFromSync maps an empty string back
		// to null. The active tab's scroll is saved alongside the page.
		ClientCodexState.writeImmediate(ClientCodexState.get().withPage(pageId == null ? "" : pageId.toString(), scrollFor(activeTab)));
	}

	// ---- Scroll -------------------------------------------------------

	public int scrollFor(Tab tab) {
		return scrollByTab.getOrDefault(tab, 0);
	}

	public void setScroll(Tab tab, int pixels) {
		// Negative values clamp to 0. Only the active tab's scroll is synced; other tabs keep
		// theirs in memory.
		int clamped = Math.max(0, pixels);
		scrollByTab.put(tab, clamped);
		if (tab == activeTab) {
			ClientCodexState.writeScrollDebounced(clamped);
		}
	}

	public int sidebarScroll() {
		return sidebarScrollY;
	}

	public void setSidebarScroll(int pixels) {
		this.sidebarScrollY = Math.max(0, pixels);
	}

	// ---- Sidebar expansion -------------------------------------------

	public boolean isExpanded(Identifier nodeId) {
		return expandedSidebarNodes.contains(nodeId);
	}

	public void setExpanded(Identifier nodeId, boolean expanded) {
		if (expanded) expandedSidebarNodes.add(nodeId);
		else expandedSidebarNodes.remove(nodeId);
	}

	public void toggleExpanded(Identifier nodeId) {
		// Set.add returns false when the node is already present, and in that case the node is
		// removed, so each call flips its expanded state.
		if (!expandedSidebarNodes.add(nodeId)) expandedSidebarNodes.remove(nodeId);
	}

	// ---- HUD ----------------------------------------------------------

	public boolean hudEnabled() {
		return hudEnabled;
	}

	public void setHudEnabled(boolean enabled) {
		this.hudEnabled = enabled;
		ClientCodexState.writeImmediate(ClientCodexState.get().withHud(enabled));
	}

	// ---- History ------------------------------------------------------

	public void pushHistoryFromCurrent() {
		// Snapshot current {tab, page, scroll} before the caller mutates anything,
		// so back returns to exactly where the user just was.
		if (currentPageId == null) return;
		// Nothing is pushed when no page is selected. A fresh push clears the forward stack,
		// because new navigation invalidates the old forward path.
		HistoryEntry entry = new HistoryEntry(currentPageId, scrollFor(activeTab), activeTab);
		if (back.size() == HISTORY_CAPACITY) back.removeLast();
		back.push(entry);
		forward.clear();
	}

	public boolean canGoBack() {
		return !back.isEmpty();
	}

	public boolean canGoForward() {
		return !forward.isEmpty();
	}

	@Nullable
	public HistoryEntry popBack() {
		if (back.isEmpty()) return null;
		// The location being left goes onto the opposite stack. Going back from B to A puts B on
		// forward, and popForward then puts A back. The caller applies the returned entry; this
		// method only moves stack entries.
		HistoryEntry current = currentPageId == null ? null
				: new HistoryEntry(currentPageId, scrollFor(activeTab), activeTab);
		if (current != null) {
			if (forward.size() == HISTORY_CAPACITY) forward.removeLast();
			forward.push(current);
		}
		return back.pop();
	}

	@Nullable
	public HistoryEntry popForward() {
		if (forward.isEmpty()) return null;
		HistoryEntry current = currentPageId == null ? null
				: new HistoryEntry(currentPageId, scrollFor(activeTab), activeTab);
		if (current != null) {
			if (back.size() == HISTORY_CAPACITY) back.removeLast();
			back.push(current);
		}
		return forward.pop();
	}

	// ---- Persistence restoration -------------------------------------

	/**
	 * Pulls the synced values into the live-session state and marks it restored.
	 */
	public void restoreFromSync(PlayerCodexState synced) {
		Tab[] tabs = Tab.values();
		// Clamps the saved index into the enum's range. If Tab had five constants, 99 would pick
		// index 4, and negative values pick the first tab.
		int idx = Math.max(0, Math.min(synced.lastTabIndex(), tabs.length - 1));
		this.activeTab = tabs[idx];
		// Identifier.tryParse gives null for a malformed id, which leaves no page selected.
		this.currentPageId = synced.lastPageId().isEmpty() ? null : Identifier.tryParse(synced.lastPageId());
		// Only the restored active tab receives the saved scroll; other tabs keep their current
		// values.
		this.scrollByTab.put(this.activeTab, Math.max(0, synced.lastScrollY()));
		this.hudEnabled = synced.hudEnabled();
		this.restored = true;
	}

	public boolean isRestored() {
		return restored;
	}

	/** Clears all state, including the restored flag and history. */
	public void reset() {
		activeTab = Tab.HOME;
		currentPageId = null;
		// Clearing and then refilling keeps every tab's scroll entry present.
		scrollByTab.clear();
		for (Tab t : Tab.values()) scrollByTab.put(t, 0);
		sidebarScrollY = 0;
		expandedSidebarNodes.clear();
		hudEnabled = true;
		restored = false;
		back.clear();
		forward.clear();
	}
}
