/*
 * Keeps the client's copy of walkthrough phases, keyed by phase id, and the local player's
 * progress. From these it derives the first unchecked steps of the focused phase and that phase's
 * header label. Every change to docs or progress marks the derived values stale, and topUnchecked
 * rebuilds them only when its stamp no longer matches progress.version().
 */
package com.sylenix.dev.tablet.client;

import com.sylenix.dev.network.ProgressSyncPayload;
import com.sylenix.dev.network.WalkthroughDocSyncPayload;
import com.sylenix.dev.network.WalkthroughDocsClearPayload;
import com.sylenix.dev.tablet.ParsedStep;
import com.sylenix.dev.tablet.PlayerWalkthroughProgress;
import com.sylenix.dev.tablet.WalkthroughDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Singleton holding the client's current view of the walkthrough docs + the player's own progress.
 *
 * <p>Filled by:
 * <ul>
 *   <li>{@link #applyDocSync} when {@link WalkthroughDocSyncPayload} arrives</li>
 *   <li>{@link #applyDocsClear} when {@link WalkthroughDocsClearPayload} arrives</li>
 *   <li>{@link #applyProgressFromServer} when {@link ProgressSyncPayload} arrives</li>
 * </ul>
 *
 * <p>Also caches the top unchecked steps and the header label used by the held-tablet HUD overlay
 * so it doesn't re-walk phases every frame. Invalidated whenever the doc bundle or progress changes.
 */
public final class ClientWalkthroughCache {

    public static final ClientWalkthroughCache INSTANCE = new ClientWalkthroughCache();

    private final Map<String, WalkthroughDocument.PhaseEntry> phasesById = new LinkedHashMap<>();
    private PlayerWalkthroughProgress progress = new PlayerWalkthroughProgress();

    /**
     * Progress version that the cached list and label were built for; -1 marks them stale.
     */
    private long progressVersionAtCacheBuild = -1L;
    private List<ParsedStep> cachedTopUnchecked = List.of();
    private String cachedHeaderLabel = "";

    private ClientWalkthroughCache() {}

    /**
     * Merges rather than replaces: phases missing from the payload stay, and a re-sent phase id
     * keeps its old position in the insertion-ordered map.
     */
    public void applyDocSync(WalkthroughDocSyncPayload payload) {
        for (WalkthroughDocument.PhaseEntry ph : payload.doc().phases()) {
            phasesById.put(ph.phaseId(), ph);
        }
        invalidateTopUnchecked();
    }

    public void applyDocsClear(WalkthroughDocsClearPayload payload) {
        phasesById.clear();
        invalidateTopUnchecked();
    }

    public void setProgress(PlayerWalkthroughProgress newProgress) {
        this.progress = newProgress;
        invalidateTopUnchecked();
    }

    public void applyProgressFromServer(ProgressSyncPayload payload) {
        // Builds a new progress object instead of editing the current one, so the swap and the
        // cache reset happen in one setProgress call.
        PlayerWalkthroughProgress fresh = new PlayerWalkthroughProgress();
        // An empty focused id means no phase is focused, so focus is left unset.
        if (!payload.focusedPhaseId().isEmpty()) fresh.setFocusedPhase(payload.focusedPhaseId());
        for (var e : payload.checkedSteps().entrySet()) {
            for (String stepId : e.getValue()) {
                fresh.toggleStep(e.getKey(), stepId);
            }
        }
        for (var e : payload.collapsedSections().entrySet()) {
            for (String sectionId : e.getValue()) {
                fresh.toggleSectionCollapsed(e.getKey(), sectionId);
            }
        }
        fresh.setActiveTab(payload.activeTabId());
        setProgress(fresh);
    }

    public PlayerWalkthroughProgress progress() {
        return progress;
    }

    public Optional<WalkthroughDocument.PhaseEntry> focusedPhase() {
        // A focused id with no matching phase yields empty, because Optional.map turns the null
        // from get into empty.
        return progress.focusedPhaseId().map(phasesById::get);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, WalkthroughDocument.PhaseEntry> phasesById() {
        return phasesById;
    }

    private void invalidateTopUnchecked() {
        progressVersionAtCacheBuild = -1L;
    }

    public List<ParsedStep> topUnchecked(int n) {
        // Reuses the previous result while progress is unchanged since the last build.
        if (progress.version() == progressVersionAtCacheBuild) {
            return cachedTopUnchecked;
        }
        List<ParsedStep> out = new ArrayList<>(n);
        Optional<WalkthroughDocument.PhaseEntry> ph = focusedPhase();
        if (ph.isPresent()) {
            String pid = ph.get().phaseId();
            Set<String> checked = progress.checkedStepsView().getOrDefault(pid, Set.of());
            cachedHeaderLabel = ph.get().headerLabel();
            for (ParsedStep s : ph.get().allSteps()) {
                // Skips steps ticked in the source document or by the player: with n = 3 and steps
                // A, B, C, D, E where B is checked, the result is A, C, D.
                if (s.srcChecked() || checked.contains(s.stepId())) continue;
                out.add(s);
                if (out.size() >= n) break;
            }
        } else {
            cachedHeaderLabel = "";
        }
        // Stored as an immutable copy so callers cannot change the cached list.
        cachedTopUnchecked = List.copyOf(out);
        progressVersionAtCacheBuild = progress.version();
        return cachedTopUnchecked;
    }

    public String currentHeaderLabel() {
        // Runs the rebuild when stale so cachedHeaderLabel matches the current focus; the returned
        // list is ignored.
        topUnchecked(1);
        return cachedHeaderLabel;
    }
}
