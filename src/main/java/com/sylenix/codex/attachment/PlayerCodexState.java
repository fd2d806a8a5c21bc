/*
 * Holds one player's Codex screen state as an immutable record: the last page, its scroll and tab,
 * the HUD toggle, and the map tab's camera, pinned node and filter settings. CODEC gives every
 * component a named optional field whose fallback equals the matching DEFAULT value, so a save
 * missing, say, map_zoom decodes with zoom 1.0, and one missing map_pinned_node decodes with no
 * pin. Each with* method builds a new record that copies every component and replaces only those
 * its parameters name. A caller must pass the returned instance on, for example through
 * CodexAttachments.set, for the change to persist.
 */
package com.sylenix.codex.attachment;

import com.sylenix.research.NodeState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player Codex persistent state. Survives death/respawn.
 *
 * <p>Includes map-tab state fields: camera pan/zoom,
 * pinned node, filter collapse flag, active tier and state filter sets, tier-band
 * visibility. Codec uses optional fields with defaults so saves missing any of
 * these fields still decode.</p>
 */
public record PlayerCodexState(
        String lastPageId,
        int lastScrollY,
        int lastTabIndex,
        boolean hudEnabled,
        // ── Map tab persistent fields ──
        double mapPanX,
        double mapPanY,
        double mapZoom,
        Optional<String> mapPinnedNode,
        boolean mapFiltersExpanded,
        Set<Integer> mapTierFilters,
        Set<String> mapStateFilters,
        boolean mapShowTierBands
) {

    // All tiers and all states visible by default.
    private static final Set<Integer> DEFAULT_TIER_FILTERS;
    /**
     * Holds the name() string of each NodeState constant, so stored state filters are compared
     * against enum names, not display text.
     */
    private static final Set<String> DEFAULT_STATE_FILTERS;

    static {
        Set<Integer> tiers = new TreeSet<>();
        // Covers tiers 0 through 7 inclusive, eight entries in all.
        for (int i = 0; i < 8; i++) tiers.add(i);
        DEFAULT_TIER_FILTERS = tiers;

        Set<String> states = new TreeSet<>();
        // One entry per NodeState value at class-load time, so a newly added enum constant is
        // visible by default without any save change.
        for (NodeState st : NodeState.values()) states.add(st.name());
        DEFAULT_STATE_FILTERS = states;
    }

    /** Default = state for a brand-new player. */
    public static final PlayerCodexState DEFAULT = new PlayerCodexState(
            "", 0, 0, true,
            0.0, 0.0, 1.0,
            Optional.empty(),
            false,
            DEFAULT_TIER_FILTERS,
            DEFAULT_STATE_FILTERS,
            true);

    /**
     * The filter sets are written as sorted lists and read back into TreeSets, so duplicates
     * collapse and order is normalized; for example, a stored [3, 1, 3] decodes to {1, 3}. An
     * absent set field falls back to the same shared default set instance that DEFAULT uses.
     */
    public static final MapCodec<PlayerCodexState> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.optionalFieldOf("last_page_id", "").forGetter(PlayerCodexState::lastPageId),
            Codec.INT.optionalFieldOf("last_scroll_y", 0).forGetter(PlayerCodexState::lastScrollY),
            Codec.INT.optionalFieldOf("last_tab_index", 0).forGetter(PlayerCodexState::lastTabIndex),
            Codec.BOOL.optionalFieldOf("hud_enabled", true).forGetter(PlayerCodexState::hudEnabled),

            Codec.DOUBLE.optionalFieldOf("map_pan_x", 0.0).forGetter(PlayerCodexState::mapPanX),
            Codec.DOUBLE.optionalFieldOf("map_pan_y", 0.0).forGetter(PlayerCodexState::mapPanY),
            Codec.DOUBLE.optionalFieldOf("map_zoom", 1.0).forGetter(PlayerCodexState::mapZoom),
            Codec.STRING.optionalFieldOf("map_pinned_node").forGetter(PlayerCodexState::mapPinnedNode),
            Codec.BOOL.optionalFieldOf("map_filters_expanded", false).forGetter(PlayerCodexState::mapFiltersExpanded),

            Codec.INT.listOf().xmap(
                    l -> { Set<Integer> s = new TreeSet<>(l); return s; },
                    s -> s.stream().sorted().toList()
            ).optionalFieldOf("map_tier_filters", DEFAULT_TIER_FILTERS).forGetter(PlayerCodexState::mapTierFilters),

            Codec.STRING.listOf().xmap(
                    l -> { Set<String> s = new TreeSet<>(l); return s; },
                    s -> s.stream().sorted().toList()
            ).optionalFieldOf("map_state_filters", DEFAULT_STATE_FILTERS).forGetter(PlayerCodexState::mapStateFilters),

            Codec.BOOL.optionalFieldOf("map_show_tier_bands", true).forGetter(PlayerCodexState::mapShowTierBands)
    ).apply(inst, PlayerCodexState::new));

    // ── Fluent mutators (records are immutable, so these return new instances) ──

    public PlayerCodexState withPage(String pageId, int scrollY) {
        // Page id and scroll offset are replaced together, so switching page always resets or
        // restores scroll in the same call.
        return new PlayerCodexState(pageId, scrollY, lastTabIndex, hudEnabled,
                mapPanX, mapPanY, mapZoom, mapPinnedNode, mapFiltersExpanded,
                mapTierFilters, mapStateFilters, mapShowTierBands);
    }

    public PlayerCodexState withTab(int tabIndex) {
        return new PlayerCodexState(lastPageId, lastScrollY, tabIndex, hudEnabled,
                mapPanX, mapPanY, mapZoom, mapPinnedNode, mapFiltersExpanded,
                mapTierFilters, mapStateFilters, mapShowTierBands);
    }

    public PlayerCodexState withHud(boolean enabled) {
        return new PlayerCodexState(lastPageId, lastScrollY, lastTabIndex, enabled,
                mapPanX, mapPanY, mapZoom, mapPinnedNode, mapFiltersExpanded,
                mapTierFilters, mapStateFilters, mapShowTierBands);
    }

    public PlayerCodexState withMapCamera(double panX, double panY, double zoom) {
        return new PlayerCodexState(lastPageId, lastScrollY, lastTabIndex, hudEnabled,
                panX, panY, zoom, mapPinnedNode, mapFiltersExpanded,
                mapTierFilters, mapStateFilters, mapShowTierBands);
    }

    public PlayerCodexState withMapPin(@Nullable Identifier id) {
        // A null id clears the pin; otherwise the Identifier is kept in its toString form, the
        // same string that CODEC writes under map_pinned_node.
        return new PlayerCodexState(lastPageId, lastScrollY, lastTabIndex, hudEnabled,
                mapPanX, mapPanY, mapZoom,
                id == null ? Optional.empty() : Optional.of(id.toString()),
                mapFiltersExpanded,
                mapTierFilters, mapStateFilters, mapShowTierBands);
    }

    public PlayerCodexState withMapFilters(boolean expanded, Set<Integer> tiers, Set<String> states, boolean showBands) {
        // The three booleans and both sets are replaced in one step; the sets are stored as the
        // references passed in, with no copy made here.
        return new PlayerCodexState(lastPageId, lastScrollY, lastTabIndex, hudEnabled,
                mapPanX, mapPanY, mapZoom, mapPinnedNode, expanded, tiers, states, showBands);
    }
}
